/*
 * Shows a device status badge from the home_yuan_view layout: an inner icon, an outer ring image
 * and a status text. Each public setter stops any outer-ring animation, swaps the images and text
 * for one state and sets the click handler on the outer ring. In the normal state the handler
 * depends on the stored "islogin" flag: logged-in users open a feedback dialog by tapping quickly
 * three times, others are sent to LoginPage.
 */
package com.lanrotor.glocalme.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

public class HomeLittleYuanView extends FrameLayout {
    private Context mContext;

    /**
     * Time of the last tap on the outer ring in the normal state and the count of quick taps since
     * the sequence began; both persist across setNomalDevice calls.
     */
    long firstTime = 0;
    int time = 0;

    private ImageView ivInSide,ivOutSide;
    private TextView tvOperator;
    private Animation animation_repeat,animation_2;

    public HomeLittleYuanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.home_yuan_view, this);
        mContext = context;

        ivInSide = (ImageView)findViewById(R.id.iv_inside);
        ivOutSide = (ImageView)findViewById(R.id.iv_outside);
        tvOperator = (TextView)findViewById(R.id.tv_operator);

        animation_repeat = AnimationUtils.loadAnimation(context, R.anim.circle_repeat_anim);

        animation_2 = AnimationUtils.loadAnimation(context, R.anim.circle_2_anim);
    }

    /**
     * Used when no device is activated; the caller decides what a tap on the outer ring does.
     */
    public void setNoActivatedDevice(View.OnClickListener listener) {
        ivOutSide.clearAnimation();
        ivOutSide.setOnClickListener(listener);
        ivInSide.setImageResource(R.drawable.home_icon_shebei);
        ivOutSide.setImageResource(R.drawable.home_icon_shebeikuang);
        tvOperator.setText(R.string.home_not_activated_device);
        this.invalidate();
    }

    public void setNoConnetedDevice(View.OnClickListener listener) {
        ivOutSide.clearAnimation();
        ivOutSide.setOnClickListener(listener);
        ivInSide.setImageResource(R.drawable.home_icon_x);
        ivOutSide.setImageResource(R.drawable.home_icon_yuan_red);
        tvOperator.setText(R.string.home_not_connected_device);
        this.invalidate();
    }

    public void setAbnormalDevice(View.OnClickListener listener) {
        ivOutSide.clearAnimation();
        ivOutSide.setOnClickListener(listener);
        ivInSide.setImageResource(R.drawable.home_icon_gantanhao);
        ivOutSide.setImageResource(R.drawable.home_icon_cycle_red);
        tvOperator.setText(R.string.home_network_anomaly_device);
        this.invalidate();
    }

    /**
     * Same icons as setAbnormalDevice, but with caller-supplied text instead of a string resource.
     */
    public void setG2StatusDevice(CharSequence tips,OnClickListener listener) {
        ivOutSide.clearAnimation();
        ivOutSide.setOnClickListener(listener);

        ivInSide.setImageResource(R.drawable.home_icon_gantanhao);
        ivOutSide.setImageResource(R.drawable.home_icon_cycle_red);
        tvOperator.setText(tips);
        this.invalidate();
    }
    /**
     * Removes the outer ring image; the click handler is chosen from the login flag as read during
     * this call, so a later login takes effect only after another call.
     */
    public void setNomalDevice(int inSideRes,String operator) {
        ivOutSide.clearAnimation();
        ivInSide.setImageResource(inSideRes);
        ivOutSide.setImageBitmap(null);
        tvOperator.setText(operator);
        if (SharedPreferencesUtils.getBoolean(mContext, "islogin")){
            ivOutSide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long secondTime = System.currentTimeMillis();
                    // A tap more than 2 seconds after the previous one restarts the count at zero;
                    // each quicker tap adds one. The dialog opens on the third tap in a row with
                    // gaps of 2 seconds or less, such as taps at 0, 1.5 and 3 s, and resetting
                    // firstTime to 0 makes the next tap start a new sequence.
                    if(secondTime - firstTime > 2000){//两次点击间隔大于2秒则重新计数
                        firstTime = secondTime;
                        time = 0;
                    }else{
                        firstTime = secondTime;
                        time ++;
                        if(time == 2){
                            firstTime = 0;
                            time = 0;
                            // Both answers are reported under the same analytics event, differing
                            // only in the "yes" or "no" value.
                            DialogUtil.createTextQADialog(mContext, mContext.getString(R.string.home_feed_back), mContext.getString(R.string.home_feed_back_device_network), mContext.getString(R.string.home_satisfied), mContext.getString(R.string.home_dissatisfied), new DialogUtil.OnClickNoListener() {
                                @Override
                                public void onClickNo() {
                                    MobclickAgent.onEvent(mContext, "device_network_yes_no", "no");
                                }
                            }, new DialogUtil.OnClickYesListener() {
                                @Override
                                public void onClickYes() {
                                    MobclickAgent.onEvent(mContext, "device_network_yes_no", "yes");
                                }
                            });
                        }
                    }
                }
            });

        }else{
            ivOutSide.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Not logged in: every tap opens the login screen.
                    mContext.startActivity(new Intent(mContext, LoginPage.class));
                }
            });
        }
        this.invalidate();
    }



    private void StartDeafultAnimation() {
        LinearInterpolator lin = new LinearInterpolator();
        animation_repeat.setInterpolator(lin);
        ivOutSide.startAnimation(animation_repeat);
    }

    private void changeAnimation() {
        LinearInterpolator lin = new LinearInterpolator();
        animation_2.setInterpolator(lin);
        ivOutSide.startAnimation(animation_2);
        animation_2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                StartDeafultAnimation();
            }
        });
    }
}
