/*
 * Edits the stored user profile. It reads the user record from AppPreferences, builds a scrolling
 * form of labelled text fields in code, and writes every field back to the preferences when
 * instance state is saved and when the activity is destroyed. With no stored user, the activity
 * finishes at once and saves nothing. Logout clears the login flags, reports RESULT_OK and closes
 * the screen, and the save still runs on the way out. An intent extra named alarm adds a prompt
 * asking the user to update the profile.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelUserInfo;
import com.minoza.app.utils.Utils;

public class ProfileActivity extends Activity {
    /**
     * Created only when a user record exists; save reads all nine, so it relies on that record
     * too.
     */
    EditText mFirstName, mLastName, mAddress1, mAddress2, mCity, mState, mZip,
            mPhone, mEmail;
    LinearLayout mParent;
    FloatingButtonsLayout mContentView;
    ModelUserInfo mUser;
    AppPreferences mPrefs;
    ProgressDialog mProgress;
    ButtonHeader mHeader;
    MainDbInterface mDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.initFormats(this);

        // requestWindowFeature must run before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title

        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);

        // Checking for a fresh start keeps the alarm prompt from showing again when the activity
        // is recreated.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("alarm")) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.alert_update_profile);
                alert.setPositiveButton(R.string.button_ok, null);
                alert.show();
            }
        }

        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_profile));

        ScrollView scroller = new ScrollView(this);
        scroller.setBackgroundColor(Color.WHITE);

        mParent = new LinearLayout(this);
        mParent.setGravity(Gravity.CENTER_HORIZONTAL);
        mParent.setOrientation(LinearLayout.VERTICAL);

        // The floating layout gets no buttons; its content is the scroller that holds mParent, and
        // the header is set next.
        mContentView = new FloatingButtonsLayout(this, scroller, (Button[]) null);
        scroller.addView(mParent);
        mContentView.setHeader(mHeader);

        mParent.setBackgroundColor(Color.WHITE);
        setContentView(mContentView);

        // When getUserInfo returns null, the activity finishes before any field is created, and
        // save skips its work.
        mUser = mPrefs.getUserInfo();

        if (mUser == null) {
            finish();
        } else {
            // Fields appear in the order of these calls; each EditText is also stored in a field
            // so save can read it back.
            addField(mFirstName = new EditText(this), mUser.getFirstName(),
                    R.string.label_profile_first_name,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            addField(mLastName = new EditText(this), mUser.getLastName(),
                    R.string.label_profile_last_name,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

            addField(mAddress1 = new EditText(this), mUser.getAddress1(),
                    R.string.label_profile_address,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);
            // The second address line reuses the first line's label.
            addField(mAddress2 = new EditText(this), mUser.getAddress2(),
                    R.string.label_profile_address,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

            addField(mCity = new EditText(this), mUser.getCity(),
                    R.string.label_profile_city,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

            addField(mState = new EditText(this), mUser.getState(),
                    R.string.label_profile_state,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS);

            // The number class gives the zip code a numeric keyboard.
            addField(mZip = new EditText(this), mUser.getZip(),
                    R.string.label_profile_zip, InputType.TYPE_CLASS_NUMBER);

            addField(mPhone = new EditText(this), mUser.getPhone(),
                    R.string.label_profile_phone, InputType.TYPE_CLASS_PHONE);

            addField(mEmail = new EditText(this), mUser.getEmail(),
                    R.string.label_profile_email,
                    InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            Button logout = new Button(this);
            logout.setText(R.string.button_logout);
            logout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clearing both flags logs the user out and RESULT_OK tells the caller; finish
                    // then leads to onDestroy, which still saves the edited fields.
                    mPrefs.setBoolean(AppPreferences.LOGIN_CONFIRMED, false);
                    mPrefs.setBoolean("loginFacebook", false);
                    setResult(RESULT_OK);
                    finish();
                }
            });

            mParent.addView(logout);

            // Get tracker.
            Tracker t = ((MinoZa) getApplication()).getTracker(
                    MinoZa.TrackerName.APP_TRACKER);

            // Set screen name.
            t.setScreenName("ProfileActivity");

            // Send a screen view.
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Appends the label and then the editor to mParent, so each label sits directly above its
     * field; the editor gets the input type, the initial value and black-on-white colors.
     */
    void addField(EditText edit, String value, int labelId, int type) {
        TextView lbl = Utils.getTextLabel(this, labelId);
        lbl.setTextColor(Color.DKGRAY);

        mParent.addView(lbl);
        edit.setInputType(type);
        edit.setText(value);
        edit.setTextColor(Color.BLACK);
        edit.setBackgroundColor(Color.WHITE);
        mParent.addView(edit);
    }

    /**
     * Saving here keeps edits made just before the screen closes, including after logout.
     */
    @Override
    protected void onDestroy() {
        save();
        super.onDestroy();
    }

    /**
     * Saving here also persists edits if the process is killed while the activity is in the
     * background.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        save();
    }

    /**
     * Copies all nine form fields into mUser as plain strings and stores the whole record with
     * setUserInfo; both onSaveInstanceState and onDestroy call it, so one visit can write the
     * record twice.
     */
    private void save() {
        // Nothing to save when no user info was loaded
        if (mUser == null)
            return;
        mUser.setFirstName(mFirstName.getText().toString());
        mUser.setLastName(mLastName.getText().toString());
        mUser.setAddress1(mAddress1.getText().toString());
        mUser.setAddress2(mAddress2.getText().toString());
        mUser.setCity(mCity.getText().toString());
        mUser.setState(mState.getText().toString());
        mUser.setZip(mZip.getText().toString());
        mUser.setPhone(mPhone.getText().toString());
        mUser.setEmail(mEmail.getText().toString());
        mPrefs.setUserInfo(mUser);
    }

    /**
     * Only defers to the base class; no request codes are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }
}
