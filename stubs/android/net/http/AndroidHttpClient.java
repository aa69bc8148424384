/*
 * Stand-in for Android's android.net.http.AndroidHttpClient, which the Robolectric host (android-all)
 * does not hold and no registry serves. Only the members that the app calls; it hands on to Apache
 * HttpClient 4.5 and sends the given user agent.
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

@SuppressWarnings("deprecation")
public final class AndroidHttpClient {
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpParams getParams() {
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
