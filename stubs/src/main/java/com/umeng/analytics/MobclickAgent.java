// Stand-in for the Umeng analytics SDK's MobclickAgent: the calls are recorded in memory, in order, and nothing
// is sent.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
	private static final List<String> sEvents = new ArrayList<String>();
	private static boolean sActivityDurationTrack = true;

	/** With false the app reports its pages itself (onPageStart/onPageEnd) instead of one page per activity. */
	public static void openActivityDurationTrack(boolean enabled) {
		sActivityDurationTrack = enabled;
	}

	public static void onPageStart(String page) {
		sEvents.add("pageStart " + page);
	}

	public static void onPageEnd(String page) {
		sEvents.add("pageEnd " + page);
	}

	/** Starts the session time; with activity tracking on, the activity also counts as a page. */
	public static void onResume(Context context) {
		String name = context.getClass().getSimpleName();
		sEvents.add("resume " + name);
		if (sActivityDurationTrack) {
			sEvents.add("pageStart " + name);
		}
	}

	public static void onPause(Context context) {
		String name = context.getClass().getSimpleName();
		if (sActivityDurationTrack) {
			sEvents.add("pageEnd " + name);
		}
		sEvents.add("pause " + name);
	}

	public static void onEvent(Context context, String eventId, String label) {
		sEvents.add("event " + eventId + "=" + label);
	}

	/** The recorded calls, oldest first. */
	public static List<String> getEvents() {
		return sEvents;
	}
}
