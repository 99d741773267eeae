/*
 * Checks small helpers under Robolectric: the field decoders of the model classes, the string,
 * number and e-mail helpers in Utils, Base64Coder's file names, review dates, and
 * ExtraTagsHandler's spans for extra Html tags. The last test feeds a cancelled result to a
 * ZXingIntegrator scan. Each test builds its own inputs and depends on no other test.
 */
package com.minoza.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;

import com.minoza.app.VinEntrySelectionActivity;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelReview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/** The CSV decoders: empty fields count, bad numbers give 0, a wrong field count gives null. */
	@Test
	public void decodersSplitAndParse() {
		// Five '|' fields, the last one empty: " 26001 " is read as 26001, "x" in the division
		// field becomes 0, and the empty image field stays "".
		ModelModel m = ModelModel.fromCSV(" 26001 |2014|Focus|x|");
		assertEquals(26001, m.getModelId());
		assertEquals(0, m.getDivisionId());
		assertEquals("", m.getImage());
		// Four fields where five are expected, so the decoder returns null.
		assertNull(ModelModel.fromCSV("26001|2014|Focus|13"));
		// "13|" splits into two fields, and the empty name is kept.
		assertEquals("", ModelDivision.fromCSV("13|").getName());
		assertNull(ModelDivision.fromCSV("13|Ford|x"));
		assertEquals(0, Utils.strToInt(""));
		assertEquals(12.5f, Utils.strToFloat("12.5"), 0);
		Vector<String> ids = new Vector<String>(Arrays.asList("260011", "", "260012"));
		// The empty middle id stays between two commas when joined and comes back as "" when
		// split, so the round trip is exact.
		assertEquals("260011,,260012", Utils.strAssemble(",", ids));
		assertEquals(ids, Utils.strExplode(',', Utils.strAssemble(",", ids)));
	}

	@Test
	public void verifyEmail() {
		assertTrue(Utils.verifyEmail("jane.doe@example.com"));
		// In order: empty, no domain, no '@', a space in the local part, and no local part.
		for (String bad : new String[] { "", "jane@", "jane.example.com", "jane doe@example.com", "@example.com" })
			assertFalse(bad, Utils.verifyEmail(bad));
	}

	/** ImageCache's file names: no '/' or '+' (standard Base64 would give them here), and reversible. */
	@Test
	public void base64NamesAreFileNames() {
		String uri = "https://s3.amazonaws.com/gc_media/Imagesv2_US_EN/a~b?c>d.jpg";
		String name = Utils.Base64Coder.encodeString(uri);
		// Shows this URI really does make standard Base64 output a '/' or '+', so the next check
		// tests something.
		assertTrue(java.util.Base64.getEncoder().encodeToString(uri.getBytes()).matches(".*[/+].*"));
		// Only the URL-safe alphabet is allowed, with no '=' padding.
		assertTrue(name, name.matches("[A-Za-z0-9_-]+"));
		// Java's URL-safe decoder restores the exact URI, so a name can be turned back into its
		// address.
		assertEquals(uri, new String(java.util.Base64.getUrlDecoder().decode(name)));
	}

	/** A review's MySQL time survives to the date shown; a bad time drops the review. */
	@Test
	public void reviewDate() {
		Context ctx = RuntimeEnvironment.getApplication();
		Utils.initFormats(ctx);
		// The eleventh field holds the MySQL time; month 4 in GregorianCalendar is May because
		// months count from zero.
		ModelReview r = ModelReview.decode("7|260011|web|48104|4|Nice|0|0|0|1|2014-05-17 13:45:00|");
		assertEquals(new GregorianCalendar(2014, 4, 17, 13, 45).getTimeInMillis(), r.getSubmitted());
		// The expected value comes from Android's own short date format for this Context, so the
		// check holds in any locale, and the time of day is dropped.
		assertEquals(android.text.format.DateFormat.getDateFormat(ctx).format(new GregorianCalendar(2014, 4, 17).getTime()),
				Utils.dateToShortStr(r.getSubmitted()));
		// A time that cannot be parsed makes decode return null for the whole review.
		assertNull(ModelReview.decode("7|260011|web|48104|4|Nice|0|0|0|1|yesterday|"));
	}

	/** The tag's range gets the given span and loses the marker; the default handler shrinks <ssmall>. */
	@Test
	public void extraTagsReplaceSpans() {
		Object marker = new Object();
		URLSpan link = new URLSpan("x");
		Spanned s = Html.fromHtml("<b>Jan</b> <stars>ab</stars> c", null,
				new Utils.ExtraTagsHandler(new String[] { "stars" }, new Object[] { marker }, new Object[] { link }));
		assertEquals("ab", s.subSequence(s.getSpanStart(link), s.getSpanEnd(link)).toString());
		// A start of -1 means the marker object is no longer on the text.
		assertEquals(-1, s.getSpanStart(marker));
		// The no-argument handler still handles <ssmall>, marking its text with a
		// RelativeSizeSpan.
		s = Html.fromHtml("a<ssmall>b</ssmall>c", null, new Utils.ExtraTagsHandler());
		RelativeSizeSpan small = s.getSpans(0, s.length(), RelativeSizeSpan.class)[0];
		assertEquals("b", s.subSequence(s.getSpanStart(small), s.getSpanEnd(small)).toString());
	}

	/** A cancelled scan opens nothing (the scanned VIN opening the car is DealerJobsTest's). */
	@Test
	public void cancelledScanOpensNothing() {
		Activity a = Robolectric.setupActivity(VinEntrySelectionActivity.class);
		new ZXingIntegrator(a).initiateScan();
		ShadowActivity sa = Shadows.shadowOf(a);
		Intent scan = sa.getNextStartedActivityForResult().intent;
		// A RESULT_CANCELED result with no data is sent back to the activity for the scan request
		// it started.
		sa.receiveResult(scan, Activity.RESULT_CANCELED, null);
		assertNull(sa.getNextStartedActivityForResult());
	}
}
