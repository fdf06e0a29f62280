/*
 * Shows a title and message taken from the "title" and "content" intent extras, in a window
 * stretched to full width whose height wraps its content.
 */
package com.lanrotor.glocalme.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.lanrotor.econnection.R;

public class JPushAlertPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jpush_msg_alert);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		String title = getIntent().getStringExtra("title");
		String content = getIntent().getStringExtra("content");
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(title);
		tv = (TextView) findViewById(R.id.tv_content);
		tv.setText(content);
	}
}
