package com.minoza.app;

import android.content.ComponentName;
import android.content.Intent;

import com.minoza.app.net.INetService;
import com.minoza.app.net.NetService;
import com.minoza.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The host's part under Robolectric: Android would create NetService for MinoZa's bind, Robolectric
 * does not, so its binder is registered for the bind intent before MinoZa binds. The stand-in server
 * runs once per test JVM on localhost (a free port unless standin.port names one), and the app's server setting points at it.
 */
public class TestMinoZa extends MinoZa {

	static StandInServer sServer;

	@Override
	public void onCreate() {
		// Same action and package as the intent MinoZa binds with, so the registration matches its
		// bind.
		Intent intent = new Intent(INetService.class.getName()).setPackage(getPackageName());
		// Registered before super.onCreate, since the bind happens there.
		Shadows.shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(this, NetService.class), Robolectric.setupService(NetService.class).onBind(intent));
		super.onCreate();
		try {
			// The server is kept in a static field, so it starts once per JVM and every later test
			// reuses it.
			if (sServer == null)
				sServer = StandInServer.start(Integer.getInteger("standin.port", 0));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// The server URL is set on each app create, after the server is known to be running.
		sServerUrl = "http://localhost:" + sServer.getPort();
	}
}
