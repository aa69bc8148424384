package com.dornetia.mojodroid.proxy;

import android.util.Log;

import com.dornetia.mojodroid.config.ConfigurationManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

public class SocketHandler implements Runnable {

	final ProxyServer server;

	private Socket clientSocket = null;

	public SocketHandler(ProxyServer server, Socket socket) {
		this.server = server;

		clientSocket = socket;
	}

	// Check that the file resolves to a location below the given folder
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void run() {
		// Reads the request from the client
		BufferedReader clientReader = null;

		// Reads the response from the game server
		InputStream serverReader = null;

		// Writes the response to the client
		OutputStream clientWriter = null;

		// Writes the request to the game server
		BufferedWriter serverWriter = null;

		// Reads the resource from the external cache folder
		FileInputStream fis = null;

		// Cache file of the target resource and the stream that writes it
		File cacheFile = null;
		FileOutputStream fos = null;

		// Body length from the Content-Length header of the server's response
		long contentLength = -1;

		// Flag of response is generated from proxy server's cache, default is false, in this case,
		// communication with game server will be initialized
		boolean isResponseFromCache = false;

		// Flag of if the target resource is in proxy server's intercept-list
		boolean isTargetResourceForCache = false;

		// Flag of the request line and host line having been read
		boolean isRequestParsed = false;

		// Request target from the request line, later reduced to the resource path
		String requestTarget = "";

		// URL of target resource
		String resourceURL = "";

		// Host from request header
		String resourceHost = "";

		// Path of target resource
		String resourcePath = "";

		// From client's request line
		// e.g. GET / HTTP/1.1
		String requestLine = "";

		// From client's request header
		// e.g. Host: <host name>
		String hostLine = "";

		// Socket of game server
		Socket serverSocket = null;

		try {
			clientReader = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));

			clientWriter = new BufferedOutputStream(clientSocket.getOutputStream());

			// Parse the request line and the host line
			while (!isRequestParsed) {
				if (clientReader.ready()) {
					isRequestParsed = true;

					// Get request line from client's request header
					requestLine = clientReader.readLine();

					StringTokenizer st = new StringTokenizer(requestLine, " ");
					st.nextToken(); // Without any operation
					requestTarget = st.nextToken();
					resourceURL = requestTarget;

					// Get host line from client's request header
					hostLine = clientReader.readLine();

					st = new StringTokenizer(hostLine, " ");
					st.nextToken(); // Without any operation
					resourceHost = st.nextToken();

					// Strip the host and the query string to get the resource path
					if (requestTarget.indexOf("?") > requestTarget.indexOf(resourceHost)
							+ resourceHost.length()) {
						requestTarget = requestTarget.substring(
						// Character location of host
								requestTarget.indexOf(resourceHost)
										// Character number of host
										+ resourceHost.length(),
								// Character location of "?"
								requestTarget.indexOf("?"));
					} else {
						requestTarget = requestTarget.substring(
						// Character location of host
								requestTarget.indexOf(resourceHost)
										// Character number of host
										+ resourceHost.length());
					}

					resourcePath = requestTarget;

					// The front page itself, that is, /, is never served from cache
					if (requestTarget.equals("/")) {
						break;
					}

					// Check if target resource is in proxy server's intercept-list
					if (ProxyServer.isInterceptTargetFile(requestTarget.substring(requestTarget
							.lastIndexOf("/") + 1))
							|| ProxyServer.isInterceptTargetFileType(requestTarget.substring(requestTarget
									.lastIndexOf(".") + 1))) {
						isTargetResourceForCache = true;

						// Check if target resource exits as internal or external cache file
						if (server.mHasInternalCache) {
							// First check if target resource exits in internal cache folder
							try (InputStream cacheFileStream = server.mContext
									.getResources()
									.getAssets()
									.open(ConfigurationManager.getInstance()
											.getCacheFolderName()
											+ requestTarget)) {

								String headers = "HTTP/1.1 200 OK\r\n";
								headers = headers + "Content-Length: "
										+ cacheFileStream.available() + "\r\n\r\n";

								clientWriter.write(headers.getBytes());

								while (cacheFileStream.available() > 0) {
									byte[] buffer = new byte[40960];

									int readCount = cacheFileStream.read(buffer);

									if (readCount != -1) {
										clientWriter.write(buffer, 0, readCount);
									}
								}

								clientWriter.flush();

								isResponseFromCache = true;

								Log.d(server.tag, "Cache file found in internal cache folder! - "
										+ requestTarget);

								break;
							} catch (IOException e) {
								// Target file not found in assets folder
								Log.d(server.tag,
										"Cache file not found in internal cache folder! - " + requestTarget);
							}
						}

						// Then check if target resource exits in external cache folder
						if (!isResponseFromCache && server.mHasExternalCache) {
							File targetFile = new File(server.mExternalCachePath + requestTarget);
							if (isInsideFolder(new File(server.mExternalCachePath), targetFile)
									&& targetFile.exists()) {
								fis = new FileInputStream(targetFile);

								StringBuilder headers = new StringBuilder();
								headers.append("HTTP/1.1 200 OK\r\n");
								headers.append("Content-Length: " + fis.available() + "\r\n\r\n");

								clientWriter.write(headers.toString().getBytes());

								while (fis.available() > 0) {
									byte[] buffer = new byte[40960];

									int readCount = fis.read(buffer);
									if (readCount != -1) {
										clientWriter.write(buffer, 0, readCount);
									}
								}

								// Caching current page cache record
								ProxyServer.mCurrentPageFiles.add(targetFile.getPath());

								clientWriter.flush();

								isResponseFromCache = true;

								Log.d(server.tag, "Cache file found in external cache folder! - "
										+ requestTarget);

								break;
							} else {
								Log.d(server.tag,
										"Cache file not found in external cache folder! - "
												+ requestTarget);
							}
						}
					}
				}
			}

			// Read headers and data from server, push them to client in real time
			// So that client can render page in real time also
			if (!isResponseFromCache) {
				boolean isResponseReady = false;

				StringBuilder responseLine = null;

				// Flag of the status line having been read
				boolean isStatusLineParsed = false;
				boolean isOKResponse = false;

				// Flag of the rest of the response being copied as-is
				boolean isRawCopy = false;

				// Create socket to communicate with real server
				serverSocket = new Socket(resourceHost,
						ConfigurationManager.getInstance().getGameServerPort());

				serverReader = serverSocket.getInputStream();

				// Push request header to server
				serverWriter = new BufferedWriter(new OutputStreamWriter(
						serverSocket.getOutputStream()));

				serverWriter.write(requestLine + "\r\n");
				serverWriter.write(hostLine + "\r\n");

				// Read request header from client, push to server in real time
				while (true) {
					if (clientReader.ready()) {
						char[] buffer = new char[10240];
						int readCount = clientReader.read(buffer);
						if (readCount != -1) {
							serverWriter.write(buffer, 0, readCount);

							if (readCount >= 10240) {
								continue;
							}
						}
						break;
					}
				}

				serverWriter.flush();

				// Prepare the cache file path and its folders when
				// 1.Target resource is in proxy server's intercept-list
				// 2.Cache folder is existed
				// 3.Resource path is not empty
				if (isTargetResourceForCache && server.mExternalCacheAvailable
						&& !resourcePath.equals("")) {
					String cacheFileFolder = server.mExternalCachePath;

					cacheFile = new File(cacheFileFolder + resourcePath);

					if (!isInsideFolder(new File(cacheFileFolder), cacheFile)) {
						// Resource path points outside the cache folder, relay without caching
						cacheFile = null;
						isTargetResourceForCache = false;
					} else if (!cacheFile.exists()) {
						String path = resourcePath.substring(0, resourcePath.lastIndexOf("/"));

						String[] pathNodes = path.split("/");

						File subFolder = null;
						for (int i = 0; i < pathNodes.length; i++) {
							if (!pathNodes[i].equals("")) {
								subFolder = new File(cacheFileFolder, pathNodes[i]);

								if (!subFolder.exists()) {
									subFolder.mkdir();
								}

								cacheFileFolder = subFolder.getPath();
							}
						}
					}
				}

				// Response header of server
				String[] responseHeader;

				long startTime = new Date().getTime();

				// Relay the response until the timeout is reached
				while (!isResponseReady) {
					// Target resource may be cached: parse the response headers first
					if (isTargetResourceForCache && server.mHasExternalCache) {
						// Always check read buffer from server
						while (serverReader.available() > 0) {
							// Copy the rest of the response to client
							if (isRawCopy) {
								// Read content
								byte[] buffer = new byte[40960];
								int readCount = serverReader.read(buffer);
								if (readCount != -1) {
									clientWriter.write(buffer, 0, readCount);

									// Also write to the cache file
									if (fos != null) {
										fos.write(buffer, 0, readCount);
									}
								}

								clientWriter.flush();

								if (fos != null) {
									fos.flush();
								}
								continue;
							}

							// Read and write response headers first
							if (responseLine == null) {
								responseLine = new StringBuilder();
							}

							int byteRead = serverReader.read();
							if (byteRead != -1) {
								clientWriter.write(byteRead);

								if (byteRead == 13) {
									continue;
								}

								if (byteRead == 10) {
									if (!isStatusLineParsed) {
										responseHeader = responseLine.toString().split(" ");
										if (responseHeader[0].startsWith("HTTP/")) {
											if (responseHeader[1].equals("200")) {
												isOKResponse = true;
											} else {
												isRawCopy = true;
											}

											isStatusLineParsed = true;
										}
									}

									String[] field = responseLine.toString().split(":");
									if (field[0].equalsIgnoreCase("Content-Length")) {
										contentLength = Long.parseLong(field[1].trim());
									}

									// An empty line ends the headers of a 200 response,
									// its body is cached as well
									if (isOKResponse
											&& responseLine.toString().split(" ")[0].equals("")) {
										isRawCopy = true;

										// Create new file for cache content
										cacheFile.createNewFile();

										// Create new file output stream
										fos = new FileOutputStream(cacheFile);

										// Update current page cache file list
										ProxyServer.mCurrentPageFiles.add(cacheFile.getPath());
									}

									responseLine = new StringBuilder();
									continue;
								}

								// Assemble characters to a StringBuilder
								responseLine.append((char) byteRead);
							}

							clientWriter.flush();
						}
					} else {
						// This code will run only as cache folder is not existed or target
						// resource is not in intercept-list
						// All data is output from input stream to client
						while (serverReader.available() > 0) {
							// Output to client directly
							byte[] buffer = new byte[40960];
							int readCount = serverReader.read(buffer);
							if (readCount != -1) {
								clientWriter.write(buffer, 0, readCount);
							}

							// Flush each chunk to the client
							clientWriter.flush();
						}
					}

					// Check if the communication is timeout
					if ((new Date().getTime() - startTime) > server.mTimeOut) {
						isResponseReady = true;
					}
				}
			}

		} catch (SocketTimeoutException e) {
			Log.w(server.tag, "Timeout when loading resource: " + resourceURL);
			e.printStackTrace();
		} catch (ConnectException e) {
			Log.w(server.tag, "Connection exception when loading resource: " + resourceURL);
			e.printStackTrace();
		} catch (UnknownHostException e) {
			Log.w(server.tag, "UnknownHost exception when loading resource: " + resourceURL);
			e.printStackTrace();
		} catch (Exception e) {
			Log.w(server.tag, "Exception when loading resource: " + resourceURL);
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}

				// A cache file that does not hold the whole body that the Content-Length
				// names, cut short by an error or by the timeout, is not kept
				if (fos != null) {
					fos.close();
					if (contentLength >= 0 && cacheFile.length() != contentLength) {
						cacheFile.delete();
					}
				}

				if (clientReader != null) {
					clientReader.close();
				}

				if (clientWriter != null) {
					clientWriter.close();
				}

				if (serverReader != null) {
					serverReader.close();
				}

				if (serverWriter != null) {
					serverWriter.close();
				}

				if (clientSocket != null) {
					clientSocket.close();
				}

				if (serverSocket != null) {
					serverSocket.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
