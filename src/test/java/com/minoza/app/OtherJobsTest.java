/*
 * Checks the expert menu and its call and mail intents, the live expert list with its photos, the
 * chat page built for the signed-in user, and the help, terms and privacy pages. Web pages are
 * read back from the shadow WebView, either the data it last loaded with a base URL or the URL it
 * last loaded. Screens are opened through the Jobs helpers, which follow the intent a screen
 * started and let its first work finish.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.minoza.app.controls.ScreenText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.minoza.app.Jobs.click;
import static com.minoza.app.Jobs.find;
import static com.minoza.app.Jobs.follow;
import static com.minoza.app.Jobs.nextStarted;
import static com.minoza.app.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J21-J23 and J25: the expert menu and list, the chat page, the help, terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

	static String page(WebView view) {
		// Returns the HTML last passed to loadDataWithBaseURL, not a page loaded by URL.
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void j21_expertMenuCallsAndMails() throws Exception {
		Activity main = Robolectric.buildActivity(BrowseDivisionActivity.class).setup().get();
		// Started intents are read in order, so the welcome screen's intent is dropped before the
		// expert screen's can be followed.
		shadowOf(main).clearNextStartedActivities(); // the welcome screen it opens for a new user
		RoboMenu menu = new RoboMenu(main);
		// The menu is filled by onPrepareOptionsMenu on a RoboMenu and the item is looked up by
		// its title.
		main.onPrepareOptionsMenu(menu);
		MenuItem expert = null;
		for (int i = 0; i < menu.size(); i++)
			if ("Ask an expert".equals(menu.getItem(i).getTitle().toString()))
				expert = menu.getItem(i);
		main.onOptionsItemSelected(expert);
		ExpertSimpleActivity help = (ExpertSimpleActivity) follow(main);
		assertTrue(ScreenText.join(help).contains("Our experts are ready to help."));
		// A width above zero shows the text has been laid out.
		assertTrue(help.mExpertText.getWidth() > 0);
		for (String button : new String[] { "Call", "Email" }) {
			int[] at = new int[2];
			find(help, button).getLocationOnScreen(at);
			// A button's bottom, its top y plus its height, must fit within the display height.
			assertTrue(button + " at " + at[1], at[1] + find(help, button).getHeight() <= help.getResources().getDisplayMetrics().heightPixels);
		}

		click(find(help, "Call"));
		Intent call = nextStarted(help);
		// Action and data are joined into one string, so a single assert checks both.
		assertEquals(Intent.ACTION_DIAL + " tel:5555550100", call.getAction() + " " + call.getData());
		click(find(help, "Email"));
		Intent mail = nextStarted(help);
		assertEquals(Intent.ACTION_SENDTO + " mailto:support@carhelp.example",
				mail.getAction() + " " + mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
	}

	@Test
	public void j22_liveExpertList() throws Exception {
		// the first screen of a new process: the bind has not connected yet (the sandbox keeps the last test's service)
		MinoZa.sNetService = null;
		ExpertActivity experts = Jobs.launch(ExpertActivity.class);
		// The list fills from a background load, so the test waits for the last expected name.
		until(() -> ScreenText.join(experts).contains("James Carter"));
		String shown = ScreenText.join(experts);
		// a group's header view comes after its rows; James Carter has no phone, so no Call button
		assertTrue(shown, shown.matches("(?s).*Maria Lopez.*David Chen.*Available now.*Sarah Miller.*"
				+ "James Carter\nSUVs and family cars\nEmail\nOffline.*"));
		// The first Call button in view-tree order must dial that row's number.
		click(find(experts, "Call"));
		assertEquals("tel:5555550101", nextStarted(experts).getData().toString());
		// All four rows must have downloaded their photos.
		until(() -> photos(experts.getWindow().getDecorView()) == 4);
	}

	/** The expert rows that show their photo. */
	static int photos(View v) {
		// An ImageView counts only when its grandparent is an expert cell and a drawable is set;
		// any other view sums its children's counts.
		if (v instanceof ImageView && v.getParent().getParent() instanceof ExpertActivity.ExpertCell)
			return ((ImageView) v).getDrawable() != null ? 1 : 0;
		int n = 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			n += photos(((ViewGroup) v).getChildAt(i));
		return n;
	}

	@Test
	public void j23_chatCarriesUser() throws Exception {
		assertTrue(Jobs.signIn("jane@example.com", "secret1").isFinishing());
		ChatActivity chat = Jobs.launch(ChatActivity.class);
		// The chat page's WebView is the first child of the content view.
		WebView view = (WebView) ((ViewGroup) chat.findViewById(android.R.id.content)).getChildAt(0);
		File file = new File(chat.getFilesDir(), "live_chat_en.html");
		assertEquals("file://" + file.getAbsolutePath(), shadowOf(view).getLastLoadedUrl());
		String html = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The saved page must carry the signed-in user's name and email as chat parameters.
		assertTrue(html, html.contains("&params=[{\"v\":\"Jane\",\"t\":\"NAME\",\"n\":\"name\"},{\"v\":\"jane@example.com\",\"t\":\"EMAIL\",\"n\":\"email\"}]"));
	}

	@Test
	public void j25_priceHelpAndDisclaimer() throws Exception {
		// The VIN choice screen's mParent is a WebView whose loaded data must hold the help text.
		assertTrue(page(Jobs.launch(VinEntrySelectionActivity.class).mParent).contains("Get a price by VIN"));

		assertTrue(Jobs.signIn("jane@example.com", "secret1").isFinishing());
		Activity car = Robolectric.buildActivity(InventoryCarViewActivity.class,
				new Intent().putExtra("vin", "1FADP3F27EL100001")).setup().get();
		// The Disclaimer row appears only after the car has loaded.
		until(() -> find(car, "Disclaimer") != null);
		click(find(car, "Disclaimer"));
		HtmlInfoActivity terms = (HtmlInfoActivity) follow(car);
		assertTrue(ScreenText.join(terms).contains("Terms of use"));
		assertTrue(page(terms.mParent).contains("By using the MinoZa app you agree to these terms."));
	}

	@Test
	public void j25_signupLinksOpenTermsAndPrivacy() throws Exception {
		Activity signup = Robolectric.buildActivity(SignupSecondActivity.class, new Intent()
				.putExtra("userInfo", "{\"em\":\"links@example.com\",\"password\":\"secret9\"}")).setup().get();
		TextView privacy = (TextView) find(signup, "By tapping Submit you agree to our Terms of Use and Privacy Policy.");
		// The sentence must carry exactly two clickable spans.
		ClickableSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.getText().length(), ClickableSpan.class);
		assertEquals(2, links.length);

		// The first span opens the terms and the second the privacy policy, each as a raw resource
		// id in the "content" extra; a missing extra reads as 0.
		for (int i = 0; i < 2; i++) {
			links[i].onClick(privacy);
			Intent page = nextStarted(signup);
			assertEquals(HtmlInfoActivity.class.getName() + " " + (i == 0 ? R.raw.terms_of_use : R.raw.privacy_policy),
					page.getComponent().getClassName() + " " + page.getIntExtra("content", 0));
		}
	}
}
