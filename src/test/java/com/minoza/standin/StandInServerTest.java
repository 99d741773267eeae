package com.minoza.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The stand-in server's rules, over HTTP on a free loopback port. */
public class StandInServerTest {

	StandInServer mServer;
	int mStatus;

	@Before
	public void setUp() throws Exception {
		mServer = StandInServer.start(0);
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	String call(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + mServer.getPort() + path).openConnection();
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		mStatus = c.getResponseCode();
		try (InputStream in = mStatus < 400 ? c.getInputStream() : c.getErrorStream()) {
			return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void areaDealersLieWithinHalfAMileAndFindTakesTheNearestOfTheMake() throws Exception {
		// Westbrook Ford stands at 34.0668,-118.3900; 0.0063 degrees of latitude is about 700 m.
		JSONArray near = new JSONArray(call("/dealers.json?lat=34.0731&lon=-118.3900", null));
		assertEquals(1, near.length());
		assertEquals("201", near.getJSONObject(0).getString("di"));
		assertEquals("[]", call("/dealers.json?lat=34.0749&lon=-118.3900", null));

		assertEquals("201", new JSONObject(call("/dealers/find.json?zip=90210&ma=Ford&user=u", null)).getString("di"));
		assertEquals("202", new JSONObject(call("/dealers/find.json?zip=90401&ma=Ford&user=u", null)).getString("di"));
		assertEquals("203", new JSONObject(call("/dealers/find.json?lat=34.06&lon=-118.42&ma=Toyota", null)).getString("di"));
		call("/dealers/find.json?zip=90210&ma=Hyundai", null);
		assertEquals(404, mStatus);
	}

	@Test
	public void usedCarsAreFilteredSortedAndPagedToAnEmptyArray() throws Exception {
		// Seven Fords: a full page of six, then one, then exactly [].
		JSONArray page0 = new JSONArray(call("/su2.json?user=u&page=0&rad=0&ma=13&yf=0&yt=0&so=priceH", null));
		assertEquals(6, page0.length());
		for (int i = 1; i < page0.length(); i++)
			assertTrue(page0.getJSONObject(i - 1).getDouble("ip") >= page0.getJSONObject(i).getDouble("ip"));
		assertEquals(1, new JSONArray(call("/su2.json?user=u&page=1&rad=0&ma=13&yf=0&yt=0&so=priceH", null)).length());
		assertEquals("[]", call("/su2.json?user=u&page=2&rad=0&ma=13&yf=0&yt=0&so=priceH", null));

		// Focus up to $15,000, fewest miles first.
		JSONArray focus = new JSONArray(call("/su2.json?user=u&page=0&rad=0&ma=13&mo=Focus,&ph=15000&so=milesL", null));
		assertEquals(3, focus.length());
		assertEquals(22400, focus.getJSONObject(0).getInt("mi"));

		// 2015 Fords within 50 miles of 90210: the Pasadena Escape, not San Diego or Santa Barbara.
		JSONArray near = new JSONArray(call("/su2.json?user=u&page=0&ma=13&rad=50&zip=90210&yf=2015&yt=2015&so=yearL", null));
		assertEquals(1, near.length());
		assertEquals("1FMCU9J98FU200104", near.getJSONObject(0).getString("vi"));
		// From a point, 100 miles also reach Santa Barbara (about 77) but not San Diego (about 112).
		assertEquals(2, new JSONArray(call("/su2.json?user=u&page=0&ma=13&rad=100&lat=34.09&long=-118.40&yf=2015&yt=2015&so=yearL", null)).length());
	}

	@Test
	public void signInNeedsTheRightPasswordAndSignUpATakenEmailIsRefused() throws Exception {
		String jane = "{\"commit\":\"Sign in\",\"session\":{\"em\":\"jane@example.com\",\"password\":\"%s\"}}";
		assertEquals("5f0c1a2b3c4d5e6f70800001", new JSONObject(call("/sessions.json", String.format(jane, "secret1"))).getString("_id"));
		assertFalse(new JSONObject(call("/sessions.json", String.format(jane, "secret2"))).has("_id"));
		assertEquals(401, mStatus);

		call("/users.json", "{\"em\":\"JANE@example.com\",\"fn\":\"Jo\",\"password\":\"abc123\"}");
		assertEquals(422, mStatus);
		String id = new JSONObject(call("/users.json", "{\"em\":\"kim@example.com\",\"fn\":\"Kim\",\"zc\":\"90024\",\"password\":\"abc123\"}")).getString("_id");
		assertEquals(201, mStatus);
		JSONObject kim = new JSONObject(call("/sessions.json", "{\"commit\":\"Sign in\",\"session\":{\"em\":\"kim@example.com\",\"password\":\"abc123\"}}"));
		assertEquals(id, kim.getString("_id"));
		assertEquals("90024", kim.getString("zc"));
		assertEquals(id, new JSONObject(call("/fb_sessions.json", "{\"em\":\"kim@example.com\",\"fn\":\"K\",\"ln\":\"L\"}")).getString("_id"));
	}
}
