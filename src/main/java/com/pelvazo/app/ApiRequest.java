package com.pelvazo.app;

import java.util.Enumeration;
import java.util.Hashtable;

import lib.mobile.core.net.HttpRequest;

import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Params live in a Hashtable, so their order is unspecified and a repeated name keeps only the
 * last value.
 */
public final class ApiRequest {
	private String baseUrl;
	private Hashtable params = new Hashtable();

	public ApiRequest(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	/**
	 * only adds param if it has non-zero length and isn't null
	 */
	public final void addParam(String name, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		params.put(name, value);
	}

	public final String buildSignedUrl(String apiKey, String apiSecret) {

		// The hash is computed before apiKey and apiPass are appended, so they are not covered by
		// it. A null hash appears as "null".
		String uuid = hashPassword(apiKey, apiSecret);
		String url = buildUrl();
		url += (params.size() == 0 ? "?" : "&") + "apiKey=" + apiKey + "&apiPass=" + uuid;
		return url;
	}

	public final Hashtable signedParams(String apiKey, String apiSecret) {

		String uuid = hashPassword(apiKey, apiSecret);
		// This changes the request: later hashes and URLs include apiKey and apiPass.
		params.put("apiKey", apiKey);
		params.put("apiPass", uuid);
		return params;
	}

	private String buildUrl() {

		// With no params, the base URL is returned without "?". Keys are appended unchanged.
		if (params.size() == 0) {
			return baseUrl;
		}

		StringBuffer url = new StringBuffer(baseUrl + "?");
		Enumeration e = params.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			url.append(key + "=" + HttpRequest.urlEncode((String) params.get(key))
					+ "&");
		}
		String result = url.toString();
		// remove trailing "&"
		return result.substring(0, result.length() - 1);
	}

	public final String toString() {
		return buildUrl();
	}

	/**
	 * Hashes all parameter values followed by the API key, keyed with the
	 * API secret, and returns the 16-byte result as lowercase hex.
	 */
	private String hashPassword(String apiKey, String apiSecret) {

		// Values are joined without separators in enumeration order, then the key is added: values
		// "rock" and "42" with key "K" give "rock42K" or "42rockK".
		StringBuffer buffer = new StringBuffer();
		Enumeration e = params.elements();
		while (e.hasMoreElements()) {
			buffer.append(e.nextElement());
		}
		buffer.append(apiKey);
		
		System.out.println("Params values to hash: " + buffer);
		
		try {
			// convert the buffer to input byte array
			byte[] inBuffer = buffer.toString().getBytes();
			// initialise output byte array
			
			MD5Digest algorithm = new MD5Digest();
            HMac digest = new HMac(algorithm);
            // set the key
            digest.init(new KeyParameter(apiSecret.getBytes()));
            // apply the engine to input
            digest.update(inBuffer, 0, inBuffer.length);
			byte[] outBuffer = new byte[16];

			// write the result to output byte array
			digest.doFinal(outBuffer, 0);
			return toHex(outBuffer);

		} catch (Exception ex) {
            ex.printStackTrace();
        }
		return null;
	}

	// Turn a byte array into a hex string
	private static String toHex(byte b[]) {
		String hexString = "";
		String pair = null;
		for (int i = 0; i < b.length; i++) {
			// The mask drops sign extension. Single digits are zero-padded: 0x0A becomes "0a", and
			// 0xFF becomes "ff".
			pair = Integer.toHexString(b[i] & 0xFF);
			if (pair.length() == 1) {
				hexString += "0" + pair;
			} else {
				hexString += pair;
			}
			if (i < b.length - 1)
				hexString += "";
		}
		return hexString.toLowerCase();
	}
}
