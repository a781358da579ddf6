// Stand-in for Fyber's request errors.
package com.fyber.requesters;

public enum RequestError {
	SDK_NOT_STARTED("The SDK was not started");

	final String mDescription;

	RequestError(String description) { mDescription = description; }

	public String getDescription() { return mDescription; }
}
