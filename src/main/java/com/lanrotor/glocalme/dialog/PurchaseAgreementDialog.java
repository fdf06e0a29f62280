/*
 * Displays the purchase agreement, read from a string resource and rendered as HTML, with one
 * button that closes the dialog. Any click routed to onClick dismisses it.
 */
package com.lanrotor.glocalme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrotor.econnection.R;

/**
 * 服务费购买协议 弹框
 */
public class PurchaseAgreementDialog extends Dialog implements View.OnClickListener {
    
    private Button btnCancel;
    
    public PurchaseAgreementDialog(Context context) {
        super(context, R.style.BaseDialog);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_purchase_agreement);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        TextView tv_content = (TextView)findViewById(R.id.tv_content);
        // Parsing as HTML makes tags in the resource string render as formatting rather than
        // appear as literal text.
        tv_content.setText(Html.fromHtml(getContext().getResources().getString(R.string.purchase_agreement_content)));
        setListener();
    }
    
    private void setListener(){
        btnCancel.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_cancel:
            break;

        default:
            break;
        }
        // Both switch branches do nothing, so the dialog closes whichever view was clicked.
        dismiss();
    }

}
