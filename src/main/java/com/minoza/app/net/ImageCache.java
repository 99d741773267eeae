/*
 * Serves images for URLs from files in the app data folder. When no readable file exists and a
 * download is asked for, it fetches the image on an AsyncTask and then sends a broadcast. getImage
 * wraps getImageAsBitmap, which returns null both for a bad URL and while a download is running.
 * Callers therefore show nothing at first and load again after the IMAGE_DOWNLOAD_FINISHED
 * broadcast, which carries the same URL in its "url" extra. mInProgress counts each download from
 * its start on the worker thread until its broadcast.
 */
package com.minoza.app.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.minoza.app.MinoZa;
import com.minoza.app.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCache {

	Context mCtx;

	protected static final int UPDATE_BROADCAST_MSG = 100;

	/**
	 * The count goes up when doInBackground starts, not at execute(), so a task that is queued but
	 * not yet running is not counted.
	 */
	final AtomicInteger mInProgress = new AtomicInteger();

	public ImageCache(Context ctx) {
		mCtx = ctx;
	}

	public boolean isRequestInProgress() {
		return mInProgress.get() > 0;
	}

	public Drawable getImage(String uri) {
		return getImage(uri, true);
	}

	public Drawable getImage(String uri, boolean forceDownload) {
		Drawable img = null;
		Bitmap bmp = getImageAsBitmap(uri, forceDownload);
		if(bmp != null) {
			img = new BitmapDrawable(bmp);
		}
		return img;
	}

	public Bitmap getImageAsBitmap(String uri, boolean forceDownload) {
		// The text "null" is treated the same as a missing URL.
		if(uri == null || uri.equals("") || uri.equals("null")) {
			return null;
		}
		// The encoded URL becomes the file name, so the same URL always maps to the same file and
		// each URL has one cache entry.
		String name = Utils.Base64Coder.encodeString(uri);
		final File file = new File(MinoZa.getDataFolder(mCtx) + "/" + name);
		if(file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath()); 
			// A file that does not decode, such as an empty one, falls through, and when
			// forceDownload is set it is downloaded again over the old file.
			if(bitmap != null) {
				return bitmap;
			}
		}
		if(forceDownload) {
			new AsyncTask<String, Void, Boolean>() {
				String url;
				@Override
				protected Boolean doInBackground(String... params) {
					mInProgress.incrementAndGet();
					url = params[0];
					HttpClient httpclient = new DefaultHttpClient();
					// The storage host prefix is replaced by MinoZa.getServerUrl(), so such images
					// come from the app's server; a URL without that prefix is requested
					// unchanged.
					HttpGet httpget = new HttpGet(url.replace("https://s3.amazonaws.com", MinoZa.getServerUrl()));
					FileOutputStream fos = null;
					try {
						HttpResponse response = httpclient.execute(httpget);
						// A reply other than 200 writes nothing and leaves any earlier file as it
						// was.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
							BufferedInputStream inputStream = new BufferedInputStream(response.getEntity().getContent());
							file.createNewFile();
							fos = new FileOutputStream(file);
							byte [] buffer=new byte[1024];
							while (true) {
								int len = inputStream.read(buffer, 0, buffer.length);
								if(len == -1)
									break;
								fos.write(buffer, 0, len);
							}
							fos.close();
						}
					} catch (Exception e) {
						// A partly written file would be read back as the image, so it is removed.
						try { fos.close(); } catch (Exception e2) { }
						file.delete();
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
					// The result is true whether or not the download worked, so the broadcast also
					// goes out after a failure and receivers must check the cache again.
					return true;
				}
				
				@Override
				protected void onPostExecute(Boolean result) {
					mCtx.sendBroadcast(new Intent("com.minoza.app.net.IMAGE_DOWNLOAD_FINISHED").putExtra("url", url));					
					// This download leaves the count on the main thread after the broadcast is sent.
					mInProgress.decrementAndGet();
				}
				
			}.execute(uri);
		}
		// Null here means "not cached yet"; with forceDownload the caller learns of the new file
		// only through the broadcast.
		return null;
	}
}
