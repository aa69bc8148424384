/*
 * Bound service that plays looping background music with MediaPlayer and short effects with a
 * one-stream SoundPool, each gated by a user setting read through CommonFunction.getSettings.
 * Effects load lazily: the first request for a name maps it to a raw resource, loads it and
 * records the sample id. The load listener then plays it once loading succeeds, and later requests
 * play it directly when its status is 0. prepareBgMusic must run before playBgMusic or
 * pauseBgMusic can do anything.
 */
package com.dornetia.mojodroid.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseIntArray;

import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.CommonFunction;

import java.util.HashMap;

public class SoundService extends Service {
    public static final String ACTION_BG_PLAY = "com.dornetia.mojodroid.PLAY_BACKGROUND_MUSIC";

    private final IBinder mBinder = new ServiceBinder(this);

    MediaPlayer mBgMusicPlayer = null;
    
    SoundPool mEfSoundPlayer = null;
    
    /**
     * Maps sound name to SoundPool sample id, filled on the first request for each name.
     */
    private HashMap mSoundsId = null;

    /**
     * Maps sample id to the load status reported by the load listener; 0 means loaded.
     */
    SparseIntArray mSoundsPrepareState = null;
    
    /**
     * Maps sound name to raw resource id; only names listed here can be played as effects.
     */
    private HashMap mSoundsTable = null;    
    
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class ServiceBinder extends Binder {
        final SoundService service;

        public ServiceBinder(SoundService soundService) {
            super();
            this.service = soundService;
        }
        
        public SoundService getService() {
            return this.service;
        }
    }

    public void onCreate() {
        super.onCreate();
        
        mSoundsId = new HashMap();
        mSoundsPrepareState = new SparseIntArray();
        mSoundsTable = new HashMap();
        
        mSoundsTable.put("a_00_background.mp3", R.raw.s_00_background);
        mSoundsTable.put("a_03_male_voice.mp3", R.raw.s_03_male_voice); 
        mSoundsTable.put("a_04_female_voice.mp3", R.raw.s_04_female_voice); 
        mSoundsTable.put("a_05_equip_weapon.mp3", R.raw.s_05_equip_weapon); 
        mSoundsTable.put("a_06_equip_armor.mp3", R.raw.s_06_equip_armor); 
        mSoundsTable.put("a_07_equip_mount.mp3", R.raw.s_07_equip_mount); 
        mSoundsTable.put("a_08_equip_treasure.mp3", R.raw.s_08_equip_treasure); 
        mSoundsTable.put("a_11_level_up.mp3", R.raw.s_11_level_up); 
        mSoundsTable.put("a_12_action_do.mp3", R.raw.s_12_action_do); 
        mSoundsTable.put("a_13_action_attack.mp3", R.raw.s_13_action_attack); 
        mSoundsTable.put("a_17_slotmachine.mp3", R.raw.s_17_slotmachine); 
        mSoundsTable.put("a_18_new_card.mp3", R.raw.s_18_new_card); 
        mSoundsTable.put("a_19_battle_win.mp3", R.raw.s_19_battle_win); 
        mSoundsTable.put("a_20_battle_lose.mp3", R.raw.s_20_battle_lose); 

        // One stream, so only one effect plays at a time.
        mEfSoundPlayer = new SoundPool(1, android.media.AudioManager.STREAM_MUSIC, 0);
        mEfSoundPlayer.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool,int sampleId, int status) {
                // Status is stored before playing so later requests can tell a loaded sample from
                // a failed one.
                mSoundsPrepareState.put(sampleId, status);
                if (status == 0)
                {
                    mEfSoundPlayer.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                }
            }
        });
    }

    public void onDestroy() {
        if (mBgMusicPlayer != null) {
            try {
                mBgMusicPlayer.stop();
                mBgMusicPlayer.release();
            } finally {
                mBgMusicPlayer = null;
            }
        }
        if (mEfSoundPlayer != null) {
            try {
                mEfSoundPlayer.release();
            } finally {
                mEfSoundPlayer = null;
            }
        }
        stopSelf();
        super.onDestroy();
    }

    public void pauseBgMusic() {
        if (mBgMusicPlayer != null && mBgMusicPlayer.isPlaying()) {
            mBgMusicPlayer.pause();
        }
    }

    public void playBgMusic() {
        // Only resumes an existing player. Before prepareBgMusic, or after an error or stop, the
        // player is null and this stays silent.
        if (CommonFunction.getSettings(getApplicationContext(), "bgmusic", false)) {
            if (mBgMusicPlayer != null && !mBgMusicPlayer.isPlaying()) {
                mBgMusicPlayer.start();
            }
        }
    }
    
    public void playEfSound(String soundName) {
        if (CommonFunction.getSettings(getApplicationContext(), "effectsound")) {
            // Any failure, such as a name missing from mSoundsTable, is printed and the sound is
            // skipped.
            try {
                // A null name falls back to the action sound.
                String sound = soundName != null ? soundName : "a_12_action_do.mp3";
                Integer id = (Integer) mSoundsId.get(sound);
                if (id != null) {
                    int sampleId = id.intValue();
                    // A sample with no status yet, still loading, gets the default, which is not
                    // 0, so the request is dropped rather than queued.
                    if (mSoundsPrepareState.get(sampleId, 8888) == 0){
                        mEfSoundPlayer.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                    }
                }
                else
                {
                    // first request only loads the sample; it plays once loading completes
                    int res = (Integer) mSoundsTable.get(sound);
                    id = mEfSoundPlayer.load(this, res, 1);
                    // Recorded right after the load is requested, so a second request before
                    // loading finishes takes the play branch and is dropped by the status check.
                    mSoundsId.put(sound, id);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
    
    public void prepareBgMusic() {
        if (CommonFunction.getSettings(getApplicationContext(), "bgmusic", false)) {
            // Any previous player is released first, so repeated calls keep only one.
            if (mBgMusicPlayer != null) {
                mBgMusicPlayer.stop();
                mBgMusicPlayer.release();
                mBgMusicPlayer = null;
            }
            
            mBgMusicPlayer = MediaPlayer.create(this, R.raw.s_00_background);
            if (mBgMusicPlayer != null)
            {
                // Loops until paused, stopped or released.
                mBgMusicPlayer.setLooping(true);
                mBgMusicPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mBgMusicPlayer != null) {
                            try {
                                mBgMusicPlayer.stop();
                                mBgMusicPlayer.release();
                            } finally {
                                mBgMusicPlayer = null;
                            }
                        }
                        // Returning true marks the error handled. The player is released and
                        // nulled, so music stays off until prepareBgMusic runs again.
                        return true;
                    }
                });
            }
        }
    }

    public void stopBgMusic() {
        if (mBgMusicPlayer != null) {
            mBgMusicPlayer.stop();
            mBgMusicPlayer.release();
            mBgMusicPlayer = null;
        }
    }
}
