/*
 * Keeps one process-wide SoundPool with the record start and stop sounds preloaded. playStart and
 * playStop play them once at full volume, but only while enabled.
 */
package com.landarix.android.fd;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.landarix.android.voicesdk.R;

class SoundManager {

    private static SoundManager instance;

    private final SoundPool soundPool;
    private final int soundOnRecordStart;
    private final int soundOnRecordStop;
    private boolean enabled = true;

    private SoundManager(Context context) {
        // At most 2 streams play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        soundOnRecordStart = soundPool.load(context, R.raw.houndify_start, 1);
        soundOnRecordStop = soundPool.load(context, R.raw.houndify_stop, 1);
    }

    public static synchronized SoundManager getInstance(Context context) {
        if (instance == null) {
            // The application context is used so that the static instance does not hold on to an
            // Activity.
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    public void playStop() {
        if (enabled) {
            // The arguments are left and right volume 1, priority 0, loop 0 (play once) and rate 1
            // (normal speed).
            soundPool.play(soundOnRecordStop, 1, 1, 0, 0, 1);
        }
    }

    public void playStart() {
        if (enabled) {
            soundPool.play(soundOnRecordStart, 1, 1, 0, 0, 1);
        }
    }

    /**
     * SoundPool.stop expects a stream ID returned by play, which is not the same as the sample IDs
     * stored in the fields.
     */
    public void stop(int soundId) {
        soundPool.stop(soundId);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
