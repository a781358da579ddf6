// Stand-in for TalkingData's player account: logs what it is told.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType { ANONYMOUS }

	final String mAccountId;

	TDGAAccount(String accountId) { mAccountId = accountId; }

	public static TDGAAccount setAccount(String accountId) {
		Log.d(TalkingDataGA.TAG, "setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) { Log.d(TalkingDataGA.TAG, "setAccountType " + mAccountId + " " + type); }
	public void setLevel(int level) { Log.d(TalkingDataGA.TAG, "setLevel " + mAccountId + " " + level); }
	public String getAccountId() { return mAccountId; }
}
