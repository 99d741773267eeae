package com.minoza.app;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minoza.app.controls.ScreenText;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.net.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9-J11: the current vehicle in My Garage, its trade-in details, and comparing cars with it. */
@RunWith(RobolectricTestRunner.class)
public class GarageJobsTest {

	/** Garage, the trigger row, then year, make, model and trim, one CarSelector screen each; the trim goes back up the chain. */
	static void chooseCurrentVehicle(GarageActivity garage, String... picks) throws Exception {
		// The trigger row shows only while no current vehicle is stored; after a delete it shows
		// again.
		Jobs.click(Jobs.find(garage, garage.getString(R.string.label_garage_current_vehicle_trigger)));
		List<Activity> levels = new ArrayList<Activity>();
		levels.add(garage);
		for (String pick : picks) {
			// Each pick opens the next CarSelector from the screen before it.
			Activity level = Jobs.follow(levels.get(levels.size() - 1));
			Jobs.click(Jobs.find(level, pick));
			levels.add(level);
		}
		// Results go back from the deepest screen up to the garage, each to its starter, so the
		// trim's choice travels up the chain in order.
		for (int i = levels.size() - 1; i > 0; i--)
			Jobs.back(levels.get(i - 1), levels.get(i));
	}

	@Test
	public void j9_chooseViewAndDeleteCurrentVehicle() throws Exception {
		Jobs.settle();
		GarageActivity garage = Jobs.launch(GarageActivity.class);
		chooseCurrentVehicle(garage, "2014", "Ford", "Focus", "SE 4dr Sedan");
		assertTrue(ScreenText.of(garage).containsAll(List.of("2014 Ford", "Focus")));
		// stored with no VIN yet, its later fields still come back
		AppPreferences prefs = new AppPreferences(garage);
		ModelCurrentVehicle chosen = prefs.getCurrentVehicle();
		// A later field is set and saved, to check that it survives the round trip.
		chosen.setMiles(42000);
		prefs.setCurrentVehicle(chosen);
		assertEquals(42000, prefs.getCurrentVehicle().getMiles());

		Jobs.click(Jobs.find(garage, "2014 Ford"));
		Activity view = Jobs.follow(garage);
		assertTrue(ScreenText.of(view).containsAll(List.of("Ford", "2014 Focus", "SE 4dr Sedan")));
		assertNotNull(((CurrentVehicleViewActivity) view).mStyleHeader.mImage.getDrawable()); // the downloaded style image

		Jobs.find(garage, "2014 Ford").performLongClick();
		// Item 0 of the long-press menu deletes the vehicle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Jobs.settle();
		assertNotNull(Jobs.find(garage, garage.getString(R.string.label_garage_current_vehicle_trigger)));
		// The stored vehicle is gone, not only the row.
		assertNull(new AppPreferences(garage).getCurrentVehicle());
	}

	/** A finger's tap at x on the view: the tree rows read where it lifted. */
	static void tap(View v, float x) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down and up at the same x and time, 5 px from the top, make one tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
		Jobs.settle();
	}

	@Test
	public void j10_tradeInDetailsKept() throws Exception {
		Jobs.settle();
		GarageActivity garage = Jobs.launch(GarageActivity.class);
		chooseCurrentVehicle(garage, "2014", "Ford", "Focus", "SE 4dr Sedan");
		Jobs.click(Jobs.find(garage, "2014 Ford"));
		Activity vehicle = Jobs.follow(garage);
		String tradeInRow = vehicle.getString(R.string.style_label_details_trade_in);

		Jobs.click(Jobs.find(vehicle, tradeInRow));
		ActivityController<TradeInViewActivity> tradeIn = Robolectric.buildActivity(TradeInViewActivity.class,
				Jobs.nextStarted(vehicle)).setup();
		TradeInViewActivity form = tradeIn.get();
		// The final check expects item 1 of Condition to be the good choice and item 2 of
		// Ownership the lease choice.
		form.mVin.setText("1HGCM82633A004352");
		form.mMiles.setText("42000");
		form.mCondition.getControl().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		form.mOwnership.getControl().performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Back, in Android's order: the form pauses (and saves), the vehicle screen gets the result, then the form stops
		form.onBackPressed();
		// Pausing between the back press and the result is where the form saves its fields.
		tradeIn.pause();
		Jobs.back(vehicle, form);
		// Stopped and destroyed only after the vehicle screen has the result, in Android's order.
		tradeIn.stop().destroy();
		// a tap on the row's switch, at its right end, stores the vehicle with the trade-in on
		View row = Jobs.find(vehicle, tradeInRow);
		// 5 px from the right end lands on the switch.
		tap(row, row.getWidth() - 5);
		assertTrue(new AppPreferences(vehicle).getCurrentVehicle().getUseTradeIn());

		// 5 px from the left end opens the trade-in screen, which shows the saved fields.
		tap(row, 5);
		List<String> shown = ScreenText.of(Jobs.follow(vehicle));
		assertTrue(shown.toString(), shown.containsAll(List.of("1HGCM82633A004352", "42000",
				vehicle.getString(R.string.label_trade_condition_good), vehicle.getString(R.string.label_trade_ownership_lease))));
	}

	@Test
	public void j11_compareWithCurrentVehicle() throws Exception {
		Jobs.settle();
		Activity browse = Jobs.launch(BrowseDivisionActivity.class); // its first start syncs the makes and models
		Jobs.click(Jobs.find(browse, "Honda"));
		browse = Jobs.follow(browse);
		Jobs.click(Jobs.find(browse, "Civic")); // the newest first: 2015
		browse = Jobs.follow(browse);
		Jobs.click(Jobs.find(browse, "Honda Civic")); // its first trim
		Activity style = Jobs.follow(browse);
		String compare = style.getString(R.string.style_label_my_garage_compare);
		Jobs.click(Jobs.find(style, compare));
		// Compare with no current vehicle gives an alert, not a screen.
		assertEquals(style.getString(R.string.alert_no_current_vehicle), Jobs.alertText());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Saved to the garage, so it shows later as its own "2015 Honda" row.
		Jobs.click(Jobs.find(style, style.getString(R.string.style_label_my_garage_add)));

		GarageActivity garage = Jobs.launch(GarageActivity.class);
		chooseCurrentVehicle(garage, "2014", "Ford", "Focus", "SE 4dr Sedan");

		// advantages: the saved Civic's screen, compare with my current vehicle
		Jobs.click(Jobs.find(garage, "2015 Honda"));
		style = Jobs.follow(garage);
		Jobs.click(Jobs.find(style, compare));
		Activity advantages = Jobs.follow(style);
		Jobs.until(() -> ScreenText.of(advantages).contains("Less power: 143 hp vs 160 hp"));
		List<String> shown = ScreenText.of(advantages);
		assertTrue(shown.toString(), shown.containsAll(List.of("2015 Honda", "2014 Ford", "Advantages", "Disadvantages",
				"Better city fuel economy: 30 MPG vs 27 MPG", "Less power: 143 hp vs 160 hp")));

		// feature by feature: Garage, Compare, tick both; the Civic's picture is let download first (the screen needs it cached)
		shadowOf(garage).clickMenuItem(7);
		Jobs.click(Jobs.find(garage, "2014 Ford"));
		Jobs.click(Jobs.find(garage, "2015 Honda"));
		ImageCache cache = new ImageCache(garage);
		// The features screen needs the Civic's picture cached, so the test waits for it first.
		Jobs.until(() -> cache.getImageAsBitmap("https://s3.amazonaws.com/gc_media/Imagesv2_US_EN/HON_CIV_2015.jpg", false) != null);
		Jobs.click(Jobs.find(garage, garage.getString(R.string.button_feature_by_feature)));
		Activity features = Jobs.follow(garage);
		// The Civic's 13.2 gal comes in on the app's threads, so it is awaited.
		Jobs.until(() -> ScreenText.of(features).contains("13.2 gal"));
		shown = ScreenText.of(features);
		assertTrue(shown.toString(), shown.containsAll(List.of("2014 Ford Focus", "2015 Honda Civic", "SE 4dr Sedan", "$18,960",
				"12.4 gal", "13.2 gal")));

		// a later sync no longer lists the Civic's model: the saved trim stays and the screen still opens
		new MainDbInterface(garage).mTblModel.delete(27021);
		Jobs.click(Jobs.find(garage, garage.getString(R.string.button_feature_by_feature)));
		// The trim shows (LX 4dr Sedan) even though its model is no longer listed.
		shown = ScreenText.of(Jobs.follow(garage));
		assertTrue(shown.toString(), shown.containsAll(List.of("2014 Ford Focus", "LX 4dr Sedan", "13.2 gal")));
	}
}
