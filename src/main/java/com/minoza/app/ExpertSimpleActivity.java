/*
 * Shows a static expert help page: a background image with a help text placed over its lower part,
 * and below it a row of two equal buttons, one to dial a fixed number and one to email a fixed
 * address. Everything is built in onCreate inside a ScrollView wrapped by a FloatingButtonsLayout
 * with a header. The image area is an anonymous ViewGroup whose onMeasure works out the text
 * position that onLayout then uses. Each button's onMeasure fixes the button height from the
 * button background's height at the given width.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.utils.Utils;

public class ExpertSimpleActivity extends Activity {
	ButtonHeader mHeader;
	LinearLayout mParent;
	TextView mExpertText;
	FloatingButtonsLayout mContentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mHeader=new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_expert));
		ScrollView scrollParent=new ScrollView(this);
		scrollParent.setBackgroundColor(Color.WHITE);
		mParent=new LinearLayout(this);
		mParent.setOrientation(LinearLayout.VERTICAL);
		mContentView=new FloatingButtonsLayout(this,scrollParent,(Button[])null);		
		scrollParent.addView(mParent);
		scrollParent.setPadding(0, 0, 0, 0);
		mContentView.setHeader(mHeader);	
		mParent.setBackgroundColor(Color.WHITE);
		
		setContentView(mContentView);
		mExpertText=new TextView(this);
		mExpertText.setText(R.string.label_expert_help);
		mExpertText.setTextColor(0xFF49A846);
		BackgroundDrawable bg=new BackgroundDrawable(this, R.drawable.experts_bg_new_logo);		
		// Custom container: its height follows the background drawable's height for the current
		// width, and the help text is placed in it at 58% of that height.
		ViewGroup expertImage=new ViewGroup(this) {
			int mTop=0;
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				int width = MeasureSpec.getSize(widthMeasureSpec);
				int height = 0;
				// The text is measured at exactly half the width and with unbounded height, so
				// long help text wraps onto more lines instead of being cut off.
				mExpertText.measure(MeasureSpec.makeMeasureSpec(width/2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE, MeasureSpec.AT_MOST));
				height=bg.getHeight(width);
				// onLayout reads mTop, so it is valid only after onMeasure has run. For a
				// background height of 400 px, mTop = (int)(400 * 0.58) = 232.
				mTop=(int)(bg.getHeight(width)*0.58f);
				// With a background height of 400 and text 200 px tall, the height is max(400, 232
				// + 200 + scale(10)), so the area grows past the image and the text is never
				// clipped.
				height=Math.max(height,mTop+mExpertText.getMeasuredHeight()+Utils.scale(10));
				setMeasuredDimension(width, height);
				
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r,
					int b) {
				// Only the text is laid out, starting scale(10) from the left edge at mTop. The
				// background is drawn by the view itself.
				mExpertText.layout(Utils.scale(10), mTop, Utils.scale(10)+mExpertText.getMeasuredWidth(), mTop+mExpertText.getMeasuredHeight());
			}


		};
		expertImage.setBackgroundDrawable(bg);
		expertImage.addView(mExpertText);

		mParent.addView(expertImage);
		LinearLayout expertButtons=new LinearLayout(this);
		expertButtons.setOrientation(LinearLayout.HORIZONTAL);
		expertButtons.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		final BackgroundDrawable btBg=new BackgroundDrawable(this, R.drawable.button_expert);

		Button callButton=new Button(this){
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				// The height is made exact from the background's height at the given width, so the
				// button keeps the drawable's proportions whatever its text.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(btBg.getHeight(MeasureSpec.getSize(widthMeasureSpec)),MeasureSpec.EXACTLY));
			}
		};
		callButton.setBackgroundDrawable(btBg);
		callButton.setText(R.string.button_expert_call);
		callButton.setPadding(0, 0, 0, 0);
		callButton.setGravity(Gravity.CENTER);
		callButton.setTextColor(Color.WHITE);
		callButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		callButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "5555550100", null)));
				} catch (Exception e) {
				}
			}
		});
		LinearLayout callParent=new LinearLayout(this);
		// The outer padding is scale(10) and the inner padding scale(5) on each side, so the two
		// buttons together have equal margins at the screen edges and a scale(10) gap between
		// them.
		callParent.setPadding(Utils.scale(10), 0, Utils.scale(5), 0);
		callParent.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1));
		callButton.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		callParent.addView(callButton);
		expertButtons.addView(callParent);

		Button emailButton=new Button(this){
			@Override
			protected void onMeasure(int widthMeasureSpec,
					int heightMeasureSpec) {
				// btBg is borrowed only for its height. Both buttons use the same resource, so
				// they measure the same.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(btBg.getHeight(MeasureSpec.getSize(widthMeasureSpec)),MeasureSpec.EXACTLY));
			}
		};
		// A drawable has a single set of bounds, so this button gets its own instance instead of
		// sharing btBg with the call button.
		emailButton.setBackgroundDrawable(new BackgroundDrawable(this, R.drawable.button_expert));
		emailButton.setText(R.string.button_expert_email);
		emailButton.setPadding(0, 0, 0, 0);
		emailButton.setGravity(Gravity.CENTER);
		emailButton.setTextColor(Color.WHITE);
		emailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		emailButton.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1));
		emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.fromParts( "mailto","support@carhelp.example", null)));
				} catch (Exception e) {
				}
			}
		});
		LinearLayout emailParent=new LinearLayout(this);
		emailParent.setPadding(Utils.scale(5), 0, Utils.scale(10), 0);
		emailParent.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,1));
		// These params replace the weighted ones set above, so the button fills emailParent. The
		// weight of 1 on emailParent and callParent splits the row in half.
		emailButton.setLayoutParams(new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		emailParent.addView(emailButton);
		expertButtons.addView(emailParent);
		mParent.addView(expertButtons);



	}

}
