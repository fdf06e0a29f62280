// Stand-in for the JPush SDK's JPushInterface: no push service. It keeps the alias and tags the app sets and
// answers every call with success; its action and extra names let a test drive the app's receiver with a
// broadcast.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {
	private static final String TAG = "JPushInterface";

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static String sAlias = "";
	private static Set<String> sTags = new HashSet<String>();

	/** Page statistics of the push service; nothing is collected here. */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	/** Sets the alias and keeps the tags; "" clears the alias. */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		sAlias = alias;
		// Answers at once, on the caller's thread, with code 0; the JPush SDK reports the result
		// later, asynchronously.
		callback.gotResult(0, sAlias, sTags);
	}

	/** Sets both; "" and an empty set clear them. */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		sAlias = alias;
		sTags = new HashSet<String>(tags);
		callback.gotResult(0, sAlias, sTags);
	}

	public static String getAlias() {
		return sAlias;
	}

	public static Set<String> getTags() {
		return sTags;
	}
}
