package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.minoza.app.controls.ScreenText;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelUsedCar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static com.minoza.app.Jobs.click;
import static com.minoza.app.Jobs.find;
import static com.minoza.app.Jobs.follow;
import static com.minoza.app.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18-J20: used-car search with filters, sort and paging; a used car's page; a recent search re-run. */
@RunWith(RobolectricTestRunner.class)
public class UsedCarJobsTest {

	/**
	 * A successful sign-in finishes the sign-in screen; every job below starts signed in as this
	 * account.
	 */
	@Before
	public void signIn() throws Exception {
		assertTrue(Jobs.signIn("jane@example.com", "secret1").isFinishing());
	}

	/** Opens the selector the screen started, taps item and hands the choice back. */
	static void pick(Activity screen, String item) throws Exception {
		Activity selector = follow(screen);
		click(find(selector, item));
		Jobs.back(screen, selector);
	}

	/**
	 * Taps the cell on screen, then picks item in the selector that the tap opened.
	 */
	static void choose(Activity screen, String cell, String item) throws Exception {
		click(find(screen, cell));
		pick(screen, item);
	}

	/** The texts of the result rows, once the list holds rows cars (plus a "load more" row if more wait). */
	static String rows(UsedCarsBrowseActivity list, int rows) throws Exception {
		until(() -> list.mListView.getAdapter().getCount() == rows);
		return ScreenText.join(list);
	}

	/** Taps the row at position; returns the row's view. */
	static View tapRow(ListView list, int position) throws Exception {
		// A fresh row view (no view to recycle); the click passes position as the row id too.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		Jobs.settle();
		return row;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths for the car page's header
	public void j18_searchWithEveryFilter() throws Exception {
		BrowseDivisionActivity main = Jobs.launch(BrowseDivisionActivity.class); // its first sync brings the makes
		until(() -> ScreenText.join(main).contains("Ford"));
		// The makes must already be in the database (see above), or the make selector would have
		// no "Ford".
		UsedCarsFilterActivity filter = Jobs.launch(UsedCarsFilterActivity.class);
		choose(filter, "All makes", "Ford");
		choose(filter, "All models", "Focus");
		choose(filter, "Max price", "$15,000");
		choose(filter, "Years", "2014");
		// The Years cell opens a second selector for the end year: 2014 then 2015 gives "2014 -
		// 2015" below.
		pick(filter, "2015");
		click(find(filter, "Location"));
		Activity location = follow(filter);
		click(find(location, "Near me"));
		// The ZIP entered after "Near me" decides the location: the field gets "ZIP 90210" and the
		// Location cell shows "90210".
		click(find(location, "ZIP"));
		Activity zip = follow(location);
		((EnterZipActivity) zip).mZip.setText("ZIP 90210");
		click(find(zip, "Done"));
		Jobs.back(location, zip);
		choose(location, "Radius", "50 miles");
		Jobs.back(filter, location);
		assertEquals("90210", ((UsedCarsFilterActivity.DefaultCell) find(filter, "Location")).mRightLabel);
		assertEquals("2014 - 2015", ((UsedCarsFilterActivity.DefaultCell) find(filter, "Years")).mRightLabel);

		click(find(filter, "Search"));
		UsedCarsBrowseActivity list = (UsedCarsBrowseActivity) follow(filter);
		// Two rows, both cars: no "load more" row, because nothing further matches.
		String shown = rows(list, 2);
		// the Focus cars under $15,000 within 50 miles of 90210 (not the one in San Diego)
		assertTrue(shown, shown.matches("(?s).*2014 Ford Focus.*38500 miles.*2014 Ford Focus.*31200 miles.*"));

		// Row 1 is the second car, the one with 31,200 miles.
		tapRow(list.mListView, 1);
		UsedCarViewActivity.StyleHeader header = ((UsedCarViewActivity) follow(list)).mStyleHeader;
		// "Focus Titanium 4dr Hatchback" is measured in the room beside the photo
		assertTrue(header.mModelAndTrim.getMeasuredWidth() <= header.getWidth() - header.mImage.getMeasuredWidth());
	}

	@Test
	public void j18_sortAndLoadMore() throws Exception {
		UsedCarsFilterActivity filter = Jobs.launch(UsedCarsFilterActivity.class);
		click(find(filter, "Search"));
		UsedCarsBrowseActivity list = (UsedCarsBrowseActivity) follow(filter);
		// Seven rows are six cars and "load more", so a page holds six cars; a second page makes
		// 12 cars and 13 rows.
		rows(list, 7);
		assertEquals("Load more cars…", ((TextView) tapRow(list.mListView, 6)).getText().toString());
		rows(list, 13); // 12 cars and "load more" again

		click(find(list, "Sort"));
		Activity sort = follow(list);
		click(find(sort, "High to low"));
		click(find(sort, "Done"));
		// the sorted page arrives while the UI thread is busy (no idle): the list and its adapter still agree
		shadowOf(list).receiveResult(sort.getIntent(), shadowOf(sort).getResultCode(), shadowOf(sort).getResultIntent());
		// Waits up to 2 s (40 × 50 ms) without running main-looper tasks, so a new adapter count
		// the list has not yet been told of would fail the next check.
		for (int i = 0; i < 40 && list.mListView.getAdapter().getCount() == 0; i++)
			Thread.sleep(50);
		assertEquals(list.mListView.getCount(), list.mListView.getAdapter().getCount());
		// Runs pending main-looper tasks one at a time, sleeping only while the looper is idle, so
		// the tap below comes as soon as there are 7 rows.
		for (int i = 0; i < 200 && list.mListView.getAdapter().getCount() < 7; i++) // task by task until "load more" shows
			if (shadowOf(Looper.getMainLooper()).isIdle())
				Thread.sleep(50);
			else
				shadowOf(Looper.getMainLooper()).runOneTask();
		tapRow(list.mListView, 6); // at once: the next page of the new order, not the old order's buffered one
		rows(list, 13);
		// Index 6 is the first car of the second page in high-to-low order.
		assertEquals("2014 RAV4", list.mUsedCars.get(6).getYear() + " " + list.mUsedCars.get(6).getModel());
		until(() -> ScreenText.join(list).matches("(?s).*2015 Toyota RAV4.*2015 Ford Escape.*2015 Honda CR-V.*"));
	}

	@Test
	public void j19_usedCarPage() throws Exception {
		UsedCarsFilterActivity filter = Jobs.launch(UsedCarsFilterActivity.class);
		click(find(filter, "Search"));
		UsedCarsBrowseActivity list = (UsedCarsBrowseActivity) follow(filter);
		// Six cars and "load more".
		rows(list, 7);
		assertFalse(BrowseJobsTest.caches(ModelUsedCar.class).containsKey(list)); // its pictures' cache holds no screen
		tapRow(list.mListView, 0);
		Activity car = follow(list);
		String shown = ScreenText.join(car);
		// the cheapest car first: the 2014 Hyundai Elantra at $10,900
		assertTrue(shown, shown.contains("2014 Hyundai") && shown.contains("Elantra SE Sedan") && shown.contains("Stock #: U1015"));
		assertEquals("$10,900", ((UsedCarViewActivity.DetailsCell) find(car, "Dealer's internet price")).mDetailsLabel);
		assertEquals("39,800", ((UsedCarViewActivity.DetailsCell) find(car, "Miles")).mDetailsLabel);

		click(find(car, "Photo gallery"));
		UsedCarGalleryViewActivity gallery = (UsedCarGalleryViewActivity) follow(car);
		UsedCarGalleryViewActivity.GalleryButton thumb = (UsedCarGalleryViewActivity.GalleryButton) ((android.view.ViewGroup) gallery.mParent.getChildAt(0)).getChildAt(0);
		// The thumbnail is tapped only once its picture has loaded.
		until(() -> !thumb.mNoImage);
		click(thumb);
		Intent full = Jobs.nextStarted(gallery);
		assertEquals(UsedCarGalleryActivity.class.getName(), full.getComponent().getClassName());

		// saved to the garage, opened from there, removed, then the screen is recreated (a rotation)
		click(find(car, "Add to my garage"));
		GarageActivity garage = Jobs.launch(GarageActivity.class);
		click(find(garage, "2014 Hyundai"));
		// setup() runs the screen through resume, so recreate() below can rebuild it.
		ActivityController<UsedCarViewActivity> saved = Robolectric.buildActivity(UsedCarViewActivity.class, Jobs.nextStarted(garage)).setup();
		click(find(saved.get(), "Remove from my garage"));
		saved.recreate();
		shown = ScreenText.join(saved.get());
		// After recreation the screen still shows the car, with the garage state that the removal
		// left.
		assertTrue(shown, shown.contains("2014 Hyundai") && shown.contains("Add to my garage"));

		// compared with my current vehicle after a sync that no longer lists Hyundai: both comparisons still open
		GarageJobsTest.chooseCurrentVehicle(garage, "2014", "Ford", "Focus", "SE 4dr Sedan");
		new MainDbInterface(car).mTblDivision.delete(17);
		click(find(car, "Compare with my current vehicle"));
		shown = ScreenText.join(follow(car));
		assertTrue(shown, shown.contains("2014 Ford"));
		click(find(saved.get(), "Add to my garage"));
		shadowOf(garage).clickMenuItem(7);
		click(find(garage, "2014 Ford"));
		click(find(garage, "2014 Hyundai"));
		click(find(garage, "Feature by feature"));
		shown = ScreenText.join(follow(garage));
		assertTrue(shown, shown.contains("2014 Ford Focus"));
	}

	@Test
	public void j20_recentSearchRerun() throws Exception {
		UsedCarsFilterActivity filter = Jobs.launch(UsedCarsFilterActivity.class);
		choose(filter, "Max price", "$15,000");
		click(find(filter, "Search"));
		String first = rows((UsedCarsBrowseActivity) follow(filter), 7);

		click(find(filter, "Recent"));
		RecentSearchesActivity recent = (RecentSearchesActivity) follow(filter);
		String shown = ScreenText.join(recent);
		assertTrue(shown, shown.contains("Max price: $15,000"));
		tapRow(recent.mListView, 0);
		// Only one search has been run, so row 0 is that search, and re-running it must show
		// exactly the same rows.
		assertEquals(first, rows((UsedCarsBrowseActivity) follow(recent), 7));

		click(find(recent, "Clear"));
		// After Clear, the list is replaced by its empty text.
		assertTrue(ScreenText.join(recent).contains("No recent searches"));
	}
}
