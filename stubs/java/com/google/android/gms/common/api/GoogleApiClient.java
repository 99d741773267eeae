// Stand-in for Play services' GoogleApiClient: connect() reports onConnected at once to the
// callbacks given to the Builder; the client keeps its Context for LocationServices.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	private final Context mContext;
	private final ConnectionCallbacks mCallbacks;

	GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
		mContext = context;
		mCallbacks = callbacks;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Calls onConnected straight away on the calling thread with a null hint; Play services
	 * connects asynchronously and reports the result later.
	 */
	public void connect() {
		if (mCallbacks != null)
			mCallbacks.onConnected(null);
	}

	public void disconnect() {
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {

		private final Context mContext;
		private ConnectionCallbacks mCallbacks;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			mCallbacks = listener;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}
}
