package com.dornetia.mojodroid.util;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.dornetia.mojodroid.sg.Launcher;

/**
 * Plays a raw video in the launcher's video view, over everything else, and hides it again when it
 * ends or is stopped.
 */
public class AnimationPlayManager {

	private static Runnable onFinish;

	/**
	 * Plays one of the page's animations, unless the player turned animations off.
	 */
	public static void playVideo(int resId) {
		if (CommonFunction.getSettings(Launcher.instance, "animation")) {
			playVideo(resId, null);
		}
	}

	/**
	 * Plays the video and runs whenDone once it ends or is stopped.
	 */
	public static void playVideo(final int resId, final Runnable whenDone) {
		final Launcher launcher = Launcher.instance;
		launcher.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				stop();
				onFinish = whenDone;
				VideoView videoView = launcher.mVideoView;
				videoView.setVideoURI(Uri.parse("android.resource://" + launcher.getPackageName() + "/" + resId));
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						stop();
					}
				});
				videoView.setVisibility(View.VISIBLE);
				videoView.bringToFront();
				videoView.start();
			}
		});
	}

	public static void stop() {
		if (Launcher.instance == null || Launcher.instance.mVideoView == null) {
			return;
		}
		VideoView videoView = Launcher.instance.mVideoView;
		videoView.stopPlayback();
		videoView.setVisibility(View.GONE);
		Runnable whenDone = onFinish;
		onFinish = null;
		if (whenDone != null) {
			whenDone.run();
		}
	}
}
