/*
 * Shows the user's garage as a two-group tree: the current vehicle kept in preferences, then the
 * saved new-car styles and used cars read from the database. fillData rebuilds the whole tree and
 * footer from the current fields, so every change (a menu toggle, a tap in compare mode, a delete,
 * a returned result or a download broadcast) ends by calling it again. In compare mode each row
 * shows a check state instead of a disclosure arrow, and toggleCheck keeps at most two selected
 * ids plus optional image URLs. CompareFooter passes these to the comparison screens, and the same
 * bundle keys restore them after recreation or from launch extras.
 */
package com.minoza.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minoza.app.controls.ButtonHeader;
import com.minoza.app.controls.FloatingButtonsLayout;
import com.minoza.app.controls.TreeViewGroup;
import com.minoza.app.controls.drawable.BoundedColorDrawable;
import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelCurrentVehicle;
import com.minoza.app.model.ModelDivision;
import com.minoza.app.model.ModelModel;
import com.minoza.app.model.ModelStyle;
import com.minoza.app.model.ModelUsedCar;
import com.minoza.app.utils.Utils;

import java.util.Vector;

public class GarageActivity extends Activity {
	AppPreferences mPrefs;
	MainDbInterface mDb;
	FloatingButtonsLayout mContentView;
	ButtonHeader mHeader;
	ProgressDialog mProgress;
	TreeViewGroup mTree;
	/**
	 * When true, row taps toggle selection instead of opening detail screens, and a CompareFooter
	 * is attached.
	 */
	boolean mCompareMode;
	/**
	 * Selection slots hold -1 when empty; the current vehicle is stored as id 0, saved styles and
	 * used cars by their style id.
	 */
	long mSelected1;
	long mSelected2;
	/**
	 * Image URLs are only filled for used-car selections; style and current-vehicle picks pass
	 * null, which clears the matching URL.
	 */
	String mSelectedImageUrl1;
	String mSelectedImageUrl2;
	/**
	 * Rebuilds the list when a download finishes, passing false as the download flag, unlike the
	 * initial fill in onCreate.
	 */
	BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent i) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					fillData(false);
				}
			});
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.initFormats(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mPrefs = new AppPreferences(this);
		mDb = new MainDbInterface(this);
		mCompareMode = false;
		mSelected1 = -1;
		mSelected2 = -1;
		// With no saved state, launch extras are read under the same keys, so a caller can open
		// the screen already in compare mode with preselected items.
		if(savedInstanceState == null)
			savedInstanceState = getIntent().getExtras();
		if(savedInstanceState != null) {
			if(savedInstanceState.containsKey("compareMode"))
				mCompareMode = savedInstanceState.getBoolean("compareMode");
			if(savedInstanceState.containsKey("selection1"))
				mSelected1 = savedInstanceState.getLong("selection1");
			if(savedInstanceState.containsKey("selection2"))
				mSelected2 = savedInstanceState.getLong("selection2");
			if(savedInstanceState.containsKey("keySelectionImageUrl1"))
				mSelectedImageUrl1 = savedInstanceState.getString("keySelectionImageUrl1");
			if(savedInstanceState.containsKey("keySelectionImageUrl2"))
				mSelectedImageUrl2 = savedInstanceState.getString("keySelectionImageUrl2");
		}
		mHeader = new ButtonHeader(this);
		mHeader.setLabel(getString(R.string.title_garage));
		mTree = new TreeViewGroup(this);
		mTree.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mTree.setBackgroundColor(Color.WHITE);
		LinearLayout parent = new LinearLayout(this);
		parent.addView(mTree);
		// No floating buttons are supplied; the layout only carries the header, the tree and, in
		// compare mode, a footer.
		mContentView = new FloatingButtonsLayout(this, parent, (android.widget.Button[])null);
		mContentView.setHeader(mHeader);
		parent.setBackgroundColor(Color.WHITE);
		setContentView(mContentView);
		parent.setPadding(0, 0, 0, 0);
		// Registered for the whole activity lifetime and unregistered in onDestroy, where a
		// failing unregister is caught and logged.
		registerReceiver(mDataUpdateReceiver, new IntentFilter("com.minoza.app.net.DOWNLOAD_FINISHED"));
        // Get tracker.
        Tracker t = ((MinoZa)getApplication()).getTracker(MinoZa.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("GarageActivity");
        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
		// The first fill passes true, unlike the later refreshes in this class, which pass false
		// except after a delete or a new current vehicle.
		fillData(true);
	}
	
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match those read in onCreate and sent to the compare screens; null URLs are left
		// out so a restore keeps the field null.
		outState.putBoolean("compareMode", mCompareMode);
		outState.putLong("selection1", mSelected1);
		outState.putLong("selection2", mSelected2);
		if(mSelectedImageUrl1 != null)
			outState.putString("keySelectionImageUrl1", mSelectedImageUrl1);
		if(mSelectedImageUrl2 != null)
			outState.putString("keySelectionImageUrl2", mSelectedImageUrl2);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		// A dialog still showing from fillData is dismissed before the window goes away.
		if(mProgress != null && mProgress.isShowing()) mProgress.dismiss();
		try { unregisterReceiver(mDataUpdateReceiver); } catch(Exception ex) { ex.printStackTrace(); }
	};
	
	/**
	 * Tapping a selected id clears its slot; otherwise the first empty slot is filled, and with
	 * both full slot 1 is overwritten. Example: (5,-1) toggle 7 gives (5,7); toggle 9 gives (9,7);
	 * toggle 7 gives (9,-1).
	 */
	void toggleCheck(long id, String imageURL) {
		if(mSelected1 == id) { mSelected1 = -1; mSelectedImageUrl1 = null; }
		else if(mSelected2 == id) { mSelected2 = -1; mSelectedImageUrl2 = null; }
		else {
			if(mSelected1 == -1) { mSelected1 = id; mSelectedImageUrl1 = imageURL; }
			else if(mSelected2 == -1) { mSelected2 = id; mSelectedImageUrl2 = imageURL; }
			else { mSelected1 = id; mSelectedImageUrl1 = imageURL; }
		}
	}

	/**
	 * Rebuilds every row from scratch, so row state such as check marks is never updated in place;
	 * callers change fields and then call this.
	 */
	public void fillData(boolean download) {
		// Any earlier loading dialog is closed first because the end of this method may open a new
		// one.
		if(mProgress != null) try { mProgress.dismiss(); } catch(Exception ex) { }
		mTree.reset();
		// The group index (0 here, 1 for saved cars) fixes the order of the two sections.
		TreeViewGroup.ItemGroup group = mTree.getOrAddGroup(getString(R.string.label_garage_current_vehicle), 0, "0");
		final ModelCurrentVehicle vehicle = mPrefs.getCurrentVehicle();
		TreeViewGroup.TreeItem treeItem;
		if(vehicle != null) {
			treeItem = new TreeViewGroup.TreeItem(this);
			treeItem.setCookie(vehicle);
			treeItem.getDefaultView().setLabel(vehicle.getYear() + " " + vehicle.getDivision());
			treeItem.getDefaultView().setDetails(vehicle.getModel());
			// When no cached image comes back, a blank white drawable of the same 132x66 scaled
			// size keeps the row height and text position unchanged.
			Bitmap b = mDb.mTblStyleImageCache.get(vehicle.getStyleId(), download);
			Drawable icon;
			if(b != null) icon = new BitmapDrawable(b);
			else {
				icon = new BoundedColorDrawable(Color.WHITE);
				((BoundedColorDrawable)icon).setIntrinsicSize(Utils.scale(132), Utils.scale(66));
			}
			treeItem.getDefaultView().setIcon(icon);
			treeItem.getDefaultView().setHeight(Utils.scale(66));
			treeItem.getDefaultView().setIconHeight(Utils.scale(66));
			if(mCompareMode) {
				// The current vehicle counts as selected when either slot holds 0, the id
				// toggleCheck receives for it.
				if(mSelected1 == 0 || mSelected2 == 0)
					treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check));
				else
					treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check_empty));
			} else
				treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
			treeItem.getDefaultView().setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if(mCompareMode) {
						toggleCheck(0, null);
						fillData(false);
					} else {
						Intent i = new Intent(GarageActivity.this, CurrentVehicleViewActivity.class);
						// Result code 301 is not handled in onActivityResult, so returning from
						// that screen does not refresh the list.
						startActivityForResult(i, 301);
					}
				}
			});
			treeItem.getDefaultView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
				@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
					menu.setHeaderTitle(R.string.label_garage_current_vehicle);
					menu.add(R.string.menu_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						@Override public boolean onMenuItemClick(MenuItem item) {
							// Deleting drops the cached style image before clearing the
							// preference, then a full refill shows the placeholder row.
							mDb.mTblStyleImageCache.delete(vehicle.getStyleId());
							mPrefs.setCurrentVehicle(null);
							fillData(true);
							return true;
						}
					});
				}
			});
			group.getItems().add(treeItem);
		} else {
			// Without a current vehicle, a centered trigger row opens the car selector; its result
			// arrives under request code 300.
			treeItem = new TreeViewGroup.TreeItem(this);
			treeItem.getDefaultView().setLabel(R.string.label_garage_current_vehicle_trigger);
			treeItem.getDefaultView().setCenterAlign(true);
			treeItem.getDefaultView().setHeight(Utils.scale(66));
			treeItem.getDefaultView().setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent i = new Intent(GarageActivity.this, CarSelectorActivity.class);
					startActivityForResult(i, 300);
				}
			});
			group.getItems().add(treeItem);
		}
		group = mTree.getOrAddGroup(getString(R.string.label_garage_saved), 1, "1");
		Vector<ModelStyle> savedCars = mDb.mTblStyle.getSaved(download);
		Vector<ModelUsedCar> savedUsedCars = mDb.mTblUsedCar.getSaved();
		// When both saved lists are empty, a single non-clickable two-line row explains that
		// nothing is saved.
		if(savedCars.size() == 0 && savedUsedCars.size() == 0) {
			TreeViewGroup.MultilineTreeItemView itemView = new TreeViewGroup.MultilineTreeItemView(this);
			treeItem = new TreeViewGroup.TreeItem(this, itemView);
			itemView.setTreeItem(treeItem);
			itemView.setLabel(R.string.label_garage_no_cars_label);
			itemView.setDetails(R.string.label_garage_no_cars_details);
			itemView.setCenterAlign(true);
			itemView.setClickable(false);
			itemView.setHeight(Utils.scale(66));
			group.getItems().add(treeItem);
		} else {
			if(savedCars.size() > 0) {
				for(final ModelStyle style : savedCars) {
					treeItem = new TreeViewGroup.TreeItem(this);
					treeItem.setCookie(style);
					ModelModel model = mDb.mTblModel.get(style.getModelId());
					// Styles whose model row is missing are skipped, so the list can show fewer
					// rows than saved styles.
					if(model == null) continue;
					ModelDivision division = mDb.mTblDivision.get(model.getDivisionId());
					treeItem.getDefaultView().setLabel(model.getYear() + " " + division.getName());
					treeItem.getDefaultView().setDetails(model.getName());
					treeItem.getDefaultView().setIcon(model.getIcon(this));
					treeItem.getDefaultView().setHeight(Utils.scale(66));
					treeItem.getDefaultView().setIconHeight(Utils.scale(66));
					if(mCompareMode) {
						if(mSelected1 == style.getStyleId() || mSelected2 == style.getStyleId())
							treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check));
						else
							treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check_empty));
					} else
						treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
					treeItem.getDefaultView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The style is read back from the tapped view's cookie, which was set
							// to the same object when the row was built.
							ModelStyle style = (ModelStyle)((TreeViewGroup.DefaultTreeItemView)v).getTreeItem().getCookie();
							if(mCompareMode) {
								// Style picks carry no image URL, so the matching URL slot becomes
								// null.
								toggleCheck(style.getStyleId(), null);
								fillData(false);
							} else {
								Intent i = new Intent(GarageActivity.this, StyleViewActivity.class);
								i.putExtra("styleId", style.getStyleId());
								startActivityForResult(i, 104);
							}
						}
					});
					treeItem.getDefaultView().setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
							final ModelStyle style = (ModelStyle)((TreeViewGroup.DefaultTreeItemView)v).getTreeItem().getCookie();
							menu.setHeaderTitle(R.string.label_garage_saved);
							menu.add(R.string.menu_delete).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
								@Override public boolean onMenuItemClick(MenuItem item) {
									// Only the saved-car record is removed; the list is then
									// rebuilt with the download flag set to true.
									mDb.mTblSavedCar.delete(style.getStyleId());
									fillData(true);
									return true;
								}
							});
						}
					});
					group.getItems().add(treeItem);
				}
			}
			if(savedUsedCars.size() > 0) {
				for(final ModelUsedCar usedCar : savedUsedCars) {
					treeItem = new TreeViewGroup.TreeItem(this);
					treeItem.setCookie(usedCar);
					treeItem.getDefaultView().setLabel(usedCar.getYear() + " " + usedCar.getMake());
					treeItem.getDefaultView().setDetails(usedCar.getModel());
					Drawable img = usedCar.getIcon(this);
					if(img == null) treeItem.getDefaultView().setIcon(R.drawable.placeholder);
					else treeItem.getDefaultView().setIcon(img);
					treeItem.getDefaultView().setHeight(Utils.scale(66));
					treeItem.getDefaultView().setIconHeight(Utils.scale(66));
					if(mCompareMode) {
						// Used cars are matched against the slots by their style id, the same
						// value toggleCheck stores for them.
						if(mSelected1 == usedCar.getStyleID() || mSelected2 == usedCar.getStyleID())
							treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check));
						else
							treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.check_empty));
					} else
						treeItem.getDefaultView().setAccessoryView(getResources().getDrawable(R.drawable.disclosure));
					treeItem.getDefaultView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ModelUsedCar usedCar = (ModelUsedCar)((TreeViewGroup.DefaultTreeItemView)v).getTreeItem().getCookie();
							if(mCompareMode) {
								// The first icon URL is kept with the selection and sent to the
								// comparison screens alongside the id.
								toggleCheck(usedCar.getStyleID(), usedCar.getFirstIconURL());
								fillData(false);
							} else {
								Intent i = new Intent(GarageActivity.this, UsedCarViewActivity.class);
								// Used cars open by database row id, while saved styles open by
								// style id; both use request code 104, which onActivityResult
								// ignores.
								i.putExtra("usedCarDbId", usedCar.getId());
								startActivityForResult(i, 104);
							}
						}
					});
					group.getItems().add(treeItem);
				}
			}
		}
		// The footer is recreated on each fill so its button states match the current selections.
		if(mCompareMode) {
			mContentView.setFooter(new CompareFooter(this));
		} else {
			mContentView.setFooter(null);
		}
		// Rows added above take effect only after commit.
		mTree.commit();
		try {
			// While the network service reports a request in progress, a non-cancelable loading
			// dialog stays until the next fillData, such as the one run by the download broadcast;
			// any exception here is ignored.
			if(MinoZa.getNetService().isRequestInProgress())
				mProgress = ProgressDialog.show(this, null, getString(R.string.alert_loading), true, false);
		} catch(Exception ex) { }
	}
	
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// The menu is cleared and rebuilt each time because the single item's title depends on
		// mCompareMode.
		menu.clear();
		menu.add(0, 7, 0, mCompareMode ? R.string.menu_cancel_compare : R.string.menu_compare).
					setIcon(android.R.drawable.ic_menu_view);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case 7:
			// Leaving compare mode keeps the two selections, so they reappear when compare mode is
			// turned on again.
			mCompareMode = !mCompareMode;
			fillData(false);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only the car selector result (300) is handled: its extras build the new current vehicle,
		// which is stored before the refill.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case 300:
				ModelCurrentVehicle vehicle = new ModelCurrentVehicle(intent.getExtras(), mDb);
				mPrefs.setCurrentVehicle(vehicle);
				fillData(true);
				break;
			}
		}
	}
	
	/**
	 * Reads the selection fields once at construction, which is why fillData builds a new footer
	 * after each change.
	 */
	class CompareFooter extends LinearLayout {
		public CompareFooter(Context ctx) {
			super(ctx);
			setOrientation(LinearLayout.VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setBackgroundColor(0xFF666666);
			TextView label = new TextView(ctx);
			label.setTextColor(0xFF2DBF00);
			label.setPadding(0, Utils.scale(5), 0, Utils.scale(5));
			label.setText(R.string.label_select_to_compare);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			addView(label);
			LinearLayout buttonContainer = new LinearLayout(ctx);
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);
			buttonContainer.setPadding(Utils.scale(10), 0, Utils.scale(10), 0);
			Button btnFeatureCompare = new Button(ctx);
			btnFeatureCompare.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			btnFeatureCompare.setText(R.string.button_feature_by_feature);
			// Comparison needs both slots filled; with one or none selected the button is
			// disabled.
			btnFeatureCompare.setEnabled(mSelected1 != -1 && mSelected2 != -1);
			btnFeatureCompare.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent i = new Intent(GarageActivity.this, CompareFeatureActivity.class);
					i.putExtra("selection1", mSelected1);
					i.putExtra("selection2", mSelected2);
					if(mSelectedImageUrl1 != null) i.putExtra("keySelectionImageUrl1", mSelectedImageUrl1);
					if(mSelectedImageUrl2 != null) i.putExtra("keySelectionImageUrl2", mSelectedImageUrl2);
					// Request codes 400 and 401 have no handling in onActivityResult, so the
					// garage is not refreshed on return.
					GarageActivity.this.startActivityForResult(i, 400);
				}
			});
			buttonContainer.addView(btnFeatureCompare);
			Button btnAdvantagesCompare = new Button(ctx);
			btnAdvantagesCompare.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
			btnAdvantagesCompare.setText(R.string.button_advantages);
			// Same condition as the feature button, written as the negation of either slot being
			// empty.
			btnAdvantagesCompare.setEnabled(!(mSelected1 == -1 || mSelected2 == -1));
			btnAdvantagesCompare.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent i = new Intent(GarageActivity.this, CompareAdvantageActivity.class);
					i.putExtra("selection1", mSelected1);
					i.putExtra("selection2", mSelected2);
					if(mSelectedImageUrl1 != null) i.putExtra("keySelectionImageUrl1", mSelectedImageUrl1);
					if(mSelectedImageUrl2 != null) i.putExtra("keySelectionImageUrl2", mSelectedImageUrl2);
					GarageActivity.this.startActivityForResult(i, 401);
				}
			});
			buttonContainer.addView(btnAdvantagesCompare);
			addView(buttonContainer);
		}
	}
	
}
