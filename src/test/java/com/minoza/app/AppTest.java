/*
 * Checks the app as Android starts it under Robolectric. The launch intent must resolve to
 * BrowseDivisionActivity. Its setup and a settle bind the network service and fill the content
 * provider, and without a confirmed login it forwards to WelcomeActivity. Further tests read row
 * counts back from the provider through a ContentResolver and compare the package's launcher
 * entries with a fixed set of five activities.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.minoza.app.controls.ScreenText;
import com.minoza.app.model.ModelExpert;
import com.minoza.app.provider.DatabaseProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.*;

/** The app as Android starts it: launcher, Application, provider, bound service, login gate, launcher entries. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void startsThroughLauncher() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The application Robolectric creates from the manifest must be MinoZa.
		assertTrue(app instanceof MinoZa);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(BrowseDivisionActivity.class.getName(), launch.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(BrowseDivisionActivity.class, launch).setup().get();
		// Lets the bind and the first sync finish before the service and the provider are read.
		Jobs.settle();
		assertNotNull(MinoZa.getNetService());
		assertEquals(WelcomeActivity.class.getName(), Jobs.nextStarted(main).getComponent().getClassName());
		// Rows under the division path show that the sync stored makes in the provider.
		Cursor makes = app.getContentResolver().query(Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/division"), null, null, null, null);
		assertTrue(makes.getCount() > 0);
		makes.close();

		// With loginConfirmed1 set, a second launch must stay on the browse screen.
		new AppPreferences(app).setBoolean("loginConfirmed1", true);
		Activity again = Robolectric.buildActivity(BrowseDivisionActivity.class, launch).setup().get();
		assertNull(Jobs.nextStarted(again));
	}

	/** The provider tells its callers how many rows a bulk insert and a delete touched (experts, as TableExpert.replace). */
	@Test
	public void providerCountsRows() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Uri experts = Uri.parse("content://" + DatabaseProvider.AUTHORITY + "/expert");
		ContentValues expert = new ModelExpert().getContentValues();
		// The same values are inserted twice, so bulkInsert reports 2; a delete with no selection
		// then removes both, so the table held exactly those two rows.
		assertEquals(2, resolver.bulkInsert(experts, new ContentValues[] { expert, expert }));
		assertEquals(2, resolver.delete(experts, null, null));
	}

	@Test
	public void launcherEntriesOpen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Sets make the comparison independent of order and catch both a missing and an extra
		// launcher entry.
		TreeSet<String> entries = new TreeSet<String>();
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0))
			entries.add(info.activityInfo.name);
		List<Class<? extends Activity>> expected = Arrays.asList(BrowseDivisionActivity.class, ChatActivity.class,
				ExpertActivity.class, FinancingActivity.class, UsedCarsFilterActivity.class);
		TreeSet<String> names = new TreeSet<String>();
		for (Class<? extends Activity> type : expected)
			names.add(type.getName());
		assertEquals(names, entries);

		// Started with a copy of the launcher intent aimed at FinancingActivity, as a launcher
		// entry would start it; after settle its text must include label_no_financing.
		Activity financing = Robolectric.buildActivity(FinancingActivity.class,
				new Intent(main).setClassName(app, FinancingActivity.class.getName())).setup().get();
		Jobs.settle();
		assertTrue(ScreenText.of(financing).contains(app.getString(R.string.label_no_financing)));
	}
}
