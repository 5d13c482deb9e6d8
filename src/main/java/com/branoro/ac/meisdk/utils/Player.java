/*
 * Wraps one MediaPlayer that plays a URL and, depending on the play type, plays it once, loops it,
 * or walks through a list of MusicBean entries. playUrl resets the player and prepares the new
 * source synchronously, and onPrepared starts playback. onCompletion then either releases the
 * player for one-shot play or advances the list. Once stop() or one-shot completion has released
 * the player, the field is null: the null-checked methods do nothing, and a new Player is needed
 * to play again.
 */
package com.branoro.ac.meisdk.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.branoro.ac.meisdk.model.MusicBean;

import java.io.IOException;
import java.util.List;

public class Player implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {

    public MediaPlayer mediaPlayer;                 // 媒体播放器
    private List<MusicBean> mMusicBeanList;
    /**
     * Index of the list entry playing now. It is -1 before the first listPlay, so the first call
     * plays entry 0.
     */
    private int mSongIndex = -1;
    private int mMusicPlayType;
    private int mAudioType;
    public static final int NOTIFY_AUDIO = 1;
    public static final int MUSIC_AUDIO = 2;
    public static final int TALK_AUDIO = 3;
    public static final int MUSIC_PLAY_ONECE = 1;
    public static final int MUSIC_PLAY_LOOP =  2;
    public static final int MUSIC_PLAY_LIST = 3;

    /**
     * 初始化播放器
     */
    public Player() {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the play type and the list together. Only MUSIC_PLAY_LOOP turns looping on, so the
     * other types reach onCompletion at the end of each track.
     */
    public void setmMusicPlayType(int mMusicPlayType, List<MusicBean> musicBeanList) {
        this.mMusicPlayType = mMusicPlayType;
        this.mMusicBeanList = musicBeanList;

        if(mMusicPlayType == MUSIC_PLAY_LOOP) {
            if(mediaPlayer != null) {
                mediaPlayer.setLooping(true);
            }
        } else {
            if(mediaPlayer != null) {
                mediaPlayer.setLooping(false);
            }
        }
    }

    /**
     * Android applies the stream type only before a source is prepared, so call this before
     * playUrl. Values other than the three constants change nothing.
     */
    public void setmAudioType(int mAudioType) {
        this.mAudioType = mAudioType;
        switch (mAudioType) {
            case NOTIFY_AUDIO:
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                break;
            case MUSIC_AUDIO:
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                break;
            case TALK_AUDIO:
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                break;
        }
    }

    public void listPlay() {
        // Stops at the last entry: with three songs the index goes 0, 1, 2, and a fourth call
        // plays nothing. Requires the list set by setmMusicPlayType.
        if(mSongIndex < mMusicBeanList.size()- 1) {
            mSongIndex++;
            MusicBean bean = mMusicBeanList.get(mSongIndex);
            playUrl(bean.getUrl());
        }
    }

    /**
     * 播放音频
     */
    public void playUrl(String videoUrl) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(videoUrl);
            // The prepare call blocks. Failures are only printed, which leaves the player
            // unprepared and silent.
            mediaPlayer.prepare();// 缓冲
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    public void stop() {

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            // Rewinds to the beginning and resumes if playback was paused or had finished.
            mediaPlayer.seekTo(0);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    public boolean isMediaPlaying() {
        if(mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * 通过onPrepared播放
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // Playback begins here for every prepared source, so calling playUrl alone is enough to
        // hear a track.
        player.start();

        L.e("mediaPlayer", "onPrepared");
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        L.e("mediaPlayer", "onCompletion");
        // Looping mode needs no branch here, because a looping player does not report completion.
        if(mMusicPlayType == MUSIC_PLAY_ONECE) {
            if(mediaPlayer != null) {
                // Releases the player and clears the reference, as stop() does.
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } else if(mMusicPlayType == MUSIC_PLAY_LIST) {
            listPlay();
        }
    }

}
