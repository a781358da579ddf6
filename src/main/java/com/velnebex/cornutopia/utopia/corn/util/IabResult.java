package com.velnebex.cornutopia.utopia.corn.util;

// Result of an in-app billing operation: a Play billing response code, or one of IabHelper's own (below zero).
public class IabResult {
	final int mResponse;
	final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message + " (response: " + response + ")";
	}

	public boolean isSuccess() { return mResponse == 0; }
	public boolean isFailure() { return !isSuccess(); }
	@Override
	public String toString() { return "IabResult: " + mMessage; }
}
