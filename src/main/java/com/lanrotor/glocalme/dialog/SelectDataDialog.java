/*
 * A full-width dialog anchored to the bottom of the screen that lets the user pick one string from
 * a scroll wheel. The five-argument constructor stores the list, the start position, a request
 * code and a callback. The views are built later in onCreate, so those values must be in place
 * before the dialog is first shown. Scrolling the wheel keeps curPos current, and tapping OK
 * passes the request code and curPos to the callback; any registered click then dismisses.
 * Subclasses can change the layout and view setup through the protected hooks.
 */
package com.lanrotor.glocalme.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alnolia.wheel.widget.OnWheelChangedListener;
import com.alnolia.wheel.widget.WheelView;
import com.alnolia.wheel.widget.adapters.ArrayWheelAdapter;
import com.lanrotor.econnection.R;

import java.util.List;

/**
 * 区间滚动选择 弹框
 */
public class SelectDataDialog extends Dialog implements View.OnClickListener {

    private WheelView wheelOpt;// 数据滚动
    private OnButtonCallBack mCallBack;

    private List<String> mOpt;
    /**
     * Starts as the position passed in and is overwritten on every wheel change, so it holds the
     * last index shown as selected.
     */
    private int curPos;
    /**
     * Not interpreted here; it is handed back unchanged so one callback can tell which selection
     * it is receiving.
     */
    private int reqCode;
    protected final Context context;

    public SelectDataDialog(Context context) {
        super(context, R.style.BaseDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building views here rather than in the constructor lets the five-argument constructor
        // fill in mOpt and curPos first.
        init(context);
    }

    public SelectDataDialog(Context context, int reqCode, int pos, List<String> mOpt, OnButtonCallBack mCallBack) {
        this(context);
        this.mOpt = mOpt;
        this.reqCode = reqCode;
        this.curPos = pos;
        this.mCallBack = mCallBack;
    }

    /** 要返回dialog显示布局的资源id **/
    protected int getLayoutId() {
        return R.layout.dialog_select_range;
    }

    protected void init(Context context) {
        View view = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(view);
        // This centre gravity is replaced below when the window attributes are set to bottom
        // gravity.
        getWindow().setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Must run before afterDialogViews, which uses the wheelOpt found here.
        initDialogViews();
        afterDialogViews();

        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full screen width in pixels, so the dialog spans the display.
        attributes.width = displayMetrics.widthPixels;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.BottomDialogWindowAnimation);
    }

    protected void initDialogViews() {
        findViewById(R.id.tv_close).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        wheelOpt = (WheelView) findViewById(R.id.wheel_opt);
    }

    protected void afterDialogViews() {
        ArrayWheelAdapter<String> mOptAdapter = new ArrayWheelAdapter<String>(context, mOpt);
        mOptAdapter.setTextSize(20);
        wheelOpt.setViewAdapter(mOptAdapter);
        wheelOpt.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                curPos = newValue;
            }
        });
        wheelOpt.setVisibleItems(5);
        // The start position is applied after the adapter is set, so the index refers to an entry
        // of mOpt.
        wheelOpt.setCurrentItem(curPos);
    }

    public interface OnButtonCallBack {
        public void onConfirm(int reqCode, int pos);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_ok:
            // Only OK reports a choice; close or any other view dismisses without a callback, and
            // a null callback just skips the report.
            if (mCallBack != null) { mCallBack.onConfirm(reqCode, curPos); }
            break;
        default:
            break;
        }
        dismiss();
    }

}
