/*
 * Checks two rules of the app code against fixed inputs. ApiRequest must build a signed URL whose
 * apiPass is the hex HMAC-MD5 of its parameter values followed by the API key, keyed by the
 * secret. LyricsParser must turn a lyrics XML document into a RowTable that keeps its attributes
 * and its timed rows.
 */
package com.pelvazo;

import static org.junit.Assert.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

import com.pelvazo.app.ApiRequest;
import com.pelvazo.id3.LyricsParser;
import com.pelvazo.lyrics.RowTable;

/** Rules the jobs rest on: the signature of service requests and the reading of lyrics. */
public class RulesTest {
	@Test
	public void requestsAreSignedWithAnHmacMd5OfTheirValuesAndTheKey() throws Exception {
		ApiRequest request = new ApiRequest("http://127.0.0.1:8642/charts");
		request.addParam("type", "songs");
		// The empty parameter is expected to vanish from both the query and the signed text, so
		// only "songs" followed by "key" is signed; with no parameters at all, only the key is
		// signed.
		request.addParam("empty", "");
		assertEquals("http://127.0.0.1:8642/charts?type=songs&apiKey=key&apiPass=" + hmac("songskey"), request.buildSignedUrl("key", "secret"));
		assertEquals("http://127.0.0.1:8642/languages?apiKey=key&apiPass=" + hmac("key"),
				new ApiRequest("http://127.0.0.1:8642/languages").buildSignedUrl("key", "secret"));
	}

	static String hmac(String text) throws Exception {
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec("secret".getBytes(), "HmacMD5"));
		StringBuilder hex = new StringBuilder();
		for (byte b : mac.doFinal(text.getBytes())) {
			// Each byte gives two lowercase hex digits, and a negative byte such as -1 prints as
			// ff, because %x formats a Byte within its own 8 bits.
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void lyricsKeepTheirTimesPagesAndMarks() throws Exception {
		RowTable table = LyricsParser.parse(("<lyrics groupId=\"7\" count=\"2\" page=\"3\" pagesize=\"-1\" loading=\"true\">"
				+ "<line time=\"1500\"> One </line><line>Two</line></lyrics>").getBytes("UTF-8"));
		assertEquals(7, table.groupId);
		assertEquals(3, table.pageIndex);
		assertEquals(-1, table.pageSize);
		assertTrue(table.loading);
		assertEquals(Long.valueOf(1500), table.rows[0][0]);
		assertEquals("One", table.rows[0][1]);
		// A line with no time attribute is expected to get -1, and the text of a line is trimmed
		// (" One " becomes "One").
		assertEquals(Long.valueOf(-1), table.rows[1][0]);
		assertEquals(-1, LyricsParser.parse("<lyrics count=\"-1\"/>".getBytes()).count);
		assertEquals(0, LyricsParser.parse("<lyrics/>".getBytes()).rows.length);
	}
}
