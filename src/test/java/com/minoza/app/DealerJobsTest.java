/*
 * Walks the dealer screens end to end under Robolectric: locating a dealer, booking an
 * appointment, the Price screen, VIN entry by keypad or scan, incentives and accepting a price.
 * Helpers put a simulated location fix on the device, pick a make and model on picker screens, and
 * check what a screen shows, its map pin and the events the test server has recorded. Each test
 * moves from screen to screen by following the intent the last screen started and handing results
 * back with Jobs.back. State shared between screens is the signed-in user and the static
 * MinoZa.sNetService.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minoza.app.controls.ScreenText;
import com.minoza.app.net.INetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.minoza.app.Jobs.click;
import static com.minoza.app.Jobs.find;
import static com.minoza.app.Jobs.follow;
import static com.minoza.app.Jobs.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12-J17 and issue 9: find a dealer, book an appointment, price at the nearest dealer, enter a VIN, incentives, accept. */
@RunWith(RobolectricTestRunner.class)
public class DealerJobsTest {

	/** 2014 Focus SE at Westbrook Ford (201): MSRP 19,785, market 19,150, our price 18,650; ZIP 90210 gets $1,000 cash or $500 bonus with an offer. */
	static final String FOCUS = "1FADP3F27EL100001";

	/** Puts the device at lat/lon for the screen's location service (gps and network fixes). */
	static void placeDevice(Activity screen, double lat, double lon) {
		// Both providers get the same fix, so the screen finds a position whichever provider it
		// asks for; the time is set to now so each fix carries a current timestamp.
		LocationManager lm = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			Location loc = new Location(provider);
			loc.setLatitude(lat);
			loc.setLongitude(lon);
			loc.setTime(System.currentTimeMillis());
			shadowOf(lm).simulateLocation(loc);
		}
	}

	/**
	 * The tests read this map's markers list and cameraTarget fields directly.
	 */
	static GoogleMap map(Activity screen) {
		return ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	/**
	 * Each text must be a substring of the screen's joined text; a failure message prints the
	 * whole text.
	 */
	static void assertShows(Activity screen, String... texts) {
		String shown = ScreenText.join(screen);
		for (String text : texts)
			assertTrue(text + " not in:\n" + shown, shown.contains(text));
	}

	/**
	 * The events are copied into a new list before streaming, so the stream reads a snapshot. The
	 * trailing comma after the number keeps, for example, ev 2 from matching an event with
	 * "ev":24.
	 */
	static void assertEventPosted(int ev, String text) throws Exception {
		until(() -> new ArrayList<String>(TestMinoZa.sServer.getEvents()).stream()
				.anyMatch(e -> e.contains("\"ev\":" + ev + ",") && e.contains(text)));
	}

	/**
	 * Checks the started screen's class and its "vin" extra together.
	 */
	static void assertOpened(Class<?> screen, String vin, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(vin, started.getStringExtra("vin"));
	}

	/** Locate with make Ford and model Focus chosen on the selection screens, for a signed-in jane (ZIP 90210). */
	static LocateActivity locateFord() throws Exception {
		// Signing in first gives the user a home ZIP, which the home search and prices depend on.
		Jobs.signIn("jane@example.com", "secret1");
		LocateActivity locate = Robolectric.buildActivity(LocateActivity.class).setup().get();
		// For each prompt: tap it, open the picker it started, wait until the picker's list shows
		// the choice, pick it, and hand the picker's result back to the locate screen.
		for (String[] choice : new String[][] { { "Choose a make", "Ford" }, { "Choose a model", "Focus" } }) {
			click(find(locate, choice[0]));
			Activity picker = follow(locate);
			until(() -> find(picker, choice[1]) != null);
			click(find(picker, choice[1]));
			Jobs.back(locate, picker);
		}
		return locate;
	}

	/** The dealer page the screen opened: the dealer's name and its one pin on the map. */
	static DealerViewActivity dealerPage(Activity from, String name, double lat, double lon) throws Exception {
		DealerViewActivity page = (DealerViewActivity) follow(from);
		assertShows(page, name);
		// Exactly one pin is expected, carrying the dealer's name as its title and its position to
		// within 1e-6 degrees.
		assertEquals(1, map(page).markers.size());
		MarkerOptions pin = map(page).markers.get(0);
		assertEquals(name, pin.title);
		assertEquals(lat, pin.position.latitude, 1e-6);
		assertEquals(lon, pin.position.longitude, 1e-6);
		return page;
	}

	@Test
	public void j12_findDealerNearMeAndByHomeZip() throws Exception {
		LocateActivity locate = locateFord();
		// The device fix is about 0.0005 degrees latitude and 0.001 degrees longitude from the pin
		// the next line expects.
		placeDevice(locate, 34.0175, -118.4890); // by Ocean Ford, 10 km from Westbrook Ford
		click(find(locate, "Near my current location"));
		dealerPage(locate, "Ocean Ford", 34.0170, -118.4900);
		// This search uses the signed-in user's home ZIP, not the device fix, so a different
		// dealer's page opens.
		click(find(locate, "Near my home"));
		dealerPage(locate, "Westbrook Ford", 34.0668, -118.3900);
	}

	@Test
	public void j13_requestAnAppointment() throws Exception {
		LocateActivity locate = locateFord();
		click(find(locate, "Near my home"));
		DealerViewActivity page = dealerPage(locate, "Westbrook Ford", 34.0668, -118.3900);
		// The tap goes to the row that holds the label, not to the label itself.
		click((View) find(page, "Make an appointment").getParent());
		AppointmentViewActivity appointment = (AppointmentViewActivity) follow(page);
		assertShows(appointment, "9am", "8pm");
		// DatePicker months count from zero, so 4 is the fifth month.
		appointment.mDate.updateDate(2030, 4, 20);
		appointment.mTime.setHour(10);
		click(find(appointment, "Request appointment"));
		INetService service = MinoZa.getNetService();
		// With no service the confirmed request fails; the looper is idled so the failure alert
		// shows before the service is put back for the later steps.
		MinoZa.sNetService = null; // the request cannot be sent: the user is told, not thanked
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MinoZa.sNetService = service;
		assertEquals(appointment.getString(R.string.alert_signup_failed), Jobs.alertText());
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		click(find(appointment, "Request appointment"));
		// The second attempt, with the service back, first asks for confirmation naming the
		// dealer.
		assertTrue(Jobs.alertText(), Jobs.alertText().startsWith("Request an appointment with Westbrook Ford on "));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(appointment.getString(R.string.text_thank_for_appointment), Jobs.alertText());
		assertEventPosted(24, "|201\"");
		// The negative button on the thank-you alert closes the appointment screen.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(appointment.isFinishing());
	}

	/** The Price screen with the device at lat/lon, once the dealer near it shows. */
	static PriceActivity openPrice(double lat, double lon, String dealer) throws Exception {
		Jobs.settle();
		// The screen is only created here, so the fix can be placed before start and resume, when
		// the screen asks for a location.
		ActivityController<PriceActivity> controller = Robolectric.buildActivity(PriceActivity.class).create();
		placeDevice(controller.get(), lat, lon);
		PriceActivity price = controller.start().postCreate(null).resume().visible().get();
		until(() -> ScreenText.of(price).contains(dealer));
		return price;
	}

	@Test
	public void j14_priceScreenShowsTheNearestDealer() throws Exception {
		PriceActivity price = openPrice(34.0672, -118.3895, "Westbrook Ford");
		// The no-dealer label must be absent once the dealer shows, so only one header is on
		// screen.
		assertFalse(ScreenText.of(price).contains(price.getString(R.string.label_no_dealer_nearby))); // one header only
		// The camera centres on the device's position, not on the dealer's pin.
		assertEquals(34.0672, map(price).cameraTarget.latitude, 1e-6);
		assertEquals(-118.3895, map(price).cameraTarget.longitude, 1e-6);
		click(find(price, "Check in"));
		// With a dealer found, Check in opens the VIN choice screen carrying that dealer's id.
		Intent entry = Jobs.nextStarted(price);
		assertEquals(VinEntrySelectionActivity.class.getName(), entry.getComponent().getClassName());
		assertEquals("201", entry.getStringExtra("dealerId"));
		assertEventPosted(20, "\"201\"");
	}

	/** Types the VIN on the keypad and presses Done. */
	static void type(VinEntryManualActivity keypad, String vin) {
		// Each character is pressed by finding the key labelled with it in the keypad view; the
		// field must then hold the whole VIN before Done.
		for (char key : vin.toCharArray())
			Jobs.find(keypad.mKeyboard, String.valueOf(key)).performClick();
		assertEquals(vin, keypad.mVin.getText().toString());
		Jobs.find(keypad.mKeyboard, "Done").performClick();
	}

	@Test
	public void issue9_checkInWithoutBarcodeOpensTheTypedVin() throws Exception {
		// Here Check in opens the keypad directly, and after Done the Price screen itself opens
		// the car for the typed VIN.
		PriceActivity price = openPrice(34.0172, -118.4895, "Ocean Ford");
		click(find(price, "Check in"));
		VinEntryManualActivity keypad = (VinEntryManualActivity) follow(price);
		type(keypad, FOCUS);
		Jobs.back(price, keypad);
		assertOpened(InventoryCarViewActivity.class, FOCUS, Jobs.nextStarted(price));
	}

	static VinEntrySelectionActivity vinEntry() {
		// The dealer id 201 ties the VIN lookup to the dealer whose prices the car screen shows.
		return Robolectric.buildActivity(VinEntrySelectionActivity.class, new Intent().putExtra("dealerId", "201")).setup().get();
	}

	static void typeVin(VinEntrySelectionActivity entry, String vin) throws Exception {
		click(find(entry, "Enter VIN"));
		VinEntryManualActivity keypad = (VinEntryManualActivity) follow(entry);
		type(keypad, vin);
		Jobs.back(entry, keypad);
	}

	@Test
	public void j15_typedVinOpensTheCarWithItsPrices() throws Exception {
		Jobs.signIn("jane@example.com", "secret1");
		VinEntrySelectionActivity entry = vinEntry();
		// Sixteen characters, one short of a VIN's 17, must raise the invalid-VIN alert.
		typeVin(entry, FOCUS.substring(0, 16));
		assertEquals(entry.getString(R.string.alert_invalid_vin), Jobs.alertText());
		typeVin(entry, FOCUS);
		// Prices with the 1,000 customer cash off: market 19,150 - 1,000 = 18,150, ours 18,650 -
		// 1,000 = 17,650, saving 19,785 - 17,650 = 2,135.
		InventoryCarViewActivity car = (InventoryCarViewActivity) follow(entry);
		// the $1,000 customer cash for ZIP 90210 is taken off by default
		assertShows(car, "2014 Focus", "SE 4dr Sedan", FOCUS, "Westbrook Ford", "MSRP: $19,785",
				"Average market price: $18,150", "Your price: $17,650", "You save: $2,135");
	}

	@Test
	public void j15_unknownVinAlertsOnce() throws Exception {
		InventoryCarViewActivity car = openCar("1FADP3F27EL999999");
		assertEquals(car.getString(R.string.alert_no_car), Jobs.alertText());
		// A second finished download must not raise the no-car alert again: exactly one dialog may
		// be showing.
		MinoZa.getNetService().downloadExperts(); // another download finishes while the alert shows
		Jobs.settle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
	}

	@Test
	public void j15_scannedVinOpensTheCar() throws Exception {
		VinEntrySelectionActivity entry = vinEntry();
		click(find(entry, "Scan VIN"));
		Intent scan = Jobs.nextStarted(entry);
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// a VIN barcode may carry a leading import mark: the last 17 characters are the VIN
		shadowOf(entry).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "I" + FOCUS));
		assertOpened(InventoryCarViewActivity.class, FOCUS, Jobs.nextStarted(entry));
	}

	static InventoryCarViewActivity openCar(String vin) throws Exception {
		Jobs.signIn("jane@example.com", "secret1");
		// The car screen is built after signing in, so its prices use the user's ZIP.
		InventoryCarViewActivity car = Robolectric.buildActivity(InventoryCarViewActivity.class,
				new Intent().putExtra("vin", vin)).setup().get();
		Jobs.settle();
		return car;
	}

	@Test
	public void j16_incentiveChangesThePrice() throws Exception {
		InventoryCarViewActivity car = openCar(FOCUS);
		click(find(car, "Incentives"));
		Activity incentives = follow(car);
		// With the financing offer, the 500 bonus replaces the 1,000 cash: market 19,150 - 500 =
		// 18,650, ours 18,650 - 500 = 18,150, saving 19,785 - 18,150 = 1,635.
		click(find(incentives, "36 months    0.9%"));
		Jobs.back(car, incentives);
		// a financing offer takes off the $500 bonus cash instead of the $1,000 customer cash
		assertShows(car, "MSRP: $19,785", "Average market price: $18,650", "Your price: $18,150", "You save: $1,635",
				"Selected: $500 of $1,000 available");
	}

	@Test
	public void j16_incentiveSurvivesRotation() throws Exception {
		InventoryCarViewActivity car = openCar(FOCUS);
		click(find(car, "Incentives"));
		// The incentives screen is built from its intent rather than through follow, so the test
		// keeps its controller and can recreate it.
		ActivityController<IncentivesActivity> controller = Robolectric.buildActivity(IncentivesActivity.class, Jobs.nextStarted(car)).setup();
		Jobs.settle();
		click(find(controller.get(), "36 months    0.9%"));
		// Recreating the screen stands for a rotation; the offer picked before it must still reach
		// the car screen afterwards.
		IncentivesActivity incentives = controller.recreate().get();
		Jobs.settle();
		Jobs.back(car, incentives);
		assertShows(car, "Your price: $18,150", "Selected: $500 of $1,000 available");
	}

	@Test
	public void j17_acceptThePrice() throws Exception {
		InventoryCarViewActivity car = openCar(FOCUS);
		click(find(car, "Accept this price"));
		AcceptedActivity accepted = (AcceptedActivity) follow(car);
		assertShows(accepted, "Congratulations!", "2014 Focus");
		// Accepting must post event 22 carrying the VIN.
		assertEventPosted(22, FOCUS);
		click(find(accepted, "Finish"));
		Jobs.back(car, accepted);
		assertTrue(car.isFinishing());
		// Finish on the congratulations screen, handed back, closes the car screen with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(car).getResultCode());
	}
}
