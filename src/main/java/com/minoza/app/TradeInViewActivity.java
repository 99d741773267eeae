/*
 * Edits the trade-in details of the stored current vehicle: VIN, miles, condition and ownership.
 * onCreate reads the vehicle from AppPreferences and fills two text fields and two combo boxes
 * from it. onPause copies the four values back, posts the vehicle's trade-in JSON as an event
 * through the network service, and stores the vehicle again. The result is set to OK once at
 * creation, so the caller always receives OK.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoza.app.controls.ButtonComboBox;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.utils.Utils;

public class TradeInViewActivity extends Activity {
    LinearLayout mParent;
    EditText mVin, mMiles;
    ButtonComboBox mCondition, mOwnership;
    ModelCurrentVehicle mCurrentVehicle;
    AppPreferences mPrefs;
    MainDbInterface mDb;
    ProgressDialog mProgress;
    FloatingButtonsLayout mContentView;
    ButtonHeader mHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mPrefs = new AppPreferences(this);
        this.mDb = new MainDbInterface(this);
        // The form edits the stored current vehicle; changes are written back in onPause.
        mCurrentVehicle = mPrefs.getCurrentVehicle();
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_trade_in));
        ScrollView scrollParent = new ScrollView(this);
        scrollParent.setBackgroundColor(Color.WHITE);
        mParent = new LinearLayout(this);
        mParent.setGravity(Gravity.CENTER_HORIZONTAL);
        mParent.setOrientation(LinearLayout.VERTICAL);
        mContentView = new FloatingButtonsLayout(this, scrollParent,
                (Button[]) null);
        scrollParent.addView(mParent);
        mContentView.setHeader(mHeader);
        mParent.setBackgroundColor(Color.WHITE);
        setContentView(mContentView);
        // The VIN field is plain text with suggestions turned off, and addField puts its label
        // directly above it.
        addField(mVin = new EditText(this), mCurrentVehicle.getVin(),
                R.string.label_trade_in_vin,
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // The miles count is shown as its decimal text, so a stored 0 appears as "0", and the
        // numeric input type gives a number keyboard.
        addField(mMiles = new EditText(this), mCurrentVehicle.getMiles() + "",
                R.string.label_trade_in_miles, InputType.TYPE_CLASS_NUMBER);
        mCondition = new ButtonComboBox(this, R.string.label_trade_condition,
                new int[] { R.string.label_trade_condition_excellent,
                        R.string.label_trade_condition_good,
                        R.string.label_trade_condition_fair });
        // The stored condition is passed as the selected index, so its value is read against the
        // order of the three labels above; the same holds for ownership below.
        mCondition.setSelectedIndex(mCurrentVehicle.getCondition());
        mParent.addView(mCondition);
        mOwnership = new ButtonComboBox(this, R.string.label_trade_ownership,
                new int[] { R.string.label_trade_ownership_own,
                        R.string.label_trade_ownership_loan,
                        R.string.label_trade_ownership_lease });
        mOwnership.setSelectedIndex(mCurrentVehicle.getOwnership());
        mParent.addView(mOwnership);
        // No other call sets a result, so the caller gets RESULT_OK whether the user saved
        // anything or not.
        setResult(RESULT_OK);
    }

    /**
     * Adds a label view and then the field to the vertical layout, so the order of addField calls
     * in onCreate is the order on screen.
     */
    void addField(EditText field, String value, int labelId, int inputType) {
        mParent.addView(Utils.getTextLabel(this, labelId));
        field.setInputType(inputType);
        field.setText(value);
        mParent.addView(field);
    }

    @Override
    protected void onPause() {
        // Fields are saved on every pause, before the caller gets its result and also when the user
        // leaves by Home, so edits persist without an explicit save.
        mCurrentVehicle.setVin(mVin.getText().toString());
        // The miles text is converted by Utils.strToInt, so the value stored for an empty or
        // non-numeric field depends on that helper.
        mCurrentVehicle.setMiles(Utils.strToInt(mMiles.getText().toString()));
        mCurrentVehicle.setCondition(mCondition.getSelectedIndex());
        mCurrentVehicle.setOwnership(mOwnership.getSelectedIndex());
        // A failure in building the JSON or posting the event is swallowed so that the preferences
        // write below still runs.
        try {
            MinoZa.getNetService().postEvent(23,
                    mCurrentVehicle.getTradeInJson().toString());
        } catch (Exception e) { }
        // Written after the event is posted, and before super.onPause.
        mPrefs.setCurrentVehicle(mCurrentVehicle);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
