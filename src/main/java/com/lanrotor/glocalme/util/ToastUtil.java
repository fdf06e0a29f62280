/*
 * Shows short messages either as a reused system Toast or as a custom banner added straight to the
 * activity's window, coloured for success or failure and hidden by its close button or after five
 * seconds. Static fields hold the one shared banner view, whether it is attached, its auto-hide
 * Timer and a state flag that lets a new message cancel a hide already in progress.
 */
package com.lanrotor.glocalme.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrotor.econnection.R;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {
	private static Toast toast = null;
	private static Timer mTimer;
	private static View layoutView = null;
	private static boolean isShow = false;// 标记，弹框是否显示
	private static final int TIPS_CANCEL_TIME = 5000;// 标记，弹框显示时长
	private static final String MSG_TYPE_SUCCESS = "msg_type_success";// 标记，弹框消息类型
	private static final String MSG_TYPE_FAILURE = "msg_type_failure";// 标记，弹框消息类型

	public static class ViewHolder {
		public LinearLayout layout_tips;
		public TextView tv_tips;
		public ImageView iv_delete;

		ViewHolder() {
		}
	}

	//默认吐司
	public static void showTipsDefault(Context c, String tipsContent) {
		if (null == c) {
			return;
		}
		// The first Toast is built with the first Context passed in and then reused, only its text
		// changing.
		if (toast == null) {
			toast = Toast.makeText(c, tipsContent, Toast.LENGTH_SHORT);
		} else {
			toast.setText(tipsContent);
		}
		toast.show();
	}

	//成功提示框
	public static void showSuccessTips(Activity activity, String tips) {
		showTips(activity, tips, MSG_TYPE_SUCCESS);
	}

	//失败时提示框
	public static void showFailureTips(Activity activity, String tips) {
		showTips(activity, tips, MSG_TYPE_FAILURE);
	}

	//自定义上滑提示框
	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	public static void showTips(final Activity activity, String tips, String msgType) {

		if (activity == null) {
			return;
		}
		try {
			WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			final WindowManager.LayoutParams windowManagerParams = new WindowManager.LayoutParams();
			windowManagerParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			windowManagerParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			windowManagerParams.token = activity.getWindow().getDecorView().getWindowToken();

			if (windowManagerParams.token != null) { // 必须要获得到token才能接着操作。否则会出现崩溃。
				windowManagerParams.format = PixelFormat.TRANSLUCENT;
				windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;
				windowManagerParams.x = 0;// 可取值范围: -Resolutiton.width + width-1到Resolution.width -1
				Rect outRect = new Rect();
				activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);// 获取应用区域：除去标题栏和虚拟按键栏的高
				int topHeight = outRect.top;// 获取状态栏高度
				windowManagerParams.y = topHeight + Utils.dip2px(activity, 48);
				windowManagerParams.width = WindowManager.LayoutParams.MATCH_PARENT;
				windowManagerParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				final ViewHolder holder;
				// One view is inflated from the application context and kept across calls and
				// activities, with its ViewHolder stored as the tag so later calls reuse the
				// looked-up children.
				if (layoutView == null) {
					layoutView = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.top_toast_tips, null);
					holder = new ViewHolder();
					holder.layout_tips = (LinearLayout) layoutView.findViewById(R.id.layout_tips);
					holder.tv_tips = (TextView) layoutView.findViewById(R.id.tv_tips);
					holder.iv_delete = (ImageView) layoutView.findViewById(R.id.iv_delete);
					layoutView.setTag(holder);
				} else {
					holder = (ViewHolder) layoutView.getTag();
				}

				// Any msgType other than success gets the failure colour.
				if (MSG_TYPE_SUCCESS.equals(msgType)) {
					holder.layout_tips.setBackgroundColor(Color.parseColor("#32c27c"));
				} else {
					holder.layout_tips.setBackgroundColor(Color.parseColor("#C8132B"));
				}
				holder.layout_tips.setVisibility(View.VISIBLE);

				holder.tv_tips.setText(tips);

				// Closing hides the banner with its animation and cancels the auto-hide timer, so
				// the timer does not fire on a view already being removed.
				holder.iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clear(activity, holder);
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}

					}
				});

				// A show that arrives while a hide animation runs resets state, so the animation's
				// end listener skips removal and the banner stays for the new message.
				if (state == 1) {
					state = 0;
				}

				// isShow means the view is attached: later calls only re-lay it out with the new
				// params, while the first adds it and plays the drop-down animation.
				if (isShow) {
					windowManager.updateViewLayout(layoutView, windowManagerParams);
				} else {
					windowManager.addView(layoutView, windowManagerParams);

					Animation mAnimation = AnimationUtils.loadAnimation(activity, R.anim.tips_down_show);
					holder.layout_tips.startAnimation(mAnimation);
				}
				isShow = true;

				// Only the latest timer is kept; an earlier pending hide is cancelled, so the
				// banner stays a full five seconds after each call.
				if (mTimer != null) {
					mTimer.cancel();
					mTimer = null;
				}

				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's background thread, which is why clear posts its
						// animation work to the UI thread.
						if (isShow) {
							clear(activity, holder);
						}
						mTimer = null;
					}
				}, TIPS_CANCEL_TIME);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1 while a hide animation started by clear is running, 0 otherwise.
	 */
	static int state = 0;

	//自定义对立面内，清除提示框
	public static void clear(final Activity activity, final ViewHolder viewHolder) {
		if (activity == null) {
			return;
		}
		if (layoutView == null || !isShow) {
			return;
		}
		if (layoutView != null) {
			final WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			// Without a holder the view is removed at once, with no animation.
			if (viewHolder == null) {
				isShow = false;
				windowManager.removeView(layoutView);
			} else {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						Animation mAnimation = AnimationUtils.loadAnimation(activity, R.anim.tips_up_hide);
						mAnimation.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {

								// state is still 1 only if no showTips ran during the animation;
								// the view is then hidden, removed, and isShow cleared so the next
								// call adds it again.
								if (state == 1) {
									state = 0;
									viewHolder.layout_tips.setVisibility(View.GONE);
									isShow = false;
									windowManager.removeView(layoutView);
								}

							}
						});
						state = 1;
						viewHolder.layout_tips.startAnimation(mAnimation);
					}
				});
			}
		}
	}
}
