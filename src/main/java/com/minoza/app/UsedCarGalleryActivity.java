/*
 * Shows the photos of one used car in a full-screen gallery. The car is loaded by database id when
 * one is given, otherwise rebuilt from JSON text, and the activity finishes if neither yields a
 * car. The image URLs come from the car's comma-separated list, dropping the first one when there
 * is more than one. Selecting an item asks the image cache for that bitmap. An image-download
 * broadcast then rebuilds the adapter and restores the selection. The selection is tracked as the
 * selected URL's hashCode, which doubles as the adapter's item id, and it is saved together with
 * the car's id or JSON text.
 */
package com.minoza.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.minoza.app.database.MainDbInterface;
import com.minoza.app.model.ModelUsedCar;
import com.minoza.app.net.ImageCache;
import com.minoza.app.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class UsedCarGalleryActivity extends Activity {
    Gallery mGallery;
    ImageCache mCache;
    Vector<String> mGalleryItems;
    MainDbInterface mDb;
    ModelUsedCar mUsedCar;
    /**
     * Holds the hashCode of the selected URL, not a position; updateContent compares it against
     * each URL's hashCode.
     */
    int mSelection;
    /**
     * Zero means the car did not come from the database, and onSaveInstanceState then saves the
     * JSON text instead.
     */
    long mSavedUsedCarId;
    String mJSONCar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initFormats(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDb = new MainDbInterface(this);
        mCache = new ImageCache(this);
        Bundle extras;
        extras = savedInstanceState != null ? savedInstanceState : getIntent()
                .getExtras();
        if (extras != null) {
            if (extras.containsKey("selection"))
                mSelection = extras.getInt("selection");
            // A database id takes precedence; otherwise the car is rebuilt from its JSON text, and
            // a parse failure leaves mUsedCar null, which closes the screen below.
            if (extras.containsKey("usedCarDbId")) {
                mSavedUsedCarId = extras.getLong("usedCarDbId");
                mUsedCar = mDb.mTblUsedCar.get(mSavedUsedCarId);
            } else {
                try {
                    mJSONCar = extras.getString("usedCarJsonObject");
                    JSONObject car = new JSONObject(mJSONCar);
                    if (car != null)
                        mUsedCar = new ModelUsedCar(car);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // No car to show (no extras, text that does not parse, or a row that is gone)
        if (mUsedCar == null) {
            finish();
            // The return keeps the gallery and receiver from being set up when the activity is
            // closing.
            return;
        }
        mGallery = new Gallery(this);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // The bounds check protects against a position beyond the URL list; fetching the
                // bitmap here is what later leads to the download broadcast that refreshes the
                // images.
                if (pos < mGalleryItems.size())
                    mCache.getImageAsBitmap(mGalleryItems.get(pos), true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.setContentView(mGallery);
        IntentFilter filter = new IntentFilter(
                "com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED");
        // Registration happens only after a car was found, so the early finish above leaves it
        // unregistered, and onDestroy's catch absorbs the resulting unregister error.
        this.registerReceiver(mDataUpdateReceiver, filter);

        // For example, "a.jpg,b.jpg,c.jpg" leaves [b.jpg, c.jpg], while a single "a.jpg" is kept
        // as the only item.
        mGalleryItems = createVector(mUsedCar.getImagesURLs().split(","));
        if (mGalleryItems.size() > 1)
            mGalleryItems.remove(0);
        updateContent();
    }

    /**
     * Copies the split array into a new Vector in the same order.
     */
    Vector<String> createVector(String[] urls) {
        Vector<String> result = new Vector<String>();
        for (int i = 0; i < urls.length; i++)
            result.add(urls[i]);
        return result;
    }

    BroadcastReceiver mDataUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsedCarGalleryActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The selected item id is captured before updateContent swaps in a new
                    // adapter, so the user stays on the same photo after the refresh.
                    mSelection = (int) mGallery.getSelectedItemId();
                    updateContent();
                }
            });
        }
    };

    /**
     * A fresh adapter makes every view call getView again and pick up images the cache now holds.
     * The selection is then restored to the first position whose URL hashCode equals mSelection,
     * and stays unchanged when none matches.
     */
    public void updateContent() {
        mGallery.setAdapter(new ImageAdapter(this));
        for (int i = 0; i < mGalleryItems.size(); i++)
            if (mGalleryItems.get(i).hashCode() == mSelection) {
                mGallery.setSelection(i);
                break;
            }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This is also reached after the early finish in onCreate, when the receiver was never
            // registered; unregisterReceiver then throws and the catch only logs it.
            unregisterReceiver(mDataUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The car is saved the same way it was loaded, by database id when nonzero and otherwise
        // by its JSON text, so onCreate can rebuild it after recreation.
        if (mSavedUsedCarId != 0L)
            outState.putLong("usedCarDbId", mSavedUsedCarId);
        else {
            outState.putString("usedCarJsonObject", mJSONCar);
        }
        // The item id is an int hashCode widened to long, so casting it back to int loses nothing.
        outState.putInt("selection", (int) mGallery.getSelectedItemId());
    }

    /**
     * Reads the activity's URL list and image cache directly, so getCount always matches
     * mGalleryItems.
     */
    public class ImageAdapter extends BaseAdapter {
        /**
         * The image getView loaded last; each view measures from its own image.
         */
        Drawable mCurImage;
        private Context mContext;

        public ImageAdapter(Context c) {
            mContext = c;
        }

        @Override
        public int getCount() {
            return mGalleryItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mGalleryItems.elementAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The URL's hashCode serves as the id that the selection logic saves and matches.
            return mGalleryItems.elementAt(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(mContext) {
                @Override
                protected void onMeasure(int widthMeasureSpec,
                                         int heightMeasureSpec) {
                    // For an 800x600 image and a width of 480, the height is 600*480/800 = 360;
                    // with no drawable it is (480/4)*3 = 360.
                    int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
                    // Keep the image's aspect ratio, or 4:3 while no image is loaded
                    setMeasuredDimension(widthSpecSize, getDrawable() != null ? (getDrawable()
                            .getIntrinsicHeight() * widthSpecSize)
                            / getDrawable().getIntrinsicWidth()
                            : (widthSpecSize / 4) * 3);
                }
            };
            String url = mGalleryItems.elementAt(position);
            mCurImage = mCache.getImage(url, false);
            // If this second lookup also returns null, the view has no drawable and measures at
            // 4:3 until a download broadcast rebuilds the adapter.
            if (mCurImage == null)
                mCurImage = mCache.getImage(url);
            imageView.setImageDrawable(mCurImage);
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
            imageView.setBackgroundColor(Color.TRANSPARENT);
            return imageView;
        }
    }
}
