/*
 * Reacts to JPush broadcasts. Registration, custom-message and notification-received actions are
 * only logged, while a tapped notification is routed to an app screen. For a tap, the JSON in the
 * notification's extra string supplies an integer "action" field, and the matching activity is
 * started in a new task, sometimes with an extra for the target page. Every intent's extras are
 * first dumped to the debug log through printBundle.
 */
package com.lanrotor.glocalme.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.lanrotor.glocalme.activity.common.JPushAlertPage;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.activity.mydevice.MyDevicePage;
import com.lanrotor.glocalme.activity.packages.MyPackagePage;
import com.lanrotor.glocalme.activity.packages.PackagePage;
import com.lanrotor.glocalme.activity.splash.SplashPage;

import org.json.JSONException;
import org.json.JSONObject;

public class JpushReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// The extras are dumped before dispatch, and printBundle walks their key set, so this line
		// relies on the intent carrying extras.
		Log.d("JpushReceiver", "onReceive - " + intent.getAction() + ", Extras: " + printBundle(bundle));
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		    System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
		}else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
		    System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
		    System.out.println("收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			// Custom JSON attached to the notification; without it there is no action code, so the
			// tap is ignored.
			String jsonStr = bundle.getString("cn.jpush.android.EXTRA");
			if(jsonStr == null)
				return;
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				
				Intent jpushintent = new Intent();
				
				// getInt throws JSONException if "action" is absent or not numeric, and the catch
				// below only prints it. Codes not listed fall through, so for example {"action":5}
				// opens nothing.
				switch (jsonObj.getInt("action")) {
				case 1:					
					// Code 1 goes through the splash screen with isjpush_toupdate set to 1 for
					// that page to read.
					jpushintent.setClass(context, SplashPage.class);
					// A receiver's context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
					// required for startActivity here.
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					jpushintent.putExtra("isjpush_toupdate",1);
					context.startActivity(jpushintent);
					break;
				case 7:
					// Codes 7 and 8 both open the home page with currentlayout_id set to 2.
					jpushintent.setClass(context, HomePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					jpushintent.putExtra("currentlayout_id", 2);
					context.startActivity(jpushintent);
					break;
				case 2:
					// Codes 2 and 3 both open MyDevicePage with no extras.
					jpushintent.setClass(context, MyDevicePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jpushintent);
					break;
				case 3:
					jpushintent.setClass(context, MyDevicePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jpushintent);
					break;
				case 4:
					jpushintent.setClass(context, PackagePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jpushintent);
					break;
				case 8:
					jpushintent.setClass(context, HomePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					jpushintent.putExtra("currentlayout_id", 2);
					context.startActivity(jpushintent);
					break;
				case 14:
					// Codes 14 and 6 open MyPackagePage, while code 4 opens PackagePage.
					jpushintent.setClass(context, MyPackagePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jpushintent);
					break;
				case 6:
					jpushintent.setClass(context, MyPackagePage.class);
					jpushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(jpushintent);
					break;
				case 99:
					// Code 99 shows the notification's own title and alert text in JPushAlertPage
					// instead of a feature page.
					String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
					String content = bundle.getString(JPushInterface.EXTRA_ALERT);
					Intent it = new Intent(context, JPushAlertPage.class);
					it.putExtra("title", title);
					it.putExtra("content", content);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
					break;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
		    Log.d("JpushReceiver", "Unhandled intent - " + intent.getAction());
		}
	}
	
	//打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Writes one line per extra. The notification id is read with getInt; every other key is
		// read with getString, which yields null for non-string values.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
