package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.minoza.app.controls.ScreenText;
import com.minoza.app.model.ModelModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5-J8: browse the catalog to a trim, its detail screens, options and the garage (stand-in server catalog). */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

	static View find(Activity activity, String text) {
		View v = Jobs.find(activity, text);
		// On failure the message lists every text the screen shows.
		assertNotNull(text + " on " + ScreenText.of(activity), v);
		return v;
	}

	/** Taps the control showing text and runs the screen it opened (of class cls) until its downloads are in. */
	static <T extends Activity> T open(Activity from, String text, Class<T> cls) throws Exception {
		Jobs.click(find(from, text));
		// The cast throws when a different screen was opened.
		return cls.cast(Jobs.follow(from));
	}

	static String text(Activity activity) {
		return ScreenText.join(activity);
	}

	/**
	 * A trim's screen as BrowseStyleActivity opens it (2015 Ford Focus SE 4dr Sedan), after the sync and the trim download
	 * that browsing to it makes (J5 walks that path).
	 */
	static StyleViewActivity openFocusSE() throws Exception {
		// Waits for the bind first: getNetService is only used once the service is connected.
		Jobs.settle();
		MinoZa.getNetService().syncDatabase();
		// The trims of 27001 must be stored before the screen for 270011 reads them.
		MinoZa.getNetService().downloadStyles(27001);
		Jobs.settle();
		StyleViewActivity style = Robolectric.buildActivity(StyleViewActivity.class, new Intent().putExtra("styleId", 270011L))
				.setup().get();
		Jobs.settle();
		return style;
	}

	/** A model class's static image caches, by the Context they were made for. */
	static Map<?, ?> caches(Class<?> model) throws Exception {
		// The model class must declare a static field named caches itself; an inherited one is not
		// found.
		Field caches = model.getDeclaredField("caches");
		caches.setAccessible(true);
		return (Map<?, ?>) caches.get(null);
	}

	/** The launcher as a user opens it: the sync that MinoZa starts once NetService is bound fills its make list. */
	@Test
	public void syncFillsMakesAndBrowseReachesTrim() throws Exception {
		Jobs.settle();
		BrowseDivisionActivity makes = Robolectric.buildActivity(BrowseDivisionActivity.class).setup().get();
		Jobs.settle();
		assertTrue(ScreenText.of(makes).containsAll(Arrays.asList("Chevrolet", "Ford", "Honda", "Hyundai", "Toyota")));
		// Takes the welcome intent off the queue, so follow reads the screen that the tap opens.
		Jobs.nextStarted(makes); // the sign-in prompt (no user yet), not part of this job
		BrowseModelActivity models = open(makes, "Ford", BrowseModelActivity.class);
		assertTrue(text(models), ScreenText.of(models).containsAll(Arrays.asList("2015", "2014", "Focus", "Escape")));
		// The icon cache must not hold the activity as a key.
		assertFalse(caches(ModelModel.class).containsKey(models)); // its icons' cache holds no screen
		BrowseStyleActivity trims = open(models, "Focus", BrowseStyleActivity.class); // the newest year comes first
		assertTrue(text(trims), ScreenText.of(trims).containsAll(Arrays.asList("Front Wheel Drive", "Ford Focus",
				"SE 4dr Sedan", "$19,335", "Titanium 4dr Hatchback", "$24,200")));
		StyleViewActivity style = open(trims, "Ford Focus", StyleViewActivity.class); // the cheapest trim comes first
		assertTrue(text(style), ScreenText.of(style).containsAll(Arrays.asList("Ford", "2015 Focus", "SE 4dr Sedan")));
		// The total is $825 above the $19,335 listed for this trim.
		assertEquals("$20,160", style.mCellTotal.mPrice);
	}

	@Test
	public void trimDetailScreensShowServerData() throws Exception {
		StyleViewActivity style = openFocusSE();
		String summary = text(open(style, "Summary", StyleSummaryViewActivity.class));
		assertTrue(summary, summary.contains("Compact Cars") && summary.contains("A well-equipped compact that is fun to drive."));
		String description = text(open(style, "Description", StyleDescriptionViewActivity.class));
		assertTrue(description, description.contains("sedan or a hatchback with a 2.0-liter"));
		String features = text(open(style, "Standard features", StyleStandardViewActivity.class));
		assertTrue(features, features.contains("SYNC voice-activated communications") && features.contains("Air conditioning"));
		String warranty = text(open(style, "Warranty", StyleWarrantyViewActivity.class));
		assertTrue(warranty, warranty.contains("Basic Miles/km\n36,000"));
		String reviews = text(open(style, "Consumer reviews", StyleReviewActivity.class));
		assertTrue(reviews, reviews.contains("Great handling and good mileage.") && reviews.contains("1 review"));

		StyleColorActivity colors = open(style, "Colors", StyleColorActivity.class);
		String first = colors.mColorName.getText().toString();
		// The last swatch must show a different color name from the first.
		Jobs.click(colors.mColorSelector.getChildAt(colors.mColorSelector.getChildCount() - 1));
		String picked = colors.mColorName.getText().toString();
		assertNotEquals(first, picked);
		assertTrue(first + " " + picked, Arrays.asList("Oxford White", "Ruby Red", "Blue Candy").containsAll(Arrays.asList(first, picked)));
		// The thumbnail loads in the background.
		Jobs.until(() -> colors.mColorThumbnail.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void galleryThumbnailOpensFullImage() throws Exception {
		StyleGalleryViewActivity gallery = open(openFocusSE(), "Photo gallery", StyleGalleryViewActivity.class);
		ViewGroup row = (ViewGroup) gallery.mParent.getChildAt(0);
		StyleGalleryViewActivity.GalleryButton thumb = (StyleGalleryViewActivity.GalleryButton) row.getChildAt(0);
		// The tap is made only once the thumbnail has its image.
		Jobs.until(() -> !thumb.mNoImage);
		Jobs.click(thumb);
		GalleryViewActivity full = (GalleryViewActivity) Jobs.follow(gallery);
		String url = full.mGalleryItems.get(full.mGallery.getSelectedItemPosition()).getFullUrl();
		Jobs.until(() -> full.mCache.getImage(url, false) != null);
	}

	@Test
	public void view360LoadsAll36FramesAndDragTurns() throws Exception {
		Style360InteractiveActivity view = open(openFocusSE(), "360° view", Style360InteractiveActivity.class);
		// Waits for 18 frames first, then for display to be enabled, and then expects all 36.
		Jobs.until(() -> view.mImages != null && view.mImages.size() >= 18); // the frames come one after another
		Jobs.until(() -> view.mDisplayEnabled);
		assertEquals(36, view.mImages.size());
		long t = SystemClock.uptimeMillis();
		view.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		// Dragging right by 2 * MIN_SWIPE starts the turn; steps are counted from this point.
		view.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + 2 * view.MIN_SWIPE, 50, 0));
		// Back left by 3 * SWIPE_PRECISION turns 3 frames: the index goes from 0 to 3.
		view.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + 2 * view.MIN_SWIPE - 3 * view.SWIPE_PRECISION, 50, 0));
		assertEquals(3, view.mImageIndex);
		assertNotNull(view.mImageView.getDrawable());
		// a wide swipe the other way, 37 steps from where the turn began: more than one full set of frames
		view.mImageView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100 + 2 * view.MIN_SWIPE + 37 * view.SWIPE_PRECISION, 50, 0));
		// The index wraps modulo 36: 37 steps the other way give (0 - 37) mod 36 = 35.
		assertEquals(35, view.mImageIndex);
	}

	/** Opened once, as UsedCarViewActivity opens it; the 2014 Escape Titanium's combined figure is N/A on the server. */
	@Test
	public void fuelEconomyShowsCityHighwayAndTheirMean() throws Exception {
		Jobs.settle();
		// 260022 is the trim whose combined figure is N/A, so the combined value comes from city
		// and highway.
		FuelEconomyActivity fuel = Robolectric.buildActivity(FuelEconomyActivity.class, new Intent().putExtra("styleId", 260022L))
				.setup().get();
		Jobs.settle();
		assertEquals("21 MPG", fuel.mCitySpecs.getText().toString());
		assertEquals("28 MPG", fuel.mHighwaySpecs.getText().toString());
		// Mean of city and highway, rounded down: (21 + 28) / 2 = 24.5, shown as 24.
		assertEquals("24 MPG", fuel.mCombinedSpecs.getText().toString());
		// Either no progress dialog was made or it was dismissed once the data came in.
		assertTrue(fuel.mProgress == null || !fuel.mProgress.isShowing());
	}

	@Test
	public void optionsChangeTotalAndExclusiveOnesReplaceEachOther() throws Exception {
		StyleViewActivity style = openFocusSE();
		OptionSelectorActivity options = open(style, "Options", OptionSelectorActivity.class);
		Jobs.click(find(options, "Metallic silver paint"));
		Jobs.click(find(options, "Premium red tinted clearcoat"));
		Jobs.click(find(options, "Cold weather package"));
		// Going back returns to the trim screen, which then shows the new option prices.
		Jobs.back(style, options);
		assertEquals("$1,045", style.mCellOptions.mPrice); // the red paint replaced the silver one: 595 + 450
		// 20,160 + 1,045 = 21,205.
		assertEquals("$21,205", style.mCellTotal.mPrice);
	}

	@Test
	public void trimAddedToGarageShowsThere() throws Exception {
		StyleViewActivity style = openFocusSE();
		Jobs.click(find(style, "Add to my garage"));
		assertNotNull(find(style, "Remove from my garage"));
		BrowseDivisionActivity makes = Robolectric.buildActivity(BrowseDivisionActivity.class).setup().get();
		// Takes the sign-in prompt off the queue, so follow gets the garage that menu item 2
		// opens.
		Jobs.nextStarted(makes); // the sign-in prompt
		shadowOf(makes).clickMenuItem(2);
		GarageActivity garage = (GarageActivity) Jobs.follow(makes);
		assertTrue(text(garage), ScreenText.of(garage).containsAll(Arrays.asList("Saved cars", "2015 Ford", "Focus")));
		Jobs.click(find(garage, "2015 Ford"));
		// The garage row opens the same trim that was added.
		assertEquals(270011L, Jobs.nextStarted(garage).getLongExtra("styleId", 0));
	}
}
