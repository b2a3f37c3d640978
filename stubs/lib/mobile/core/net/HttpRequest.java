package lib.mobile.core.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.framework.core.error.NetworkException;

/**
 * Stand-in for the platform's HTTP client over the MIDP Connector. fetch sends the parameters in
 * the query of a GET, or form-encoded in the body of a POST; a failed network throws
 * NetworkException.
 */
public class HttpRequest {
	private final String method;
	private final Hashtable headers = new Hashtable();
	private int responseCode = -1;

	public HttpRequest() {
		this(HttpConnection.GET);
	}

	public HttpRequest(String method) {
		this.method = method;
	}

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}

	public byte[] fetch(String url, Hashtable params) {
		if (HttpConnection.POST.equals(method)) {
			return post(url, params);
		}
		String query = encode(params);
		if (query.length() > 0) {
			url += (url.indexOf('?') == -1 ? "?" : "&") + query;
		}
		return send(url, HttpConnection.GET, null);
	}

	public String getText(String url, Hashtable params) {
		byte[] data = fetch(url, params);
		try {
			return data == null ? null : new String(data, "UTF-8");
		} catch (Exception e) {
			return new String(data);
		}
	}

	public byte[] post(String url, Hashtable params) {
		return send(url, HttpConnection.POST, encode(params));
	}

	public int getResponseCode() {
		return responseCode;
	}

	/** Requests url on a thread of its own and ignores the answer. */
	public static void requestInBackground(final String url) {
		new Thread() {
			public void run() {
				try {
					new HttpRequest().fetch(url, null);
				} catch (Exception e) {
					System.out.println("request " + url + " failed: " + e);
				}
			}
		}.start();
	}

	public static String urlEncode(String text) {
		if (text == null) {
			return "";
		}
		StringBuffer out = new StringBuffer();
		byte[] bytes;
		try {
			bytes = text.getBytes("UTF-8");
		} catch (Exception e) {
			bytes = text.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.~".indexOf(c) != -1) {
				out.append((char) c);
			} else {
				out.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return out.toString();
	}

	private static String encode(Hashtable params) {
		StringBuffer query = new StringBuffer();
		if (params != null) {
			for (Enumeration e = params.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (query.length() > 0) {
					query.append('&');
				}
				query.append(urlEncode(key.toString())).append('=').append(urlEncode((String) params.get(key)));
			}
		}
		return query.toString();
	}

	private byte[] send(String url, String how, String body) {
		HttpConnection connection = null;
		try {
			connection = (HttpConnection) Connector.open(url);
			connection.setRequestMethod(how);
			for (Enumeration e = headers.keys(); e.hasMoreElements();) {
				String name = (String) e.nextElement();
				connection.setRequestProperty(name, (String) headers.get(name));
			}
			if (body != null) {
				byte[] bytes = body.getBytes("UTF-8");
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Content-Length", "" + bytes.length);
				OutputStream out = connection.openOutputStream();
				out.write(bytes);
				out.close();
			}
			responseCode = connection.getResponseCode();
			InputStream in;
			try {
				in = connection.openInputStream();
			} catch (java.io.IOException e) {
				if (responseCode < 400) {
					throw e;
				}
				// the emulator gives no body with an error status: its reason stands for it
				return (responseCode + " " + connection.getResponseMessage()).getBytes("UTF-8");
			}
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				data.write(buffer, 0, n);
			}
			in.close();
			return data.toByteArray();
		} catch (java.io.IOException e) {
			throw new NetworkException("Network failure: " + url, e);
		} finally {
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (Exception e) {
				// closed already
			}
		}
	}
}
