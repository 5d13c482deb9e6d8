package com.branoro.ac.meisdk.presenter;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

/**
 * One shared player for the whole process; callers must call release when done, after which the
 * next playSound creates a fresh player.
 */
public class MediaManager {

    private static MediaPlayer mMediaPlayer;
    private static boolean isPause;

    public static void playSound(String filePath, MediaPlayer.OnCompletionListener onCompletionListener) {
        // When no player exists yet, this call builds it and then plays the given file.
        if (mMediaPlayer == null) {
            // The first call also creates the player
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // On error the player is reset to idle, so the next playSound can set a new
                    // source.
                    mMediaPlayer.reset();
                    return false;
                }
            });
        }
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.setOnCompletionListener(onCompletionListener);
        try {
            mMediaPlayer.setDataSource(filePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the length rounded to whole seconds, e.g. 2600 ms gives 3. A fresh player is built
     * each time and released afterwards; 0 is returned if the file cannot be opened.
     */
    public static int getDuration(Context context, String audioFilePath) {
        Uri uri = Uri.parse(audioFilePath);
        int duration = 0;
        if (uri != null) {
            MediaPlayer player = MediaPlayer.create(context, uri);
            if (player != null) {
                duration = Math.round(((float) player.getDuration()) / 1000.0f);
                player.release();
            }
        }
        return duration;
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
    }

    /**
     * Resumes only after this class paused playback; a finished or stopped track is not restarted.
     */
    public static void resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }



}
