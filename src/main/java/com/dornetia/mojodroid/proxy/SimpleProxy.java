/*
 * Runs a local HTTP proxy on the loopback address that forwards requests to a configured backend,
 * or to a CDN URL for paths starting with a CDN prefix, and serves GET responses from a file cache
 * when it can. run accepts connections and hands each socket to a small thread pool, where handle
 * reads the request header into a per-thread buffer and then either streams a cached file or calls
 * httpProxy. httpProxy rebuilds the request on an HttpURLConnection, copies any POST body, and
 * relays the response as chunked transfer encoding. For cacheable GET responses it also writes the
 * bytes to a temporary file that replaces the cache entry on success. Cache keys come from a
 * NameResolver, freshness from a CacheController, and a missing cache file can fall back to an
 * AssetManager.
 */
package com.dornetia.mojodroid.proxy;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dornetia.mojodroid.sg.R;
import com.dornetia.mojodroid.sg.Launcher;
import com.dornetia.mojodroid.util.CommonFunction;
import com.dornetia.mojodroid.util.PLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class SimpleProxy extends Thread {
	/**
	 * Results of CacheController.check: with CACHE_OK handle tries the cache first, with OUTDATED
	 * it refetches and overwrites the entry, and with NO_CACHE it fetches without storing
	 * anything.
	 */
	public static final int CACHE_OK = 0;
	public static final int NO_CACHE = 1;
	public static final int OUTDATED = 2;

	/**
	 * Maps a request URI to the cache key that getCacheFile places under cacheDir; the same key is
	 * used for the asset fallback.
	 */
	public interface NameResolver {
		public String resolve(String uri);
	}

	/**
	 * check gets both the raw URI and the resolved key; updated is called only after an OUTDATED
	 * entry was refetched with status 200.
	 */
	public interface CacheController {
		public int check(String uri, String cache);

		public void updated(String uri);
	}

	public interface AssetManager {
		public InputStream open(String uri) throws IOException;
	}

	/**
	 * cacheFileExts maps a file extension to the Content-Type sent when serving a cache hit, while
	 * cacheFileMimes decides which upstream Content-Types get stored at all. A type missing from
	 * cacheFileMimes, such as text/html, is passed through but never cached.
	 */
	public static Map cacheFileExts = new ConcurrentHashMap();
	public static Map cacheFileMimes = new ConcurrentHashMap();
	static {
		cacheFileExts.put("gif", "image/gif");
		cacheFileExts.put("png", "image/png");
		cacheFileExts.put("jpg", "image/jpeg");
		cacheFileExts.put("jpeg", "image/jpeg");
		cacheFileExts.put("js", "application/x-javascript");
		cacheFileExts.put("css", "text/css");
		cacheFileExts.put("html", "text/html");

		cacheFileExts.put("ttf", "application/octet-stream");
		cacheFileExts.put("OTF", "application/octet-stream");

		cacheFileMimes.put("image/gif", "gif");
		cacheFileMimes.put("image/png", "png");
		cacheFileMimes.put("image/jpeg", "jpg");
		cacheFileMimes.put("application/x-javascript", "js");
		cacheFileMimes.put("text/css", "css");

		cacheFileMimes.put("application/octet-stream", "ttf");
	}

	/**
	 * Terminates each chunk-size line, each chunk body and the final empty chunk in the chunked
	 * responses.
	 */
	public static byte[] LINE_BREAK = "\r\n".getBytes();

	/**
	 * Volatile so the accept loop in run sees the flag set by shutdown from another thread.
	 */
	volatile boolean shutdown = false;

	ServerSocket server;

	// Configuration parameters
	int bindPort;
	String backend;
	int backendPort;
	String cdnPattern;
	String cdnUrl;
	String cdnBackend;
	File cacheDir;
	NameResolver resolver;
	CacheController controller;
	AssetManager assets;

	/**
	 * Up to 4 workers with a one-slot queue; when all are busy and the slot is taken,
	 * CallerRunsPolicy runs the handler on the accepting thread, so no new connections are
	 * accepted until it finishes.
	 */
	ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 4, 60000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(1),
			new ThreadPoolExecutor.CallerRunsPolicy());

	public SimpleProxy(int bindPort, String backend, int backendPort, String cdnPattern, String cdnUrl,
			String cdnBackend, File cacheDir, NameResolver resolver, CacheController controller, AssetManager assets) {
		this.bindPort = bindPort;
		this.backend = backend;
		this.backendPort = backendPort;
		this.cdnPattern = cdnPattern;
		this.cdnUrl = cdnUrl;
		this.cdnBackend = cdnBackend;
		this.cacheDir = cacheDir;
		this.resolver = resolver;
		this.controller = controller;
		this.assets = assets;

		// Default key: slashes become commas, so "/img/a.png" is stored as the flat file
		// ",img,a.png" directly inside cacheDir.
		if (this.resolver == null) {
			this.resolver = new NameResolver() {
				public String resolve(String requestUri) {
					return requestUri.replace('/', ',');
				}
			};
		}

		// The default controller reports CACHE_OK whenever cacheDir is set, because getCacheFile
		// then never returns null. A missing file is still handled, since getCacheStream returns
		// null and handle forwards the request.
		if (this.controller == null) {
			this.controller = new CacheController() {
				public int check(String requestUri, String cacheKey) {
					File cache = getCacheFile(requestUri);
					return cache == null ? SimpleProxy.NO_CACHE : SimpleProxy.CACHE_OK;
				}

				public void updated(String requestUri) {
				}
			};
		}

		try {
			// InetAddress.getByName(null) yields the loopback address, so only local clients can
			// connect; a backlog of 0 means the platform default.
			server = new ServerSocket(bindPort, 0, InetAddress.getByName(null));
			server.setReuseAddress(true);
		} catch (Throwable t) {
			// If the port cannot be bound, server stays null, so run returns at once, and the
			// dialog's button ends the process.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(Launcher.instance);
			alertDialog.setMessage(R.string.ERR_PROXY_CONNECT_PORT);
			alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.exit(0);
				}
			});
			alertDialog.create().show();
		}
	}

	/**
	 * Command-line entry: proxies localhost:8080 to port 80 of the host given as args[0], with
	 * default resolver and controller.
	 */
	public static void main(String[] args) {
		File dir = new File("/sdcard/Android/data/com.dornetia.mojodroid/cache");
		dir.mkdirs();

		SimpleProxy proxy = new SimpleProxy(8080, args[0], 80, null, null, null, dir, null, null, null);
		proxy.start();
	}

	protected File getCacheFile(String uri) {
		return cacheDir == null ? null : new File(cacheDir, uri);
	}

	/**
	 * Looks in the cache file first and then in the assets; it returns null when neither can be
	 * opened, which handle treats as a cache miss.
	 */
	protected InputStream getCacheStream(String uri) {
		File cache = getCacheFile(uri);
		if (cache != null && cache.exists()) {
			try {
				return new FileInputStream(cache);
			} catch (IOException e) {
			}
		}
		if (assets != null) {
			try {
				return assets.open(uri);
			} catch (IOException e) {
				PLog.log(e.getMessage());
			}
		}
		return null;
	}

	/**
	 * data is the caller's per-thread buffer; it holds the request header and is then reused for
	 * copying bodies.
	 */
	protected void handle(Socket socket, byte[] data) throws IOException {
		int length;

		int readCount;

		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();

		length = 0;
		HTTPHeaderParser.Result res = null;

		// Reads until the parser reports a complete header or returns null. If the 8 KB buffer
		// fills first, the next read asks for zero bytes, returns 0, and the loop ends.
		while ((readCount = in.read(data, length, data.length - length)) > 0) {
			length += readCount;
			res = HTTPHeaderParser.parse(data, length);
			if (res == null || res.complete)
				break;
		}

		// Only POST, GET and HEAD are handled; for every method except GET, the streams are left
		// open here and closed with the socket by the worker.
		if (length <= 0 || res == null) {
			PLog.err("socket closed (request)");
		} else if (res.method == HTTPHeaderParser.RequestMethod.POST) {
			httpProxy(res, data, length, in, out, null);
		} else if (res.method == HTTPHeaderParser.RequestMethod.GET) {
			boolean servedFromCache = false;
			String cacheKey = resolver.resolve(res.request_uri);
			File cacheFile = getCacheFile(cacheKey);
			int cacheState = controller.check(res.request_uri, cacheKey);
			// Any URI containing "userJs" or "auth" is forced to NO_CACHE, so it is neither read
			// from nor written to the cache whatever the controller said.
			if (res.request_uri.contains("userJs") || res.request_uri.contains("auth")) {
				// Never serve these from the cache
				cacheState = NO_CACHE;
			}
			if (cacheState != NO_CACHE && cacheState != OUTDATED) {
				InputStream cacheIn = getCacheStream(cacheKey);
				if (cacheIn != null) {
					// Cache hit
					String cacheMime = null;
					// Check file extension from selected resolver
					int idx = cacheKey.lastIndexOf("/"); // Remove prefix directories
					// The Content-Type comes from the key's extension when cacheFileExts knows it,
					// for example ",img,a.png" gives "png" and then image/png; otherwise from the
					// ".mime" sidecar that httpProxy writes.
					String lastSegment = cacheKey;
					if (idx > 0)
						lastSegment = cacheKey.substring(idx);
					idx = lastSegment.lastIndexOf('.');
					String ext = null;
					if (idx > 0)
						ext = lastSegment.substring(idx + 1);
					if (ext != null)
						cacheMime = (String) cacheFileExts.get(ext);
					if (cacheMime == null) {
						// Check metadata
						File mimeFile = new File(cacheFile.getParent(), cacheFile.getName() + ".mime");
						try {
							FileInputStream mimeIn = new FileInputStream(mimeFile);
							// The sidecar is read in one call of at most 64 bytes, which is enough
							// for the stored Content-Type value.
							byte[] mimeData = new byte[64];
							int len = mimeIn.read(mimeData);
							if (len > 0) {
								cacheMime = new String(mimeData, 0, len);
							}
							mimeIn.close();
						} catch (IOException e) {
							PLog.err("MIME information not available for : " + cacheKey);
						}
					}

					// Send cached file as HTTP response stream
					StringBuilder sb = new StringBuilder();
					sb.append("HTTP/1.1 200 OK\r\n");
					if (cacheMime != null)
						sb.append("Content-Type: " + cacheMime + "\r\n");
					sb.append("Connection: close\r\n");
					sb.append("Cache-Control: no-store, no-cache, max-age=0\r\n");
					sb.append("Transfer-Encoding: chunked\r\n");
					sb.append("\r\n");

					try {
						out.write(sb.toString().getBytes());

						int len;
						// Each buffer read becomes one chunk: its length as uppercase hex, CRLF,
						// the bytes, CRLF. Leading zero digits are skipped, and shift == 0 forces
						// one digit. For 8192 (0x2000), the nibbles 0,0,0,0,2,0,0,0 print "2000".
						while ((len = cacheIn.read(data)) > 0) {
							int val;
							int mask, shift;
							int digit;
							val = len;
							mask = 0xf0000000;
							shift = 28;
							boolean zeros = true;
							digit = 0;
							do {
								digit = ((val & mask) >> shift) & 0x0f;
								if (digit != 0 || !zeros || shift == 0) {
									zeros = false;
									if (digit < 10)
										out.write(digit + '0');
									else
										out.write((digit + 'A') - 10);
								}
								mask >>= 4;
								shift -= 4;
							} while (shift >= 0);

							out.write(LINE_BREAK);
							out.write(data, 0, len);
							out.write(LINE_BREAK);
						}

						// The zero-length chunk followed by an empty line ends the chunked body.
						out.write('0');
						out.write(LINE_BREAK);
						out.write(LINE_BREAK);
					} finally {
						cacheIn.close();
					}

					servedFromCache = true;
				}
			}
			if (!servedFromCache) { // Forward request
				// The cache file is passed as the target for both OUTDATED and CACHE_OK, so a
				// cache miss under CACHE_OK also stores the fetched response.
				int code = httpProxy(res, data, length, in, out, cacheState == NO_CACHE ? null : cacheFile);
				if (code == 200 && cacheState == OUTDATED) {
					controller.updated(res.request_uri);
				}
			}
			out.close();
			in.close();
		} else if (res.method == HTTPHeaderParser.RequestMethod.HEAD) {
			httpProxy(res, data, length, in, out, null);
		} else {
			PLog.err("Unknown HTTP request: " + res.toString());
		}
	}

	/**
	 * Returns the upstream status code, or -1 when the URL is malformed, the status cannot be read
	 * or the method is unsupported. dst is the cache file to fill, or null to skip caching.
	 */
	protected int httpProxy(HTTPHeaderParser.Result res, byte[] data, int length, InputStream in, OutputStream out,
			File dst) throws IOException {
		if (res.method == HTTPHeaderParser.RequestMethod.GET || res.method == HTTPHeaderParser.RequestMethod.POST
				|| res.method == HTTPHeaderParser.RequestMethod.HEAD) {
			URL target;
			try {
				// A request starting with cdnPattern is sent to cdnUrl plus the rest of the path;
				// the Host header below is set to match.
				if (cdnPattern != null && cdnUrl != null && res.request.startsWith(cdnPattern)) {
					target = new URL(cdnUrl + res.request.substring(cdnPattern.length()));
				} else
					target = new URL("http", backend, backendPort, res.request);
			} catch (MalformedURLException e) {
				PLog.err(e.getMessage());
				return -1;
			}
			HttpURLConnection con = (HttpURLConnection) target.openConnection();
			// Every forwarded request carries the Launcher channel value; requests under "/ajax/"
			// also get a URL-encoded signature of the full target URL when sign returns non-null.
			con.setRequestProperty("Channel", Launcher.channel);
			// sign plz
			if (res.request.contains("/ajax/")) {
				String signature = CommonFunction.sign(target.toString());
				if (signature != null) {
					con.setRequestProperty("signature", URLEncoder.encode(signature));
				}
			}
			// Redirects are not followed, so 3xx responses reach the client with their Location
			// header handled below.
			con.setInstanceFollowRedirects(false);
			con.setDoOutput(res.method == HTTPHeaderParser.RequestMethod.POST);
			con.setRequestMethod(res.method.name());
			Iterator it = res.headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				String k = (String) e.getKey();
				String v = (String) e.getValue();
				// Client headers are copied, except that Connection is forced to close and Host is
				// replaced by the chosen upstream host.
				if (k.equalsIgnoreCase("Connection"))
					v = "close";
				else if (k.equalsIgnoreCase("Host")) {
					if (cdnPattern != null && cdnUrl != null && res.request.startsWith(cdnPattern))
						v = cdnBackend;
					else
						v = backend;
				}
				con.addRequestProperty(k, v);
			}

			if (res.method == HTTPHeaderParser.RequestMethod.POST) {
				int l;
				int c;

				OutputStream cout = con.getOutputStream();

				// Body bytes that arrived with the header sit after bytes_processed and are sent
				// first. Example: Content-Length 1000, length 600, bytes_processed 400 sends 200
				// buffered bytes and then reads 800 more.
				if (length > res.bytes_processed) {
					cout.write(data, res.bytes_processed, length - res.bytes_processed);
				}
				String sCl = (String) res.headers.get("Content-Length");
				l = -1;
				if (sCl != null) {
					try {
						l = Integer.parseInt(sCl);
					} catch (NumberFormatException nfe) {
					}
				}
				// Without a usable Content-Length, the body is copied until the client stops
				// sending.
				if (l == -1) {
					while ((c = in.read(data)) > 0) {
						cout.write(data, 0, c);
					}
				} else {
					l -= (length - res.bytes_processed);
					while (l > 0) {
						if ((c = in.read(data)) > 0) {
							l -= c;
							cout.write(data, 0, c);
						} else
							break;
					}
				}
				cout.close();
			}

			int code = -1;
			try {
				code = con.getResponseCode();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (code < 0) {
				return code;
			}

			InputStream cin = null;
			try {
				// Error statuses (400 and up) are read from getErrorStream. gzip bodies are
				// decoded here, which is why Content-Encoding and Content-Length are dropped from
				// the relayed headers.
				cin = code < 400 ? con.getInputStream() : con.getErrorStream();
				if (cin != null && "gzip".equals(con.getContentEncoding())) {
					cin = new GZIPInputStream(cin);
				}
			} catch (IOException e) {
			}

			boolean cached = false;
			String cacheCtrl = null;
			String responseMime = null;
			StringBuilder sb = new StringBuilder();
			sb.append("HTTP/1.1 " + code + " OK\r\n");
			int i = 0;
			// HttpURLConnection may report the status line as index 0 with a null key; then the
			// header copy starts at 1. The loop stops at the first null key.
			if (con.getHeaderFieldKey(i) != null) {
				i = 0;
			} else {
				i = 1;
			}
			while (con.getHeaderFieldKey(i) != null) {
				String k = con.getHeaderFieldKey(i);
				String v = con.getHeaderField(i);
				if ("Content-Encoding".equalsIgnoreCase(k)) {
					i++;
					continue;
				} else if ("Content-Length".equalsIgnoreCase(k)) {
					i++;
					continue;
				} else if ("Cache-Control".equalsIgnoreCase(k)) {
					cacheCtrl = v;
					i++;
					continue;
				} else if ("Transfer-Encoding".equalsIgnoreCase(k) || "Accept-Ranges".equalsIgnoreCase(k)
						|| "Server".equalsIgnoreCase(k)) {
					i++;
					continue;
				} else if ("Content-Type".equalsIgnoreCase(k)) {
					String mime = v;
					// Cache meta check
					if (res.method == HTTPHeaderParser.RequestMethod.GET && code == 200 && dst != null && mime != null) {
						int idx = mime.indexOf(';');
						if (idx > 0)
							mime = mime.substring(0, idx);
						String fileExt = (String) SimpleProxy.cacheFileMimes.get(mime);
						// Cache plz
						if (fileExt != null) {
							cached = true;
							responseMime = v;
						}
					}
				} else if ("Location".equalsIgnoreCase(k)) {
					try {
						URL redirectURL = new URL(v);
						// A missing port counts as backendPort, so a plain http redirect to the
						// backend matches and is rewritten to this proxy's localhost port with the
						// same path and query.
						int port = redirectURL.getPort();
						if (port == -1)
							port = backendPort;
						if ("http".equals(redirectURL.getProtocol()) && backend.equals(redirectURL.getHost())
								&& backendPort == port) {
							// Transparent redirection
							v = "http://localhost:" + bindPort + redirectURL.getFile();
						} else {
							PLog.err("Redirection mismatch:");
							PLog.err("   " + redirectURL.getProtocol());
							PLog.err("   " + redirectURL.getHost());
							PLog.err("   " + redirectURL.getPort());
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
				}
				sb.append(k);
				sb.append(": ");
				sb.append(v);
				sb.append("\r\n");
				i++;
			}
			sb.append("Transfer-Encoding: chunked\r\n");

			// The upstream Cache-Control is kept only when the response is not being cached and
			// one was sent; otherwise the client is told not to cache.
			if (cached || cacheCtrl == null) {
				cacheCtrl = "no-store, no-cache, max-age=0";
			}
			sb.append("Cache-Control: " + cacheCtrl + "\r\n");

			sb.append("\r\n");

			out.write(sb.toString().getBytes());
			if (cin != null) {
				int c;
				File tmpF = null;
				FileOutputStream fout = null;
				if (cached) {
					// The body is first written to a sibling file with a time-based suffix. On an
					// open failure, the parent directories are created once and the open is
					// retried.
					tmpF = new File(dst.getParent(), dst.getName() + "." + (System.currentTimeMillis() - 1335461650000L));
					try {
						fout = new FileOutputStream(tmpF);
					} catch (IOException e) {
						if (tmpF.getParentFile().mkdirs()) {
							try {
								fout = new FileOutputStream(tmpF);
							} catch (IOException ee) {
								e.printStackTrace();
							}
						}
					}
				}
				try {
					// Cache IO in-iteration
					while ((c = cin.read(data)) > 0) {
						int val;
						int mask, shift;
						int digit;
						val = c;
						mask = 0xf0000000;
						shift = 28;
						boolean zeros = true;
						digit = 0;
						do {
							digit = ((val & mask) >> shift) & 0x0f;
							if (digit != 0 || !zeros || shift == 0) {
								zeros = false;
								if (digit < 10)
									out.write(digit + '0');
								else
									out.write((digit + 'A') - 10);
							}
							mask >>= 4;
							shift -= 4;
						} while (shift >= 0);

						out.write(LINE_BREAK);
						out.write(data, 0, c);
						out.write(LINE_BREAK);

						// The same chunk goes to the client and to the temporary file in one pass.
						if (fout != null)
							fout.write(data, 0, c);
					}
					out.write('0');
					out.write(LINE_BREAK);
					out.write(LINE_BREAK);
				} catch (Throwable t) {
					// On any failure mid-stream, the partial temporary file is deleted and the
					// error rethrown, so the cache entry is never half-written.
					if (fout != null)
						fout.close();
					if (tmpF != null)
						tmpF.delete();
					cin.close();
					con.disconnect();
					throw t;
				}

				if (fout != null)
					fout.close();
				// After a full copy the temporary file replaces dst. A ".mime" sidecar is written
				// only when dst's extension is missing or unknown to cacheFileExts, the case where
				// handle reads it.
				if (tmpF != null && dst != null) {
					tmpF.renameTo(dst);
					try {
						String fileName = dst.getName();

						int idx = fileName.lastIndexOf('.');
						String fileExt = null;
						if (idx > 0)
							fileExt = fileName.substring(idx + 1);

						if (fileExt == null || cacheFileExts.get(fileExt) == null) {
							File mimeFile = new File(dst.getParent(), dst.getName() + ".mime");
							FileOutputStream mimeOut = new FileOutputStream(mimeFile);
							mimeOut.write(responseMime.getBytes());
							mimeOut.close();
						}
					} catch (IOException ee) {
					}
				} else if (tmpF != null)
					tmpF.delete();

				cin.close();
			}
			con.disconnect();

			return code;
		}
		PLog.err("Unsupported HTTP method: " + res.method);
		return -1;
	}

	public void run() {
		while (!shutdown && server != null) {
			final Socket socket;
			try {
				socket = server.accept();
				// Each connection runs on a pool thread that reuses its ThreadLocal buffer; the
				// socket is closed on both the normal and the error path.
				pool.execute(new Runnable() {
					@Override
					public void run() {
						try {
							byte[] data = (byte[]) tlsBuffer.get();
							handle(socket, data);
							socket.close();
						} catch (Exception e) {
							e.printStackTrace();
							try {
								socket.close();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
							PLog.log("Socket closed");
						}
					}
				});

			} catch (Exception e) {
				if (!shutdown)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Closing the server socket makes the blocked accept throw; with the flag already set, run
	 * leaves its loop without printing the exception.
	 */
	public void shutdown() {
		shutdown = true;
		try {
			server.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 8 KB per thread: this bounds the request header size and the size of each copied chunk.
	 */
	static final ThreadLocal tlsBuffer = new ThreadLocal() {
		@Override
		protected byte[] initialValue() {
			return new byte[8 * 1024];
		}
	};
}
