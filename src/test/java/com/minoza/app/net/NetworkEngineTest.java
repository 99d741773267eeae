/*
 * Runs NetworkEngine requests and records each broadcast in place of sending it, together with
 * whether the engine's static busy flags were set at that moment. await blocks until the expected
 * number of broadcasts has arrived and checks that the last one went out after the flags had
 * cleared. Results are then read back from the MainDbInterface tables the engine writes and from
 * the engine's mUserInfo and mErrorCode.
 */
package com.minoza.app.net;

import android.content.ContextWrapper;
import android.content.Intent;

import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelStyleGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The engine's rules: queue, flags and broadcasts, what it stores and what it keeps, against the
 * stand-in server TestMinoZa runs.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkEngineTest {

	/**
	 * Broadcasts are added while the test thread sleeps in await, so both lists are synchronized;
	 * they outlive any one engine, and counts keep growing within a test.
	 */
	final List<Intent> mSent = Collections.synchronizedList(new ArrayList<Intent>());
	/** isRequestInProgress() as it was when each broadcast went out. */
	final List<Boolean> mBusy = Collections.synchronizedList(new ArrayList<Boolean>());
	/**
	 * Opens the application's database, which the engine writes, so each test can seed it and
	 * check it.
	 */
	final MainDbInterface mDb = new MainDbInterface(RuntimeEnvironment.getApplication());

	NetworkEngine engine() {
		return new NetworkEngine(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public void sendBroadcast(Intent intent) {
				// The flags are static, so every engine in the test shares them; a second engine
				// sees the first one's state.
				mBusy.add(NetworkEngine.mRequestInProgress || NetworkEngine.mQueryStarted);
				mSent.add(intent);
			}
		});
	}

	static boolean busy() {
		return NetworkEngine.mRequestInProgress || NetworkEngine.mQueryStarted;
	}

	Intent await(int count) throws InterruptedException {
		// Polls every 20 ms for at most 30 seconds; on timeout the assertEquals below fails and
		// shows the count actually reached.
		for (long end = System.currentTimeMillis() + 30000; mSent.size() < count && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		// The extra 100 ms lets a broadcast beyond count arrive, so a surplus one fails the
		// equality check.
		Thread.sleep(100);
		assertEquals(count, mSent.size());
		// The last broadcast counts only if the engine was already idle when it was sent.
		assertFalse(mBusy.get(count - 1));
		return mSent.get(count - 1);
	}

	@Test
	public void failedRequestsKeepTheCacheAndStillEndInTheirBroadcasts() throws Exception {
		ModelStyleGallery kept = new ModelStyleGallery();
		kept.setStyleId(9);
		kept.setImageUrl("kept_thumb.jpg");
		Vector<ModelStyleGallery> cached = new Vector<ModelStyleGallery>();
		cached.add(kept);
		mDb.mTblStyleGallery.replace(9, cached);
		NetworkEngine e = engine();
		// The e-mail is taken (422), style 9 and the make are unknown (404).
		e.signup("{\"em\":\"jane@example.com\",\"password\":\"secret9\"}");
		// The busy flag is set as soon as signup returns, before any reply arrives.
		assertTrue(busy());
		e.downloadStyleGallery(9);
		e.downloadStyleGallery(9);
		e.findDealerByZip("90210", "NoSuchMake", "u1");
		// Four requests lead to two broadcasts: DEALER_FOUND for the dealer lookup, then one
		// DOWNLOAD_FINISHED.
		Intent last = await(2);
		assertEquals("com.minoza.app.net.DEALER_FOUND", mSent.get(0).getAction());
		assertFalse(mSent.get(0).hasExtra("dealerId"));
		assertEquals("com.minoza.app.net.DOWNLOAD_FINISHED", last.getAction());
		assertNull(e.mUserInfo);
		assertEquals(1, e.mErrorCode);
		// The failed gallery download left the row seeded above in place.
		assertEquals("kept_thumb.jpg", mDb.mTblStyleGallery.getList(9, 0, false).get(0).getImageUrl());
		// Asked again by a receiver right after: dropped, no flag, no broadcast.
		e.downloadStyleGallery(9);
		assertFalse(busy());
		// Waits long enough for a late broadcast to show up, so the count of 2 proves none was
		// sent.
		Thread.sleep(300);
		assertEquals(2, mSent.size());
	}

	@Test
	public void vehicleDownloadsSetTheKeysTheDecodersLeaveEmpty() throws Exception {
		NetworkEngine e = engine();
		e.downloadStyle(260011);
		e.downloadDivisionsForYear("2014");
		e.downloadModelsForYearDivision("2014", 13);
		e.downloadStyleGallery(260011);
		e.downloadConfigurationForStyle(260011, 4);
		e.downloadAdvantages(260011, 260311);
		e.downloadPromotions("1FADP3F27EL100001", "90210");
		// One broadcast when the queue drains.
		assertEquals("com.minoza.app.net.DOWNLOAD_FINISHED", await(1).getAction());
		assertFalse(mDb.mTblChromeDivision.getSorted("2014", false).isEmpty());
		assertFalse(mDb.mTblChromeModel.getSorted("2014", 13, false).isEmpty());
		// Kept so the later styles download can be checked against it.
		long evox = mDb.mTblStyle.get(260011).getEvoxId();
		assertNotEquals(0, evox);
		assertFalse(mDb.mTblStyleGallery.getList(260011, 0, false).isEmpty());
		assertFalse(mDb.mTblStyleGallery.getList(260011, 1, false).isEmpty());
		assertFalse(mDb.mTblConsumerInfo.getList(260011, "Warranty", false).isEmpty());
		assertFalse(mDb.mTblComparison.getList(260011, 260311, false).isEmpty());
		assertFalse(mDb.mTblPromotion.getList("1FADP3F27EL100001", "90210", false).isEmpty());

		// The model's styles again: one row per style, and the evox id is kept.
		engine().downloadStyles(26001);
		await(2);
		int rows = 0;
		for (ModelStyle s : mDb.mTblStyle.getSorted(26001, false))
			if (s.getStyleId() == 260011) {
				rows++;
				assertEquals(evox, s.getEvoxId());
			}
		// Exactly one row for style 260011 shows that the second styles download replaced the
		// first rather than adding to it.
		assertEquals(1, rows);
	}

	@Test
	public void accountDealerAndUsedCars() throws Exception {
		NetworkEngine e = engine();
		e.login("jane@example.com", "secret1");
		await(1);
		assertEquals("5f0c1a2b3c4d5e6f70800001", e.mUserInfo.getUserId());
		e.login("jane@example.com", "wrong");
		// mUserInfo is already null when the second login call returns, before that request's
		// broadcast arrives.
		assertNull(e.mUserInfo);
		await(2);
		assertNull(e.mUserInfo);
		assertEquals(1, e.mErrorCode);

		e.findDealerByZip("90210", "Ford", "5f0c1a2b3c4d5e6f70800001");
		Intent found = await(3);
		assertEquals("com.minoza.app.net.DEALER_FOUND", found.getAction());
		// The dealerId extra is the key into mTblDealer for the dealer that was found.
		assertEquals("Westbrook Ford", mDb.mTblDealer.get(found.getStringExtra("dealerId")).getName());

		// downloadCars returns the response text itself rather than broadcasting; page 50 of this
		// search gives an empty JSON array.
		assertEquals("[]", e.downloadCars("/su2.json?user=5f0c1a2b3c4d5e6f70800001&page=50&rad=0&so=priceL"));
	}
}
