/*
 * Lets the user enter a ZIP code and stores it in preferences. The form is a scrolling column
 * under a header: a spacer whose height follows the screen width, a numeric field pre-filled with
 * any stored ZIP, and a Done button. Done strips every non-digit, saves the result under
 * AppPreferences.ZIP, returns RESULT_OK and closes.
 */
package com.minoza.app;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.utils.Utils;

public class EnterZipActivity extends Activity {
	
    ButtonHeader mHeader;
    LinearLayout mParent;
    EditText mZip;
    /**
     * Written by mParent's onMeasure and read by the spacer's onMeasure; this works because the
     * parent sets it before measuring its children.
     */
    int mHeaderHeight;
    AppPreferences mPrefs;
   
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Utils.initFormats(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        mPrefs = new AppPreferences(this);
        
        mHeader = new ButtonHeader(this);
        mHeader.setLabel(R.string.label_enter_zip);
            
        mParent = new LinearLayout(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec,
                    int heightMeasureSpec) {
                // Spacer height is 180/640 of the width in integer math: a 720-pixel width gives
                // 129600/640 = 202.
                mHeaderHeight = MeasureSpec.getSize(widthMeasureSpec) * 180 / 640;
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        
        mParent.setOrientation(LinearLayout.VERTICAL);
        mParent.setGravity(Gravity.CENTER_HORIZONTAL);
        mParent.setLayoutParams(
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                                              LinearLayout.LayoutParams.WRAP_CONTENT));
        mParent.setBackgroundColor(Color.TRANSPARENT);
        
        Drawable bg = new BackgroundDrawable(this, R.drawable.login_background);
        
        ScrollView scroller = new ScrollView(this);
        scroller.addView(mParent);
        
        final FloatingButtonsLayout contentView = new FloatingButtonsLayout(this, scroller, (Button[])null);
        scroller.setBackgroundDrawable(bg);

        setContentView(contentView);
        scroller.setPadding(0, 0, 0, 0);
        
        contentView.setHeader(mHeader);
        
        // Spacer sized to the header height computed in mParent's onMeasure
        View placeHolderView = new View(this) {
            @Override
            protected void onMeasure(int widthMeasureSpec,
                    int heightMeasureSpec) {
                // Fixed 10-pixel width; only the height matters for pushing the field below the
                // header.
                setMeasuredDimension(10, mHeaderHeight);
            }
        };
        mParent.addView(placeHolderView);
        
        mZip = new EditText(this);
        mZip.setSingleLine(true);
        mZip.setHint(R.string.label_zip);
        mZip.setInputType(InputType.TYPE_CLASS_NUMBER);
        mZip
        .setBackgroundDrawable(getResources().getDrawable(R.drawable.input_border));
        mZip.setPadding(Utils.scale(12), Utils.scale(8), Utils.scale(12), Utils
            .scale(8));
        // getTextSize returns pixels, so 80% of it is converted with unScaleFloat before
        // setTextSize, which reads its argument in sp.
        mZip.setTextSize(Utils.unScaleFloat(mZip.getTextSize() * 0.8f));
        mZip.setTextColor(Color.BLACK);
        mZip.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        
        LinearLayout zipWrapper = new LinearLayout(this);
        zipWrapper.setPadding(Utils.scale(8), Utils.scale(2), 
                Utils.scale(8), Utils.scale(2));
        zipWrapper.addView(mZip);
        zipWrapper.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mParent.addView(zipWrapper);
        
        // Pre-fills only when a ZIP is already stored, so a blank field shows the hint.
        if(!mPrefs.getString(AppPreferences.ZIP).equals(""))
            mZip.setText(mPrefs.getString(AppPreferences.ZIP));
        
        Button done = new Button(this);
        done.setText(R.string.button_done);
        done.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Every run of non-digits is removed, so "12 345-6" becomes "123456"; an empty
                // field saves an empty string.
                String zip = mZip.getText().toString().replaceAll("\\D+", "");
                mPrefs.setString(AppPreferences.ZIP, zip);
                setResult(RESULT_OK);
                finish();
            }
        });
        mParent.addView(done);
        
    }
}
