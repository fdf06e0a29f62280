/*
 * Builds the app's styled dialogs: a loading spinner, yes/no question dialogs with text or an
 * embedded view, a single-button notice, and a non-cancelable upgrade notice. Every dialog takes
 * its size from the shared static screen dimensions, so setScreenParams should run with a real
 * context before the first dialog is made. Button listeners dismiss the dialog before calling
 * back. The No path waits 100 ms, the Yes path calls back immediately, and the view dialog leaves
 * dismissal on Yes to its caller. All creators except the loading one show the dialog before
 * returning it.
 */
package com.lanrotor.glocalme.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.http.HttpClientUtil;

public class DialogUtil {
	/**
	 * Fallback size used until setScreenParams overwrites it. These statics are shared by every
	 * dialog and every caller.
	 */
	private static int SCREEN_WIDTH = 480;
	private static int SCREEN_HEIGHT = 800;

	/**
	 * Stores the current display size in pixels. After a rotation, call it again or later dialogs
	 * keep the old orientation's numbers.
	 */
	public static void setScreenParams(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
	}

	public static Dialog createLoadingViewDialog(Context context) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_Loading);
		dialog.setContentView(R.layout.dialog_loading);
		// A Back key-down cancels pending HTTP requests. Returning false leaves the key
		// unconsumed, so the dialog still handles Back in its usual way.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					// The cancel runs on a new thread, so the key callback on the UI thread does
					// not wait on it.
					new Thread() {
						public void run() {
							HttpClientUtil.cancelRequests();
						}
					}.start();
				}

				return false;
			}
		});
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The width comes from the short side and the height from the long side, so the box keeps
		// its shape in either orientation. For example, on a 480x800 screen the height is
		// 800*0.2=160 and the width is 480*0.6=288.
		int width = SCREEN_WIDTH > SCREEN_HEIGHT ? SCREEN_HEIGHT : SCREEN_WIDTH;
		p.height = (int) ((SCREEN_WIDTH < SCREEN_HEIGHT ? SCREEN_HEIGHT
				: SCREEN_WIDTH) * 0.2f);
		p.width = (int) (width * 0.6f);
		p.alpha = 0.90f;
		dialog.getWindow().setAttributes(p);
		// Unlike the other creators, this one is returned without being shown, so the caller must
		// call show().
		return dialog;
	}

	public static Dialog createTextQADialog(Context context, int strTitleRes,
			String strMsgRes, final OnClickNoListener clickNoListener,
			final OnClickYesListener clickYesListener) {
		// Resolves the title resource to text and delegates to the String overload.
		return createTextQADialog(context, context.getString(strTitleRes),
				strMsgRes, clickNoListener, clickYesListener);
	}

	public static Dialog createTextQADialog(Context context, String strTitle,
			String strMsgRes, final OnClickNoListener clickNoListener,
			final OnClickYesListener clickYesListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_QAD);
		dialog.setContentView(R.layout.dialog_text_qa);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_qa_tv_title);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.dialog_qa_tv_msg);
		tvTitle.setText(strTitle);
		// A null message hides the message view entirely with GONE, so it takes no space.
		if (strMsgRes == null) {
			tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMsgRes);
		}
		dialog.findViewById(R.id.dialog_qa_btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// The dialog is dismissed first. The No callback then runs 100 ms later
						// through a Handler bound to the calling thread's looper. A callback that
						// opens another dialog therefore runs after this one is gone.
						dialog.dismiss();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (clickNoListener != null) {
									clickNoListener.onClickNo();
								}
							}
						}, 100);
					}
				});
		dialog.findViewById(R.id.dialog_qa_btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Yes dismisses and calls back at once, with no delay.
						dialog.dismiss();
						if (clickYesListener != null) {
							clickYesListener.onClickYes();
						}
					}
				});

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The width is 80% of SCREEN_WIDTH, not of the short side. For example, 480 gives 384,
		// while in landscape it is 80% of the long side.
		p.width = (int) (SCREEN_WIDTH * 0.8);
		p.alpha = 0.90f;
		dialog.getWindow().setAttributes(p);

		dialog.show();
		return dialog;
	}

	/**
	 * Same as the String-title overload, but with caller-supplied button labels. strTitleRes is
	 * used as literal text, not as a resource id.
	 */
	public static Dialog createTextQADialog(Context context, String strTitleRes,
			String strMsgRes, String yesString, String noString,
			final OnClickNoListener clickNoListener,
			final OnClickYesListener clickYesListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_QAD);
		dialog.setContentView(R.layout.dialog_text_qa);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_qa_tv_title);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.dialog_qa_tv_msg);
		tvTitle.setText(strTitleRes);
		if (strMsgRes == null) {
                       tvMsg.setVisibility(View.GONE);
		} else {
			tvMsg.setVisibility(View.VISIBLE);
			tvMsg.setText(strMsgRes);
		}
		
		Button btnNo = (Button)dialog.findViewById(R.id.dialog_qa_btn_cancel);
		Button btnYes = (Button)dialog.findViewById(R.id.dialog_qa_btn_ok);
		// The labels are set after the layout is inflated, which replaces any text the layout
		// defines for these buttons.
		btnNo.setText(noString);
		btnYes.setText(yesString);
		
		btnNo.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialog.dismiss();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (clickNoListener != null) {
									clickNoListener.onClickNo();
								}
							}
						}, 100);
					}
				});
		btnYes.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (clickYesListener != null) {
							clickYesListener.onClickYes();
						}
					}
				});

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (SCREEN_WIDTH * 0.8);
		p.alpha = 0.90f;
		dialog.getWindow().setAttributes(p);

		dialog.show();
		return dialog;
	}
	
	/**
	 * Back and outside touches cannot close this dialog, so the close icon is its only built-in
	 * exit. The listener receives the icon's view after the dialog is dismissed. The width is 95%
	 * of SCREEN_WIDTH, and no transparency is set.
	 */
	public static Dialog createDeviceUpgradeDialog(Context context, final View.OnClickListener closeListener) {
        final Dialog d = new Dialog(context, R.style.Dialog_Upgrade);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_device_upgrade, null, false);
        d.setContentView(view);
        View v = view.findViewById(R.id.iv_close);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(v);
                }
            }
        });
        WindowManager.LayoutParams p = d.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = (int) (SCREEN_WIDTH * 0.95f);
        d.getWindow().setAttributes(p);

        d.show();
        return d;
    }

    public static Dialog createTextOKDialog(Context context, int strRes,
            final OnClickYesListener clickYesListener) {
        // Single-button notice whose text comes from a string resource. The OK button dismisses
        // and then calls the listener, which may be null.
        final Dialog dialog = new Dialog(context, R.style.Dialog_QAD);
        dialog.setContentView(R.layout.dialog_text_ok);
        TextView tv = (TextView) dialog.findViewById(R.id.textok_tv);
        tv.setText(strRes);
        dialog.findViewById(R.id.textok_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (clickYesListener != null) {
                            clickYesListener.onClickYes();
                        }
                    }
                });

        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = (int) (SCREEN_WIDTH * 0.8);
        p.alpha = 0.90f;
        dialog.getWindow().setAttributes(p);

        dialog.show();
        return dialog;
    }
	
	public static Dialog createTextOKDialog(Context context, String strRes,
			final OnClickYesListener clickYesListener) {
		// The same notice as the resource overload, taking the message as literal text.
		final Dialog dialog = new Dialog(context, R.style.Dialog_QAD);
		dialog.setContentView(R.layout.dialog_text_ok);
		TextView tv = (TextView) dialog.findViewById(R.id.textok_tv);
		tv.setText(strRes);
		dialog.findViewById(R.id.textok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (clickYesListener != null) {
							clickYesListener.onClickYes();
						}
					}
				});

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (SCREEN_WIDTH * 0.8);
		p.alpha = 0.90f;
		dialog.getWindow().setAttributes(p);

		dialog.show();
		return dialog;
	}
    
	public static Dialog createViewQADialog(Context context, int strTitleRes,
			View view, final OnClickNoListener clickNoListener, final OnClickYesDialogListener clickYesDialogListener) {
		final Dialog dialog = new Dialog(context, R.style.Dialog_QAD);
		dialog.setContentView(R.layout.dialog_view_qa);
		ViewGroup vg = (ViewGroup) dialog.findViewById(R.id.dialog_view_qa_root);
		// The caller's view is inserted at child index 1 of the root layout. A view that already
		// has a parent makes addView throw.
		vg.addView(view, 1);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_view_qa_tv_title);
		tvTitle.setText(strTitleRes);
		dialog.findViewById(R.id.dialog_view_qa_btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						dialog.dismiss();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (clickNoListener != null) {
									clickNoListener.onClickNo();
								}
							}
						}, 100);
					}
				});
		dialog.findViewById(R.id.dialog_view_qa_btn_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Yes does not dismiss. The listener receives the dialog and must dismiss
						// it itself, for example after checking the embedded view's input. A null
						// listener leaves the button doing nothing.
						if (clickYesDialogListener != null) {
							clickYesDialogListener.onClickYes(dialog);
						}
					}
				});

		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = (int) (SCREEN_WIDTH * 0.8);
		p.alpha = 0.90f;
		dialog.getWindow().setAttributes(p);

		dialog.show();
		return dialog;
	}

	/**
	 * Called after the No button dismisses its dialog, with a 100 ms delay.
	 */
	public interface OnClickNoListener {
		public void onClickNo();
	}

	/**
	 * Called right after a Yes or OK button dismisses its dialog.
	 */
	public interface OnClickYesListener {
		public void onClickYes();
	}
	
	/**
	 * Used only by the view dialog, and handed the still-open dialog.
	 */
	public interface OnClickYesDialogListener {
		public void onClickYes(Dialog dialog);
	}
}
