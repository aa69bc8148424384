/*
 * Starts the game and push server stubs, then creates the Launcher and lets the main looper run
 * until the logo view is gone. It then prints the visible view tree as indented text and draws the
 * decor view into a PNG. The servers are stopped in the finally block, so they are stopped even
 * when the Launcher or the drawing fails.
 */
package com.dornetia.mojodroid.sg;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornetia.stubs.GameServerStub;
import com.dornetia.stubs.PushServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the stand-in servers, then the Launcher as Robolectric hosts it. It
 * prints what the screen shows and writes target/screenshot.png. Run by name only; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		GameServerStub game = new GameServerStub(new File("stubs/gameserver-www"));
		PushServerStub push = new PushServerStub("127.0.0.2", 80, 8887);
		game.start();
		push.start();
		try {
			Launcher launcher = LauncherTestSupport.create().get();
			// One second of looper time lets delayed work that is already posted run before the
			// wait on the logo starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The wait ends once the Launcher sets mLogoView to null, with 5000 as the limit
			// passed to idleUntil.
			LauncherTestSupport.idleUntil(() -> launcher.mLogoView == null, 5000);
			View root = launcher.getWindow().getDecorView();
			System.out.println("The screen shows:");
			print(root, "  ");
			// Math.max(1, ...) keeps the size legal when the decor view reports 0 width or height,
			// because createBitmap rejects a zero size.
			Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
					Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			// The screenshot system property can change the output path.
			try (FileOutputStream out = new FileOutputStream(System.getProperty("screenshot", "target/screenshot.png"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		} finally {
			push.stop();
			game.stop();
		}
	}

	private static void print(View v, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// A view without an id reports -1, so only positive ids are looked up by entry name.
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
