package com.minoza.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.analytics.Tracker;
import com.minoza.app.net.INetService;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * The application: binds NetService once for the whole app and holds the app-wide statics.
 */
public class MinoZa extends Application {

	public static final Logger log = Logger.getLogger("MinoZa");

	public enum TrackerName { APP_TRACKER }

	/**
	 * Written only by the connection callbacks below, which run on the main thread.
	 */
	static INetService sNetService;
	static String sServerUrl;

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any screen or service of the app, so getServerUrl is
		// set before anyone reads it.
		sServerUrl = getString(R.string.server_url);
		new AppPreferences(this, true);
		// Only an intent whose action is the INetService class name gets the binder (NetService.onBind).
		Intent intent = new Intent(INetService.class.getName()).setPackage(getPackageName());
		bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// Set before the sync check so that a screen reading getNetService from now on
				// sees the live service.
				sNetService = INetService.Stub.asInterface(service);
				// A screen that found no service yet left lastFullSync at 0: the sync runs now.
				try {
					if (new AppPreferences(MinoZa.this).getLong(AppPreferences.LAST_FULL_SYNC) == 0)
						sNetService.syncDatabase();
				} catch (RemoteException e) {
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// With BIND_AUTO_CREATE the binding stays registered, so onServiceConnected runs
				// again if the service comes back.
				sNetService = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/** The bound service, or null until the bind completes. */
	public static INetService getNetService() {
		return sNetService;
	}

	/** The address of the app's server, without a trailing slash. */
	public static String getServerUrl() {
		return sServerUrl;
	}

	/** The folder of the database file and the image cache, without a trailing slash. */
	public static String getDataFolder(Context ctx) {
		return ctx.getFilesDir().getAbsolutePath();
	}

	/**
	 * Coordinates pass through unchanged.
	 */
	public static double DEBUG_LAT(double lat) {
		return lat;
	}

	public static double DEBUG_LON(double lon) {
		return lon;
	}

	/**
	 * Synchronized so two threads asking at once share one Tracker per name.
	 */
	public synchronized Tracker getTracker(TrackerName name) {
		if (!mTrackers.containsKey(name))
			mTrackers.put(name, new Tracker());
		return mTrackers.get(name);
	}
}
