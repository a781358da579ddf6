package com.velnebex.cornutopia.utopia.corn.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Hands Google Play's PURCHASES_UPDATED broadcast on to its listener.
public class IabBroadcastReceiver extends BroadcastReceiver {
	public interface IabBroadcastListener {
		void receivedBroadcast();
	}

	private final IabBroadcastListener mListener;

	public IabBroadcastReceiver(IabBroadcastListener listener) { mListener = listener; }

	@Override
	public void onReceive(Context context, Intent intent) { mListener.receivedBroadcast(); }
}
