package com.lanrotor.glocalme;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.constant.ResponseConstants;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.mina.ConnectManager;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Application that wires the app-wide helpers before any page is created.
 */
public class UApplication extends Application {

	/**
	 * Pages that must close once the user has logged in, registered or activated (see clear()).
	 */
	private static List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// Without the application ConnectManager sends nothing to the device.
		ConnectManager.get().setApplication(this);
		DialogUtil.setScreenParams(this);
		RequestHelper.setContext(this);
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every tracked page. A copy is walked because a page may remove itself while
	 * finishing.
	 */
	public static void clear() {
		List<Activity> list = new ArrayList<Activity>(activities);
		// Cleared before finishing, so removeActivity calls from finishing pages find nothing to
		// remove.
		activities.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}

	/**
	 * True when the server answered that the session is not logged in. With handle the user is
	 * logged out here (as HomeFragment does for itself) and the login page is opened, because
	 * those callers only return or finish.
	 */
	public static boolean isNoLoginStatus(Context context, String body, boolean handle) {
		// Constant first, so a null body gives false.
		if (!ResponseConstants.RESPONSE_NO_LOGIN.equals(body)) {
			return false;
		}
		if (handle) {
			// The stored cookie and login flag are cleared as well as the HTTP client's cookies.
			SharedPreferencesUtils.putString(context, "COOKIES_STRING", "");
			SharedPreferencesUtils.putBoolean(context, "islogin", false);
			HttpClientUtil.clearCookie();
			Intent intent = new Intent(context, LoginPage.class);
			// Needed because context may be the application rather than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		return true;
	}
}
