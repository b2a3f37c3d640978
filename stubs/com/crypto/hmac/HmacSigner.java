package com.crypto.hmac;

import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Base64;

/** Stand-in for the HMAC library: the Base64 text of the HMAC-SHA1 of a message, by bcprov. */
public final class HmacSigner {
	private HmacSigner() {
	}

	public static String sign(byte[] key, byte[] message) {
		HMac mac = new HMac(new SHA1Digest());
		mac.init(new KeyParameter(key));
		mac.update(message, 0, message.length);
		byte[] out = new byte[mac.getMacSize()];
		mac.doFinal(out, 0);
		return new String(Base64.encode(out));
	}
}
