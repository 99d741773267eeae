/*
 * Shows one inventory car, looked up by VIN, as a scrolling tree: a car header with labels and
 * image, a dealer row, a price panel, an incentives row for new cars and a disclaimer row, with an
 * accept button in the footer. fillData rebuilds every row from the local database. A broadcast
 * receiver calls it again with downloads off whenever a download finishes. The incentive selection
 * (mIncentive) comes from saved state or intent extras, a default built from promotions, or the
 * result of IncentivesActivity, and it is subtracted from the displayed prices. Accepting starts
 * AcceptedActivity, and an OK result from it finishes this screen with OK too.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.drawable.BackgroundDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelDealer;
import com.minoza.app.model.ModelInventoryCar;
import com.minoza.app.model.ModelPromotion;
import com.minoza.app.model.ModelStyleGallery;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class InventoryCarViewActivity extends Activity {
	MainDbInterface mDb;
	ImageCache mCache;
	AppPreferences mPrefs;
	
	/**
	 * Loading dialog shown while the network service reports a request in progress; dismissed at
	 * the start of every fillData and in onDestroy.
	 */
	ProgressDialog mProgress;
	
	String mVin;
	String mZip;
	
	ModelInventoryCar mCar;
	ModelDealer mDealer;
	Vector<ModelPromotion> mPromotions;
	/**
	 * Currently selected incentives; null until restored from state, defaulted from promotions, or
	 * returned by IncentivesActivity.
	 */
	IncentivesActivity.SelectedIncentive mIncentive;
	
	/**
	 * Keeps the "no car" alert to a single showing; saved as "errorDisplayed" so a recreated
	 * activity does not show it again.
	 */
	boolean mNoCarDisplayed;
	/**
	 * Static, so its value outlives a single instance; onDestroy resets it only when the activity
	 * is really finishing.
	 */
	static boolean sNoAMPDisplayed = false;
	
	ButtonHeader mHeader;
	CarHeader mCarHeader;
	
	TreeViewGroup mTree;

	FloatingButtonsLayout mContentView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mPrefs = new AppPreferences(this);
        mDb = new MainDbInterface(this);
        mCache = new ImageCache(this);
        
        // On first launch there is no saved state, so the intent extras supply "vin" and the
        // optional "selection"; after recreation the bundle written by onSaveInstanceState carries
        // the same keys.
        if (savedInstanceState == null)
        	savedInstanceState = getIntent().getExtras();

        mVin = savedInstanceState.getString("vin");
        if (savedInstanceState.containsKey("selection"))
        	mIncentive = new IncentivesActivity.SelectedIncentive(savedInstanceState.getBundle("selection"));

        // May be empty; fillData then replaces it with the dealer's zip, which is what the
        // incentives screen receives.
        mZip = mPrefs.getUserInfo().getZip();
        
        mNoCarDisplayed = false;

        mHeader = new ButtonHeader(this);
        mHeader.setLabel(getString(R.string.title_lowest_price));
        
        mCarHeader = new CarHeader(this);
        
        LinearLayout header = new LinearLayout(this);
        header.setOrientation(LinearLayout.VERTICAL);
        header.addView(mHeader);
        header.addView(mCarHeader);
        
        // Tree View
        mTree = new TreeViewGroup(this);
        mTree.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mTree.setBackgroundColor(0xFFFFFFFF);
        
        // Container
        LinearLayout container = new LinearLayout(this);
        container.addView(mTree);
        
        mContentView = new FloatingButtonsLayout(this, container, (Button[]) null);
        mContentView.setHeader(header);
        
        mContentView.setFooter(new AcceptFooter(this));
        
        container.setBackgroundColor(0xffffffff);
        
        setContentView(mContentView);

        container.setPadding(0, 0, 0, 0);
        
        // Both download-finished broadcasts go to the same receiver, which is unregistered once in
        // onDestroy.
        registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
        registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED"));
        
        // Google Analytics
        Tracker t = ((MinoZa)getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
        t.setScreenName("InventoryCarViewActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
        
        // Only this first fill passes true; later refreshes pass false, so the no-car alert can
        // appear only after a refresh, never on this first pass.
        fillData(true);
 	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("vin", mVin);
		outState.putBoolean("errorDisplayed", mNoCarDisplayed);
		if (mIncentive != null)
			outState.putBundle("selection", mIncentive.toBundle());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onRestoreInstanceState runs after onCreate, so the fillData(true) call there saw false
		// here; the restored flag then guards the refreshes that follow.
		mNoCarDisplayed = savedInstanceState.getBoolean("errorDisplayed");
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgress != null && mProgress.isShowing())
			mProgress.dismiss();
		// A configuration change destroys the activity without finishing it, so the flag survives
		// rotation.
		if (isFinishing())
			sNoAMPDisplayed = false;
		// unregisterReceiver throws if the receiver is not registered; the exception is only
		// printed, so destruction continues.
		try {
			unregisterReceiver(mDataUpdateReceiver);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * fillData touches views, so it goes through runOnUiThread; passing false means a finished
	 * download does not request another one.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fillData(false);
				}
			});
		}
	};
	
    /**
     * Rebuilds the whole screen: clears the tree, loads the car and its promotions (passing the
     * download flag), then either shows the no-car alert or adds the dealer, price, incentive and
     * disclaimer rows to the root group, commits the tree and shows the loading dialog if a
     * request is still running.
     */
    public void fillData(boolean download) {
    	// Dismissing any earlier dialog keeps repeated refreshes from stacking dialogs; a failure
    	// to dismiss is ignored.
    	if (mProgress != null)
    		try { mProgress.dismiss(); } catch (Exception e) { }
    	
    	mTree.reset();
    	final TreeViewGroup.ItemGroup group = mTree.getGroup(-1L);
        mCar = mDb.mTblInventoryCar.get(mVin, download);

        mPromotions = mDb.mTblPromotion.getList(mVin, mZip, download);

        // Case 1: data not available
        if (mCar == null && !download && !mNoCarDisplayed) {
			mNoCarDisplayed = true;
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.app_name);
			alert.setMessage(R.string.alert_no_car);
			alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				} });
			Dialog dialog = alert.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
        else {
        	// Case 2: data available, display
        	
    		// Header
    		if (mCar != null) {
    			mCarHeader.updateLabels(mCar);
    			mCarHeader.updateImage(download);
    			
    			mDealer = mDb.mTblDealer.get(mCar.getDealerId());
    			if (mDealer != null) {
    	    		// Fallback only when the user has no zip, so a user-set zip is never
    	    		// overwritten.
    	    		if (TextUtils.isEmpty(mZip))
    	    			mZip = mDealer.getZip();

    	    		// Draws a light grey line along the button's bottom pixel row to act as a row
    	    		// separator.
    	    		Button itemView = new Button(this) {
    	    			public void draw(android.graphics.Canvas canvas) {
    	    				super.draw(canvas);
    	    				Paint p = new Paint();
    	    				p.setColor(Color.LTGRAY);
    	    		        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, p);
    	    			};
    	    		};
    				itemView.setOnClickListener(new View.OnClickListener() {
    					public void onClick(View v) {
    			        	Intent i = new Intent(InventoryCarViewActivity.this, DealerViewActivity.class);
    			        	i.putExtra("dealerId", mDealer.getDealerId());
    			        	// onActivityResult has no case for 503, so returning from the dealer
    			        	// screen changes nothing here.
    			        	startActivityForResult(i, 503);
    					}
    				});
    				itemView.setBackgroundResource(R.drawable.empty_button);
    				itemView.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
    				itemView.setTextColor(Color.BLACK);
    				itemView.setGravity(Gravity.CENTER_VERTICAL);
    				itemView.setClickable(true);
    				itemView.setFocusable(true);
    				
    				itemView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.stamp, 0, R.drawable.disclosure, 0);
    				itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    				TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(this, itemView);
    				// The dealer name is HTML-escaped, so characters such as & or < appear
    				// literally inside the big markup.
    				itemView.setText(Html.fromHtml("<big>" + TextUtils.htmlEncode(mDealer.getName()) + "</big><br>" + mDealer.getDisplayAddress()));
    	    		group.getItems().add(treeItem);
    			}
    		}
    		
    		// Price
    		if (mCar != null) {

    			// Both stay 0 for used cars or when there are no promotions, leaving every price
    			// below unreduced.
    			int incentivesTotal = 0;
    			int incentivesSelected = 0;
    			
    			if (!mCar.isUsed() && mPromotions != null && mPromotions.size() != 0) {
    				// A default is chosen only when nothing is selected, so a selection from state
    				// or from IncentivesActivity survives refreshes.
    				if (mIncentive == null)
    					mIncentive = IncentivesActivity.SelectedIncentive.getDefault(mPromotions);
    				incentivesTotal = IncentivesActivity.SelectedIncentive.getTotalAmount(mPromotions);
    				if (mIncentive != null)
    					incentivesSelected = mIncentive.getAmount(mPromotions);
    			}
				
				// An AA price of exactly 0 means no pricing: only a note row is added and no price
				// panel is built.
				if (mCar.getAAPrice() == 0f) {
		    		TreeViewGroup.MultilineTreeItemView itemView = new TreeViewGroup.MultilineTreeItemView(this);
		    		TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(this, itemView);
		    		itemView.setTreeItem(treeItem);
					itemView.setDetails(getString(R.string.label_pricing_not_available));
					group.getItems().add(treeItem);
				}
				else if ((mCar.isUsed() ? mCar.getRetailPrice() : mCar.getMsrp()) != 0f) {
					boolean noAMP = false;
					// The second tier is the internet price for used cars and the AM price for new
					// ones; when it is 0 a note row is added and that line shows N/A instead of an
					// amount.
					if (((mCar.isUsed() ? mCar.getInternetPrice() : mCar.getAMPrice())) == 0f) {
			    		TreeViewGroup.MultilineTreeItemView itemView = new TreeViewGroup.MultilineTreeItemView(this);
			    		TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(this, itemView);
			    		itemView.setTreeItem(treeItem);
						itemView.setDetails(getString(R.string.label_amp_not_available));
						group.getItems().add(treeItem);
						noAMP = true;
					}
					
					LinearLayout priceHeader = new LinearLayout(this);
					priceHeader.setOrientation(LinearLayout.VERTICAL);
					priceHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

					if (mCar.isUsed()) {
						addPrice(priceHeader, R.string.label_price_retail_template, R.drawable.price_msrp, (int)mCar.getRetailPrice(), -1, false);
						if (noAMP) {
							// Replace the trailing placeholder of the template with "N/A"
							String text = getString(R.string.label_price_internet_template);
							text = text.substring(0, text.length() - 4) + "N/A"; 
							priceHeader.addView(new PriceView(this, R.drawable.price_amp, text, -1, false));
						}
						else {
							addPrice(priceHeader, R.string.label_price_internet_template, R.drawable.price_amp, (int)(mCar.getInternetPrice() - incentivesSelected), -1, false);
						}
				    	// Worked example: retail 20000, AA 18000, selected incentives 500 gives a
				    	// user line of 17500 and savings of 20000 − 18000 + 500 = 2500; the (int)
				    	// casts drop any fraction.
				    	addPrice(priceHeader, R.string.label_price_user_template, R.drawable.price_user, (int)(mCar.getAAPrice() - incentivesSelected), -1, false);
				    	addPrice(priceHeader, R.string.label_price_save_template, R.drawable.price_save, (int)(mCar.getRetailPrice() - mCar.getAAPrice() + incentivesSelected), -1, true);
					}
					else {
						addPrice(priceHeader, R.string.label_price_msrp_template, R.drawable.price_msrp, (int)mCar.getMsrp(), -1, false);
						if (noAMP) {
							String	text = getString(R.string.label_price_amp_template);
							// Same N/A substitution as the used branch; a template shorter than
							// four characters would make substring throw.
							text = text.substring(0, text.length() - 4) + "N/A"; 
							priceHeader.addView(new PriceView(this, R.drawable.price_amp, text, -1, false));
						}
						else {
							addPrice(priceHeader, R.string.label_price_amp_template, R.drawable.price_amp, (int)(mCar.getAMPrice() - incentivesSelected), -1, false);
						}
				    	addPrice(priceHeader, R.string.label_price_user_template, R.drawable.price_user, (int)(mCar.getAAPrice() - incentivesSelected), -1, false);
				    	addPrice(priceHeader, R.string.label_price_save_template, R.drawable.price_save, (int)(mCar.getMsrp() - mCar.getAAPrice() + incentivesSelected), -1, true);
					}
					
					priceHeader.addView(Utils.getSeparatorView(this));
	
					// The price panel becomes the tree's header view rather than an item, so it
					// sits above the group rows.
					mTree.setHeaderView(priceHeader);
				}

	    		// Added for every new car, even with no promotions, in which case the details show
	    		// 0 selected of 0 total.
	    		if (!mCar.isUsed()) {
	        		// Incentives
	        		TreeViewGroup.MultilineTreeItemView itemView = new TreeViewGroup.MultilineTreeItemView(this);
	        		TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(this, itemView);
	        		itemView.setTreeItem(treeItem);

	        		itemView.setLabel(R.string.label_incentives_label);
	        		itemView.setDetails(String.format(getString(R.string.label_incentives_details),
	        				incentivesSelected, incentivesTotal));
	        		itemView.setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
	        		itemView.setOnClickListener(new View.OnClickListener() {
	    				public void onClick(View v) {
	    		        	Intent i = new Intent(InventoryCarViewActivity.this, IncentivesActivity.class);
	    		        	i.putExtra("vin", mVin);
	    		        	i.putExtra("zip", mZip);
	    		        	if (mIncentive != null)
	    		        		i.putExtra("selection", mIncentive.toBundle());
	    		        	// The current selection is sent along so the incentives screen opens
	    		        	// with it; its result is handled under 700.
	    		        	startActivityForResult(i, 700);
	    				}
	            	});
	        		group.getItems().add(treeItem);
	    		}
        	}
    		
    		{
        		TreeViewGroup.MultilineTreeItemView itemView = new TreeViewGroup.MultilineTreeItemView(this);
        		TreeViewGroup.TreeItem treeItem = new TreeViewGroup.TreeItem(this, itemView);
        		itemView.setTreeItem(treeItem);

        		itemView.setLabel(R.string.label_disclaimer_label);
        		// With no car loaded the new-car disclaimer text is shown.
        		itemView.setDetails(getString((mCar != null && mCar.isUsed()) ? R.string.label_disclaimer_used_details : R.string.label_disclaimer_details));

        		itemView.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    		        	Intent i = new Intent(InventoryCarViewActivity.this, HtmlInfoActivity.class);
    		        	i.putExtra("title", R.string.title_terms_of_use);
    		        	i.putExtra("content", R.raw.terms_of_use);
    		        	startActivity(i);
    				}
            	});
        		group.getItems().add(treeItem);
    		}
        }
        
		// Runs on both branches, so the alert path also commits the emptied tree.
		mTree.commit();

        try {
        	// Any exception from the service check leaves no dialog shown; when a dialog is shown,
        	// the next broadcast-driven fillData dismisses it.
        	if (MinoZa.getNetService().isRequestInProgress())
        		mProgress = ProgressDialog.show(this, null,
        				getString(R.string.alert_loading), true, false);
        }
        catch (Exception ex) { }
    }
    
	private void addPrice(ViewGroup dst, int templateId, int image, int price, int color, boolean smallFont) {
		// The template is formatted with the whole-dollar int; callers pass −1 as the color, which
		// is opaque white as an ARGB int.
		dst.addView(new PriceView(dst.getContext(), image, String.format(dst.getContext().getString(templateId), price), color, smallFont));
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // Only OK results act. 700 replaces the selection and redraws without downloading, but
        // only if a "selection" extra came back. 702 passes OK to this screen's caller and closes
        // it.
        if (resultCode == RESULT_OK) {
        	switch (requestCode) {
        	case 700:
        		if (data.hasExtra("selection")) {
        			mIncentive = new IncentivesActivity.SelectedIncentive(data.getBundleExtra("selection"));
            		fillData(false);
        		}
        		break;

        	case 702:
        		setResult(RESULT_OK);
        		finish();
        		break;
        	}
        }
	}
	
	/**
	 * Dark grey footer holding a right-aligned accept button sized to its background image.
	 */
	class AcceptFooter extends LinearLayout {
		public AcceptFooter(Context ctx) {
			super(ctx);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.RIGHT);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		setBackgroundColor(0xFF666666);
    		setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));

    		final Drawable bg = ctx.getResources().getDrawable(R.drawable.accept_price);
			Button btnAccept = new Button(ctx) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					int width = bg.getIntrinsicWidth();
					int height = bg.getIntrinsicHeight();
					super.onMeasure(
							MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
				}
			};
			btnAccept.setBackgroundDrawable(bg);
			btnAccept.setText(R.string.button_accept_price);
			btnAccept.setTextColor(0xFFFFFFFF);
			btnAccept.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			btnAccept.setPadding(0, 0, Utils.scale(10), 0);
			btnAccept.setGravity(Gravity.CENTER);
			btnAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		        	try {
		        		// Event 22 is posted with the VIN before navigating; a failure to post is
		        		// ignored and does not block the accept flow.
		        		MinoZa.getNetService().postEvent(22, mVin);
		        	}
		        	catch (Exception ex) { }
		        	
					Intent i = new Intent(InventoryCarViewActivity.this, AcceptedActivity.class);
					i.putExtra("vin", mVin);
					InventoryCarViewActivity.this.startActivityForResult(i, 702);
				}
			});
			addView(btnAccept);
		}
	}
	
	/**
	 * One price line whose height comes from its background image and whose text size follows that
	 * height.
	 */
	private class PriceView extends TextView {
		BackgroundDrawable mBg;
		boolean mIsSmall;
		
		public PriceView(Context ctx, int image, String price, int color, boolean isSmall) {
			super(ctx);
			mBg = new BackgroundDrawable(ctx, image);
			mIsSmall = isSmall;
			setText(price);
			setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			setBackgroundDrawable(mBg);
			setPadding(0, 0, Utils.scale(15), 0);
			setTextColor(color);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The background reports a height for the offered width, and that height is then
			// forced exactly. Text is 40% of it for small lines (the savings line) and 50%
			// otherwise; for example, a height of 100 px gives 40 px or 50 px text.
			int	width = MeasureSpec.getSize(widthMeasureSpec);
			
			int height = mBg.getHeight(width);
			setTextSize(TypedValue.COMPLEX_UNIT_PX, height * (mIsSmall ? 0.4f : 0.5f));

			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	/**
	 * Banner label formatted with an amount, the VIN beneath it, and a separator, stacked
	 * vertically.
	 */
	public class BannerCell extends LinearLayout {
	
		TextView mBanner;
		TextView mVin;
		int mBannerHeight;
		
		public BannerCell(Context ctx, int amount, String vin) {
			super(ctx);
			setBackgroundColor(0);
			setOrientation(LinearLayout.VERTICAL);
			mBannerHeight = 0;
	
			mBanner = new TextView(ctx) {
				@Override
				protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
					// mBannerHeight is 0 until the outer onMeasure runs, so the first pass
					// measures normally; afterwards the banner is forced to the full width and the
					// computed height.
					if (mBannerHeight == 0)
						super.onMeasure(widthMeasureSpec, heightMeasureSpec);
					else {
						int width = MeasureSpec.getSize(widthMeasureSpec);
						super.onMeasure(
								MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(mBannerHeight, MeasureSpec.EXACTLY));
					}
				}
			};
			mBanner.setBackgroundColor(0);
			mBanner.setTextColor(0xFFFFFFFF);
			mBanner.setTextSize(22);
			mBanner.setBackgroundDrawable(new InsetDrawable(ctx.getResources().getDrawable(R.drawable.banner), Utils.scale(5)));
			mBanner.setGravity(Gravity.CENTER);
			mBanner.setText(String.format(ctx.getString(R.string.label_lowest_price), amount));
			mBanner.setPadding(Utils.scale(5), Utils.scale(5), Utils.scale(5), Utils.scale(5));
			
			addView(mBanner);
	
			mVin = new TextView(ctx);
			mVin.setBackgroundColor(0);
			mVin.setTextColor(0xFF666666);
			mVin.setText(vin);
			mVin.setPadding(Utils.scale(5), 0, Utils.scale(5), Utils.scale(5));
			addView(mVin);
			
			addView(Utils.getSeparatorView(ctx));
		}
	
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
	
			Drawable d = getContext().getResources().getDrawable(R.drawable.banner);
			// Scales the banner image's aspect ratio to the width: a 200×50 image at width 400
			// gives 50 × 400 / 200 = 100. It runs before super.onMeasure so the banner's own
			// onMeasure sees the new value.
			mBannerHeight = d.getIntrinsicHeight() * width / d.getIntrinsicWidth();
	
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Fixed-height header with the car image on the left and four text lines stacked to its right,
	 * laid out by hand in onMeasure and onLayout.
	 */
	public class CarHeader extends ViewGroup {

		TextView mDivision;
		TextView mModel;
		TextView mStyle;
		TextView mVin;
		
		ImageView mImage;
		
		int mHeight;
		boolean mDownloadImage;
		boolean mDownloadMappings;

		Bitmap mBaseImage;
		
		public CarHeader(Context ctx) {
			super(ctx);

			setBackgroundDrawable(new BackgroundDrawable(ctx, R.drawable.background));
			
			mHeight = Utils.scale(96);
			
			mDivision = new TextView(ctx);
			mDivision.setTextColor(0xFF111111);
			// Division and model sizes come from a fifth of the header height, style and VIN from
			// a seventh, each times 0.9.
			mDivision.setTextSize(Utils.unScaleFloat(mHeight / 5) * 0.9f);
			mDivision.setGravity(Gravity.LEFT);

			mModel = new TextView(ctx);
			mModel.setTextColor(0xFF111111);
			mModel.setTextSize(Utils.unScaleFloat(mHeight / 5) * 0.9f);
			mModel.setGravity(Gravity.LEFT);

			mStyle = new TextView(ctx);
			mStyle.setTextColor(0xFF111111);
			mStyle.setTextSize(Utils.unScaleFloat(mHeight / 7) * 0.9f);
			mStyle.setGravity(Gravity.LEFT);

			mVin = new TextView(ctx);
			mVin.setTextColor(0xFFFFFFFF);
			mVin.setTextSize(Utils.unScaleFloat(mHeight / 7) * 0.9f);
			mVin.setGravity(Gravity.LEFT);

			mImage = new ImageView(ctx);
			
			// Both flags are cleared after first use, so only the first updateImage call passes
			// true for the gallery lookup and the image fetch; later calls get only what is
			// already stored.
			mDownloadImage = true;
			mDownloadMappings = true;
			
			// Placeholder shown until a gallery image arrives; mBaseImage is consumed and cleared
			// by onMeasure.
			mBaseImage = ((BitmapDrawable)ctx.getResources().getDrawable(R.drawable.placeholder)).getBitmap();
			
			updateControls();
		}
		
		private void updateControls() {
			// Re-adding the children requests a new layout, so onMeasure runs again and rescales
			// the new base image.
			removeAllViews();
			addView(mImage);
			addView(mDivision);
			addView(mModel);
			addView(mStyle);
			addView(mVin);
		}
		
		public void updateImage(boolean download) {
			if (mCar != null) {
				Vector<ModelStyleGallery> images = mDb.mTblStyleGallery.getList(mCar.getStyleId(), ModelStyleGallery.TYPE_EXTERIOR, mDownloadMappings);
				mDownloadMappings = false;
				if (images != null && images.size() != 0) {
					// Uses the first exterior image's thumbnail; if the cache returns null,
					// onMeasure skips rescaling and the previous bitmap stays.
					mBaseImage = mCache.getImageAsBitmap(images.get(0).getThumbUrl(), mDownloadImage);
					mDownloadImage = false;
					updateControls();
				}
			}
		}
		
		public void updateLabels(ModelInventoryCar car) {
			mDivision.setText(car.getMake());
			mModel.setText(car.getYear() + " " + car.getModel());
			mStyle.setText(car.getTrim());
			mVin.setText(car.getVin());
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			int h = MeasureSpec.getSize(heightMeasureSpec);
			
			if (mBaseImage != null) {
				// The image takes two-fifths of the width and keeps its aspect ratio: with w = 500
				// and a 300×200 source, it becomes 200 × 133. Clearing mBaseImage afterwards keeps
				// later measure passes from resizing it again.
				int width = w * 2 / 5;
				int height = width * mBaseImage.getHeight() / mBaseImage.getWidth();
				Bitmap image = Utils.getResizedBitmap(mBaseImage, width, height);
				image = Utils.getRoundedCornerBitmap(image, Utils.scale(5), false, false, false, false);
				
				mImage.setImageBitmap(image);
				mBaseImage = null;
			}
			
			mImage.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			mDivision.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			mModel.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			mStyle.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			mVin.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			
			// The height is always the fixed mHeight, whatever the parent offers; the width takes
			// the offered size.
			setMeasuredDimension(w, mHeight);
		}
		
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			
			int margin = Utils.scale(5);
			mImage.layout(margin, margin, margin + mImage.getMeasuredWidth(), margin + mImage.getMeasuredHeight());
		
			// The text column starts one margin to the right of the image, which itself sits one
			// margin in from the edge.
			int x = margin * 2 + mImage.getMeasuredWidth();
			
			int y = 0;
			// Spare height is split into fifths and used only between lines, as the first line
			// starts at y 0: with mHeight 192 and line heights 40, 40, 30 and 30, delta is (192 −
			// 140) / 5 = 10.
			int delta = (mHeight - mDivision.getMeasuredHeight() - mModel.getMeasuredHeight() - mStyle.getMeasuredHeight() - mVin.getMeasuredHeight()) / 5;
			mDivision.layout(x, y, getMeasuredWidth(), y + mDivision.getMeasuredHeight());
			
			y += mDivision.getMeasuredHeight() + delta;
			mModel.layout(x, y, getMeasuredWidth(), y + mModel.getMeasuredHeight());
			
			y += mModel.getMeasuredHeight() + delta;
			mStyle.layout(x, y, getMeasuredWidth(), y + mStyle.getMeasuredHeight());
			
			y += mStyle.getMeasuredHeight() + delta;
			mVin.layout(x, y, getMeasuredWidth(), y + mVin.getMeasuredHeight());
			
			y += mVin.getMeasuredHeight() + delta;
		}
	}
}
