/*
 * Lets the user request an appointment with the dealer whose id is stored under "dealerId" in the
 * saved state or the launch extras. onCreate loads that dealer and finishes at once if it is
 * absent. Otherwise it builds a scrolling column with an HoursHeader, a DatePicker and a
 * TimePicker, both pickers set to the current moment. The header's appointment button reads both
 * pickers, asks for confirmation and posts an event through the net service. On success it shows a
 * thank-you dialog that either closes the activity or opens the dialer and then closes it.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDealer;
import com.minoza.app.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;

public class AppointmentViewActivity extends Activity {

	FloatingButtonsLayout mContentView;
	HoursHeader mHoursHeader;
	LinearLayout mParent;
	ModelDealer mDealer;
	ButtonHeader mHeader;
	AppPreferences mPrefs;
	MainDbInterface mDb;

	DatePicker mDate;
	TimePicker mTime;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);

		// Saved state wins over the launch intent, and both carry the id under "dealerId".
		Bundle bundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
		
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_appointment));

		String dealerId = bundle.getString("dealerId");
		
		mDealer = mDb.mTblDealer.get(dealerId);
		if (mDealer == null)
		{
			finish();
		}
		else
		{

			mParent = new LinearLayout(this);
			mParent.setOrientation(LinearLayout.VERTICAL);
			mParent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mParent.setGravity(Gravity.CENTER_HORIZONTAL);
	
			BackgroundDrawable b = new BackgroundDrawable(this, R.drawable.background);
			mParent.setBackgroundDrawable(b);
	
			ScrollView scroller = new ScrollView(this);
			scroller.addView(mParent);
			mContentView = new FloatingButtonsLayout(this, scroller, (Button[])null);
			mContentView.setHeader(mHeader);
			// The same drawable instance backs both the scroller and the inner column.
			scroller.setBackgroundDrawable(b);
			setContentView(mContentView);
			
			scroller.setPadding(0, 0, 0, 0);
			
			// The header is built before mDate and mTime exist. Its button reads them only on a
			// click, by which time both are set.
			mHoursHeader = new HoursHeader(this, mDealer);
			mParent.addView(mHoursHeader);
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			
			mDate = new DatePicker(this);
			// A null listener means date changes trigger no callback; the picker is only read when
			// the button is pressed.
			mDate.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			mParent.addView(mDate);
			
			mTime = new TimePicker(this);
			// The hour is passed as a 0–23 value from HOUR_OF_DAY.
			mTime.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			mTime.setCurrentMinute(cal.get(Calendar.MINUTE));
			mParent.addView(mTime);
		}
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
		// mDealer stays null when onCreate finished early, so nothing is saved in that case.
		if (mDealer != null)
		{
			outState.putString("dealerId", mDealer.getDealerId());
		}
		super.onSaveInstanceState(outState);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * A vertical block listing opening and closing times for each weekday, ending with the button
	 * that starts the appointment request.
	 */
	public class HoursHeader extends LinearLayout
	{
		ModelDealer mDealer;
		
		public HoursHeader(Context ctx, ModelDealer dealer)
		{
			super(ctx);
			
			setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background).setStretch(true));
			setOrientation(VERTICAL);
			setPadding(Utils.scale(10), Utils.scale(5), Utils.scale(10), Utils.scale(5));
			setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			mDealer = dealer;
			
			TextView tv = new TextView(ctx);
			// Sets the title to 1.3 times the default text size. The size is unscaled first
			// because setTextSize takes scaled units.
			tv.setTextSize(Utils.unScaleFloat(tv.getTextSize()) * 1.3f);
			tv.setText(R.string.label_business_hours);
			tv.setTextColor(Color.BLACK);
			tv.setBackgroundColor(Color.TRANSPARENT);
			addView(tv);

			// The array is read as open/close pairs starting with Monday: index 2i opens day i and
			// 2i+1 closes it.
			JSONArray hours = mDealer.getHours();
			
			int[] weekdays =
				{
					R.string.label_monday,
					R.string.label_tuesday,
					R.string.label_wednesday,
					R.string.label_thursday,
					R.string.label_friday,
					R.string.label_saturday,
					R.string.label_sunday,
				};
			
			// Two entries (open, close) per weekday
			while (hours.length() < 14)
				hours.put("");
			
			for (int i = 0; i < 7; i++)
			{
				try
				{
					// For example, i = 2 is Wednesday and reads indices 4 and 5. An exception on
					// one day skips only that day's row.
					addHours(weekdays[i], hours.getString(i * 2), hours.getString(i * 2 + 1));
				}
				catch (Exception e)
				{
				}
			}
			
			Button b = new Button(getContext());
			b.setText(R.string.button_appointment);
			b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Starts from the current moment and overwrites only the fields below, so
					// seconds and milliseconds come from the time of the click.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, mDate.getYear());
					// DatePicker months are zero-based like Calendar, so the value is passed as it
					// is.
					cal.set(Calendar.MONTH, mDate.getMonth());
					cal.set(Calendar.DAY_OF_MONTH, mDate.getDayOfMonth());
					cal.set(Calendar.HOUR_OF_DAY, mTime.getCurrentHour());
					cal.set(Calendar.MINUTE, mTime.getCurrentMinute());
					
					final long date = cal.getTime().getTime();
					// This same text appears in the confirmation message and in the event payload,
					// joined there with the dealer id by "|".
					final String dateTime = Utils.dateToShortStr(date) + " " + Utils.dateToHoursMinutes(date);
					
					String format = getString(R.string.alert_appointment_template);
					AlertDialog.Builder b = new AlertDialog.Builder(AppointmentViewActivity.this);
					// The template takes two arguments: the dealer name first, then the date and
					// time.
					b.setMessage(String.format(format, mDealer.getName(), dateTime));
					b.setNegativeButton(R.string.button_no, null);
					b.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							try
							{
								// A failure to hand the event to the net service shows an error
								// instead of the thank-you dialog.
								MinoZa.getNetService().postEvent(24, dateTime + "|" + mDealer.getDealerId());
							}
							catch (Exception e)
							{
								AlertDialog.Builder b = new AlertDialog.Builder(AppointmentViewActivity.this);
								b.setMessage(R.string.alert_signup_failed);
								b.setPositiveButton(R.string.button_ok, null);
								b.show();
								// Returns before the thank-you dialog, so a failed post leaves the
								// activity open.
								return;
							}
							
							AlertDialog.Builder b = new AlertDialog.Builder(AppointmentViewActivity.this);
							b.setMessage(R.string.text_thank_for_appointment);
							b.setNegativeButton(R.string.button_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									AppointmentViewActivity.this.finish();
								}
							});
							b.setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// ACTION_DIAL only opens the dialer with the number filled in
									// and needs no call permission. The activity closes right
									// after starting it.
									startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "5555550100", null)));
									AppointmentViewActivity.this.finish();
								}
							});
							b.show();
						}
					});
					b.show();
				}
			});

			LinearLayout l = new LinearLayout(getContext());
			l.addView(b);
			l.setGravity(Gravity.CENTER_HORIZONTAL);
			l.setPadding(Utils.scale(20), Utils.scale(5), Utils.scale(20), 0);
			addView(l);
		}

		/**
		 * Adds one row of three labels: the weekday, the open time and the close time. An empty or
		 * null open time shows "unknown" and marks the day closed, leaving the close column blank.
		 * For example, ("", "") gives "unknown" and a blank label, while ("9:00", "") gives "9:00"
		 * and "unknown".
		 */
		void addHours(int weekday, String open, String close)
		{
			LinearLayout l = new LinearLayout(this.getContext());
			l.setOrientation(HORIZONTAL);
			
			TextView tv = getLabel();
			tv.setText(weekday);
			l.addView(tv);
			
			boolean closed = false;
			
			tv = getLabel();
			if (open != null && open.length() > 0)
				tv.setText(open);
			else
			{
				tv.setText(R.string.label_unknown);
				closed = true;
			}
			l.addView(tv);
			
			tv = getLabel();
			if (close != null && close.length() > 0)
				tv.setText(close);
			else if (!closed)
				tv.setText(R.string.label_unknown);

			l.addView(tv);

			addView(l);
		}
		
		TextView getLabel()
		{
			TextView tv = new TextView(getContext());
			// Each label gets layout weight 1 so the three columns share the row's width.
			tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f));
			tv.setTextColor(0xff333333);
			tv.setBackgroundColor(Color.TRANSPARENT);

			return tv;
		}
	}


	
}
