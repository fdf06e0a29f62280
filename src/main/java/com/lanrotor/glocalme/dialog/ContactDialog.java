/*
 * Shows a contact dialog with two phone entries, an email entry and a cancel button. The layout,
 * text and click listeners are all set up in the constructor, so the views are ready as soon as
 * the object exists. Tapping a phone entry opens the system dialer with that number filled in.
 * Tapping the email entry opens a mail handler if one resolves. Every click on a registered view,
 * including cancel, ends by dismissing the dialog.
 */
package com.lanrotor.glocalme.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.util.ToastUtil;

/**
 * 联系我们弹框
 *
 */
public class ContactDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Each number is used both for the displayed text and for building its tel: URI, so changing
     * it here updates both.
     */
    private final String number1 = "5550100123";    //拨打电话 号码
    private final String number2 = "5550100123";
    private final String email = "service@contact.example";

    private TextView tvPhone1;
    private TextView tvPhone2;
    private TextView tvEmail;
    private Button btnCancel;
    /**
     * Used for string lookup and for starting activities; the email branch casts it to Activity,
     * so callers need to pass an Activity context.
     */
    private Context mContext;
    
    public ContactDialog(Context context) {
        super(context, R.style.BaseDialog);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_contact);
        tvPhone1 = (TextView) findViewById(R.id.tv_phone1);
        tvPhone2 = (TextView) findViewById(R.id.tv_phone2);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        // Only the first entry gets the extra resource text appended; its dial URI below still
        // uses the bare number.
        tvPhone1.setText(number1+mContext.getString(R.string.china_only));
        tvPhone2.setText(number2);
        tvEmail.setText(email);
        setListener();
    }
    
    private void setListener(){
        tvPhone1.setOnClickListener(this);
        tvPhone2.setOnClickListener(this);
        tvEmail.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_phone1:
            Uri uri = Uri.parse("tel:" + number1);
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call.
            Intent it = new Intent(Intent.ACTION_DIAL, uri);
            mContext.startActivity(it);
            break;
        case R.id.tv_phone2:
            Uri uri2 = Uri.parse("tel:" + number2);
            Intent it2 = new Intent(Intent.ACTION_DIAL, uri2);
            mContext.startActivity(it2);
            break;

        case R.id.tv_email:
            Uri uri3 = Uri.parse("mailto:" + email);
            Intent it3 = new Intent(Intent.ACTION_VIEW, uri3);
            // A handler is resolved before starting because startActivity with no matching
            // activity throws ActivityNotFoundException; when none resolves, a toast asks the user
            // to install a mail app instead.
            ComponentName componName = it3.resolveActivity(mContext.getPackageManager());
            if (componName != null) {
                mContext.startActivity(it3);
            } else {
                ToastUtil.showFailureTips((Activity) mContext, mContext.getString(R.string.tips_install_email_app));
            }
            break;
        case R.id.btn_cancel:
            break;

        default:
            break;
        }
        // Runs after every branch, so a tap on any of the four registered views closes the dialog.
        dismiss();
    }

}
