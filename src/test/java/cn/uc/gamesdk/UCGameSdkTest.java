/*
 * Checks the state rules of UCGameSdk.defaultSdk(), which is one shared instance, so each test
 * puts back any fields it changes. Without an activity, init is refused. Before a successful init,
 * login, pay and exit all throw. A failed init is published as event 2 and leaves the state IDLE,
 * so a second init runs and fails again.
 */
package cn.uc.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.app.Activity;

import cn.uc.gamesdk.even.BaseReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.param.SDKParams;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UCGameSdkTest {
	private final UCGameSdk sdk = UCGameSdk.defaultSdk();

	@Test
	public void callsBeforeInitAreRefusedAndInitFailureIsPublished() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null activity is refused with its own exception type, separate from the
		// not-initialised case below.
		assertThrows(AliLackActivityException.class, () -> sdk.initSdk(null, new SDKParams()));
		assertThrows(AliNotInitException.class, () -> sdk.login(activity, null));
		assertThrows(AliNotInitException.class, () -> sdk.pay(activity, new SDKParams()));
		assertThrows(AliNotInitException.class, () -> sdk.exit(activity, null));

		BlockingQueue<String> failures = new LinkedBlockingQueue<>();
		// Building the receiver is enough for it to get event 2; detach in finally removes it
		// again so no later test sees it.
		BaseReceiver receiver = new BaseReceiver() {
			@Subscribe(event = 2)
			void onInitFailed(String msg) {
				failures.add(msg);
			}
		};
		try {
			// the SDK cannot load here (its asset names are blank): init reports failure (event 2)
			sdk.initSdk(activity, new SDKParams());
			// Failure arrives asynchronously, so the test waits up to 10 seconds for the message.
			assertNotNull(failures.poll(10, TimeUnit.SECONDS));
			assertEquals(SdkState.IDLE, sdk.state); // so a later init runs again
			// A second init is not ignored: it produces a second failure event.
			sdk.initSdk(activity, new SDKParams());
			assertNotNull(failures.poll(10, TimeUnit.SECONDS));
		} finally {
			receiver.detach();
		}
	}

	@Test
	public void payWithEmptyParamsIsRefused() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Setting a proxy target and INIT_SUCC by hand skips loading, so pay's own argument checks
		// can be reached.
		sdk.sdk = new SdkProxyTarget();
		sdk.state = SdkState.INIT_SUCC;
		try {
			assertThrows(IllegalArgumentException.class, () -> sdk.pay(activity, new SDKParams()));
			// Empty params and null params are both rejected with IllegalArgumentException.
			assertThrows(IllegalArgumentException.class, () -> sdk.pay(activity, null));
			SDKParams params = new SDKParams();
			params.put("productId", "1");
			// With a productId present, pay returns without throwing.
			sdk.pay(activity, params);
		} finally {
			sdk.sdk = null;
			sdk.state = SdkState.IDLE;
		}
	}
}
