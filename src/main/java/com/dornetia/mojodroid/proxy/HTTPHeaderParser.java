package com.dornetia.mojodroid.proxy;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses the head of an HTTP request as it arrives in the proxy's buffer.
 */
public class HTTPHeaderParser {

	public enum RequestMethod {
		GET, POST, HEAD, PUT, DELETE, OPTIONS, TRACE, CONNECT, PATCH, UNKNOWN
	}

	public static class Result {
		// True once the empty line that ends the head has been read
		public boolean complete = false;
		// Set once the head is complete
		public RequestMethod method;
		// Request target as written in the request line
		public String request_uri;
		// Request target in origin form (path and query), as forwarded to the backend
		public String request;
		// Header fields, looked up without regard to case
		public Map headers = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		// Offset of the first byte after the head (the start of the body)
		public int bytes_processed;

		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(method).append(' ').append(request_uri).append(complete ? "" : " (incomplete)");
			Iterator it = headers.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append("\n").append(e.getKey()).append(": ").append(e.getValue());
			}
			return sb.toString();
		}
	}

	/**
	 * Returns the parsed head of the first length bytes of data, or null when they do not start
	 * with a request line.
	 */
	public static Result parse(byte[] data, int length) {
		Result res = new Result();
		int pos = 0;
		int lineNo = 0;
		String methodName = null;
		String lastKey = null;
		while (pos < length) {
			int eol = -1;
			for (int i = pos; i < length; i++) {
				if (data[i] == '\n') {
					eol = i;
					break;
				}
			}
			if (eol < 0)
				break;
			int end = (eol > pos && data[eol - 1] == '\r') ? eol - 1 : eol;
			String line = new String(data, pos, end - pos, java.nio.charset.StandardCharsets.ISO_8859_1);
			pos = eol + 1;
			if (lineNo++ == 0) {
				String[] parts = line.split(" ");
				if (parts.length != 3 || parts[0].length() == 0 || parts[1].length() == 0
						|| !parts[2].startsWith("HTTP/"))
					return null;
				methodName = parts[0];
				res.request_uri = parts[1];
				res.request = originForm(parts[1]);
			} else if (line.length() == 0) {
				res.complete = true;
				break;
			} else if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && lastKey != null) {
				// Folded line continues the previous field
				res.headers.put(lastKey, res.headers.get(lastKey) + " " + line.trim());
			} else {
				int idx = line.indexOf(':');
				if (idx > 0) {
					lastKey = line.substring(0, idx).trim();
					res.headers.put(lastKey, line.substring(idx + 1).trim());
				}
			}
		}
		if (lineNo == 0 && !looksLikeMethod(data, length))
			return null;
		res.bytes_processed = pos;
		if (res.complete) {
			res.method = RequestMethod.UNKNOWN;
			RequestMethod[] all = RequestMethod.values();
			for (int i = 0; i < all.length; i++) {
				if (all[i].name().equals(methodName))
					res.method = all[i];
			}
		}
		return res;
	}

	// The request line is still being read: its bytes so far must be a method token
	private static boolean looksLikeMethod(byte[] data, int length) {
		for (int i = 0; i < length; i++) {
			byte b = data[i];
			if (b == ' ')
				return i > 0;
			if (b < 'A' || b > 'Z')
				return false;
		}
		return true;
	}

	private static String originForm(String target) {
		int scheme = target.indexOf("://");
		if (scheme > 0 && !target.startsWith("/")) {
			int slash = target.indexOf('/', scheme + 3);
			return slash < 0 ? "/" : target.substring(slash);
		}
		return target;
	}
}
