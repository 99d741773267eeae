/*
 * An Android service that exposes the app's network layer to clients through the INetService
 * binder. Every call goes to the one NetworkEngine built in onCreate. Most calls pass their
 * arguments on unchanged, while getLastError, getUserInfo and isRequestInProgress read the
 * engine's fields instead. downloadStyleList turns one argument into several engine calls. Clients
 * must bind with an Intent whose action is the INetService class name; any other action gets no
 * binder.
 */
package com.minoza.app.net;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.minoza.app.utils.Utils;

import java.util.Vector;

public class NetService extends Service {

	/**
	 * This is set in onCreate, which the system runs before onBind, so no binder call can reach a
	 * null engine.
	 */
	NetworkEngine mNetEngine;
	
	/**
	 * Calls from other processes arrive on binder threads, so these methods can run at the same
	 * time as each other.
	 */
	private final INetService.Stub mBinder = new INetService.Stub() {
		
		@Override
		public int getLastError()  throws RemoteException {
			return mNetEngine.mErrorCode;
		}
		
		@Override
		public String getUserInfo() throws RemoteException {
			// The user info crosses the binder as JSON text in a String; null means the engine
			// holds no user info.
			return mNetEngine.mUserInfo == null ? null : mNetEngine.mUserInfo.toJsonObject().toString();
		}
		
		@Override
		public boolean isRequestInProgress() throws RemoteException {
			// Both flags are static fields of NetworkEngine, so they are not tied to this
			// service's engine instance; the result is true if either one is set.
			return NetworkEngine.mRequestInProgress || NetworkEngine.mQueryStarted;
		}

		@Override
		public void login(String uid, String pwd)  throws RemoteException {
			mNetEngine.login(uid, pwd);
		}

		@Override
		public void fbLogin(String email, String firstName, String lastName) throws RemoteException {
			mNetEngine.fbLogin(email, firstName, lastName);
		}

		@Override
		public void signup(String userinfoJSON) throws RemoteException {
			mNetEngine.signup(userinfoJSON);
		}

		@Override
		public void syncDatabase()  throws RemoteException {
			mNetEngine.syncDatabase();
		}

		@Override
		public void downloadStyles(long modelId) throws RemoteException {
			mNetEngine.downloadStyles(modelId);
		}

		@Override
		public void downloadStyleList(String styleIds)  throws RemoteException {
			// For example, "12,34" gives two downloadStyle calls, for 12 and then 34, in the
			// listed order.
			Vector<String> sidArray = Utils.strExplode(',', styleIds);
			for(String sid : sidArray) {
				mNetEngine.downloadStyle(Utils.strToLong(sid));
			}
		}

		@Override
		public void downloadStyle(long styleId) {
			mNetEngine.downloadStyle(styleId);			
		}

		@Override
		public void downloadStyleGallery(long styleId)  throws RemoteException {
			mNetEngine.downloadStyleGallery(styleId);
		}

		@Override
		public void downloadConfigurationForStyle(long styleId, int configInfoType) throws RemoteException {
			mNetEngine.downloadConfigurationForStyle(styleId, configInfoType);
		}

		@Override
		public void downloadDivisionsForYear(String year) throws RemoteException {
			mNetEngine.downloadDivisionsForYear(year);
		}

		@Override
		public void downloadModelsForYearDivision(String year, long divisionId) throws RemoteException {
			mNetEngine.downloadModelsForYearDivision(year, divisionId);
		}

		@Override
		public void downloadYears() throws RemoteException {
			mNetEngine.downloadYears();
		}

		@Override
		public void downloadStyleImage(long styleId, String url) throws RemoteException {
			mNetEngine.downloadStyleImage(styleId, url);
		}

		@Override
		public void downloadAdvantages(long style1, long style2) throws RemoteException {
			mNetEngine.downloadAdvantages(style1, style2);
		}

		@Override
		public void downloadDealersInArea(double lat, double lng) throws RemoteException {
			mNetEngine.downloadDealersInArea(lat, lng);
		}

		@Override
		public void downloadInventoryCar(String vin) throws RemoteException {
			mNetEngine.downloadInventoryCar(vin);
		}

		@Override
		public void findDealerByLocation(double gpsLat, double gpsLng, String make, String userId)
				throws RemoteException {
			mNetEngine.findDealerByLocation(gpsLat, gpsLng, make, userId);
		}

		@Override
		public void findDealerByZip(String zipCode, String make, String userId) throws RemoteException {
			mNetEngine.findDealerByZip(zipCode, make, userId);
		}

		@Override
		public void downloadReviews(long styleId) throws RemoteException {
			mNetEngine.downloadReviews(styleId);
		}

		@Override
		public void downloadColors(long styleId) throws RemoteException {
			mNetEngine.downloadColors(styleId);
		}

		@Override
		public void downloadExperts() throws RemoteException {
			mNetEngine.downloadExperts();
		}

		@Override
		public void downloadPromotions(String vin, String postcode) throws RemoteException {
			mNetEngine.downloadPromotions(vin, postcode);
		}

		@Override
		public void postEvent(int eventFlag, String eventText) throws RemoteException {
			mNetEngine.postEvent(eventFlag, eventText);
		}

		@Override
		public void requestPassword(String email) throws RemoteException {
			mNetEngine.requestPassword(email);
		}

		@Override
		public String downloadCars(String searchCriteria) throws RemoteException {
			// Unlike the other download calls, which return nothing, this one hands the engine's
			// String result back to the caller.
			return mNetEngine.downloadCars(searchCriteria);
		}
		
	};

	@Override
	public void onCreate() {
		// This runs once for each service instance, before any binder call can arrive.
		Utils.initFormats(this);
		mNetEngine = new NetworkEngine(this);
	}

    @Override
    public IBinder onBind(Intent intent) {
    	// Returning null refuses the bind, so an Intent with another action, or with none, gets no
    	// connection.
    	return INetService.class.getName().equals(intent.getAction()) ? mBinder : null;    	
    }

}
