/*
 * Shows download progress as a percentage label plus a progress bar, with a cancel button whose
 * behaviour is supplied by the caller. setProgress updates both views together, while setMessage
 * replaces the label with highlighted text.
 */
package com.lanrotor.glocalme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrotor.econnection.R;

/**
 * 下载时弹框
 */
public class DownloadDialog extends Dialog {

    private TextView tv_percent;
    private ProgressBar progress;
    private Button btnCancel;

    public DownloadDialog(Context context) {
        super(context, R.style.BaseDialog);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_download);
        tv_percent = (TextView) findViewById(R.id.tv_percent);
        progress = (ProgressBar) findViewById(R.id.progress);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
    }

    /**
     * A null listener is ignored, leaving any listener set earlier in place.
     */
    public void setListener(View.OnClickListener listener) {
        if (listener != null) {
            btnCancel.setOnClickListener(listener);
        }
    }

    public void setProgress(int percent) {
        // The same value goes unchanged into both views; for example, 42 shows "42%" and sets the
        // bar to 42.
        tv_percent.setText(new StringBuilder(String.valueOf(percent)).append("%").toString());
        progress.setProgress(percent);
    }

    public void setMessage(String message) {
        // The colour change is never undone, so later setProgress calls show the percentage in
        // this colour too.
        tv_percent.setTextColor(Color.parseColor("#FE5309"));
        tv_percent.setText(message);
    }

}
