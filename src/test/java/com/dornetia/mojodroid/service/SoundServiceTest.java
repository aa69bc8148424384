/*
 * Exercises SoundService through the JavaScript bridge object that the Launcher registers on its
 * WebView as MojoGapHandler. The first test checks that the enable and disable calls store the
 * settings, and that background music and effect sounds obey them. The second test checks
 * playSound, its default sound when given null, and the blocking and unblocking of music. setUp
 * gives every clip a length so that media players prepare.
 */
package com.dornetia.mojodroid.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.dornetia.mojodroid.gap.MojoGapHandler;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.sg.LauncherTestSupport;
import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.util.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class SoundServiceTest {
	Launcher l;
	MojoGapHandler gap;
	SoundService sound;

	@Before
	public void setUp() {
		// Each clip reports 60000 ms, long enough that the music is still playing during the
		// checks.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		l = LauncherTestSupport.create().get();
		gap = (MojoGapHandler) shadowOf(l.mWebView).getJavascriptInterface("MojoGapHandler");
		sound = l.getSoundServiceConnector().getService();
	}

	@Test
	public void settingsAreStoredAndMusicAndEffectsFollowThem() {
		gap.enableBgMusic();
		assertTrue(CommonFunction.getSettings(l, "bgmusic"));
		assertTrue(sound.mBgMusicPlayer.isPlaying());
		CommonFunction.addSettings(l, "bgmusic", true); // music turned off while it plays: a pause and a stop still act
		sound.pauseBgMusic();
		assertFalse(sound.mBgMusicPlayer.isPlaying());
		sound.stopBgMusic();
		assertNull(sound.mBgMusicPlayer);
		gap.disableBgMusic();
		assertFalse(CommonFunction.getSettings(l, "bgmusic"));
		assertNull(sound.mBgMusicPlayer);
		// With music disabled, neither prepare nor play creates a player.
		sound.prepareBgMusic();
		sound.playBgMusic();
		assertNull(sound.mBgMusicPlayer);

		ShadowSoundPool pool = shadowOf(sound.mEfSoundPlayer);
		int res = R.raw.s_12_action_do;
		gap.enableEffectSound();
		assertTrue(CommonFunction.getSettings(l, "effectsound"));
		// The effect named a_12_action_do.mp3 plays the raw resource s_12_action_do. SoundPool
		// loads asynchronously, so nothing has played yet.
		sound.playEfSound("a_12_action_do.mp3");
		assertFalse(pool.wasResourcePlayed(res));
		// Reporting the load finished completes the pending play, which gives one playback.
		pool.notifyResourceLoaded(res, true);
		assertEquals(1, pool.getResourcePlaybacks(res).size());
		// The sound is already loaded, so this play happens at once and the count becomes 2.
		sound.playEfSound("a_12_action_do.mp3");
		assertEquals(2, pool.getResourcePlaybacks(res).size());
		gap.disableEffectSound();
		assertFalse(CommonFunction.getSettings(l, "effectsound"));
		// With effects disabled the count stays at 2.
		sound.playEfSound("a_12_action_do.mp3");
		assertEquals(2, pool.getResourcePlaybacks(res).size());

		gap.disableAnimation();
		assertFalse(CommonFunction.getSettings(l, "animation"));
		gap.enableAnimation();
		assertTrue(CommonFunction.getSettings(l, "animation"));
		gap.disablePushMessage();
		assertFalse(CommonFunction.getSettings(l, "pushmessage"));
		gap.enablePushMessage();
		assertTrue(CommonFunction.getSettings(l, "pushmessage"));
	}

	@Test
	public void playSoundAndBlockingMusic() {
		ShadowSoundPool pool = shadowOf(sound.mEfSoundPlayer);
		gap.playSound("a_19_battle_win.mp3");
		pool.notifyResourceLoaded(R.raw.s_19_battle_win, true);
		assertTrue(pool.wasResourcePlayed(R.raw.s_19_battle_win));
		// A null name falls back to the s_12_action_do effect, as the check below shows.
		gap.playSound(null);
		pool.notifyResourceLoaded(R.raw.s_12_action_do, true);
		assertTrue(pool.wasResourcePlayed(R.raw.s_12_action_do));

		gap.enableBgMusic();
		gap.blockbgmusic();
		// Blocking pauses the music rather than stopping it: the player remains, in the PAUSED
		// state.
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(sound.mBgMusicPlayer).getState());
		gap.unblockbgmusic();
		assertTrue(sound.mBgMusicPlayer.isPlaying());
	}
}
