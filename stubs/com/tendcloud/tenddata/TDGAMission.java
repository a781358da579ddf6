// Stand-in for TalkingData's missions: logs what it is told.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAMission {
	public static void onBegin(String missionId) { Log.d(TalkingDataGA.TAG, "mission onBegin " + missionId); }
	public static void onCompleted(String missionId) { Log.d(TalkingDataGA.TAG, "mission onCompleted " + missionId); }
}
