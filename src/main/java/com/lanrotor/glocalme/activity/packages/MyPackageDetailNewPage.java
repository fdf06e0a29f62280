/*
 * Shows one purchased data package passed in through the launching intent and, for statuses 1 and
 * 3, pages its usage history from the server into a list. onCreate reads the item, sets the layout
 * and calls init, which binds the list adapter and fills the text views by status. The scroll
 * listener and the history request callback share currPage, totalPage and flowHistories: the
 * listener raises currPage before each request, and the callback appends rows and updates
 * totalPage. For a cancelable status 2 package, a title-bar action asks for confirmation and sends
 * a cancel request, and on success the page returns RESULT_OK and closes.
 */
package com.lanrotor.glocalme.activity.packages;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.adapter.FlowHistoryAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.FlowHistoryItem;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.util.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageDetailNewPage extends BaseActivity {
    /**
     * Key under which the caller puts the MyPackageItem; onCreate casts the serializable extra, so
     * an object of another type there throws ClassCastException.
     */
    public static final String EXTRA_ITEM = "EXTRA_ITEM";
    private TextView tv_name;
    private TextView tv_volume;
    private TextView tv_volume_history;
    private TextView tv_validity;
    private TextView tv_countrys;
    private TextView tv_buy_date;
    private ViewGroup layout_content;
    private ListView lv_history;

    private FlowHistoryAdapter mAdapter;
    /**
     * The package being shown, read once in onCreate; its id is sent with every history and cancel
     * request.
     */
    private MyPackageItem item;
    /**
     * 1-based page number that getPackageHistory reads when it builds each request, so it must be
     * set before the call.
     */
    private int currPage;
    /**
     * Taken from the last response's "totalpages" with a default of 1; it starts at 0, so the
     * scroll check currPage < totalPage fails until a first response has arrived.
     */
    private int totalPage;
    /**
     * Every history row loaded so far across all pages; pages are appended and the list is never
     * cleared here, so the adapter is always handed the full set.
     */
    private ArrayList<FlowHistoryItem> flowHistories = new ArrayList<FlowHistoryItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item is read before init runs, because initViews and the first history request both
        // depend on it.
        item = (MyPackageItem) getIntent().getSerializableExtra(EXTRA_ITEM);
        baseSetContentViewAndTitle(R.layout.activity_mypackage_detail2, R.string.package_detail);
        init();
    }

    @Override
    protected void findViews() {
        tv_volume_history = (TextView) find(R.id.tv_volume_history);
        tv_name = (TextView) find(R.id.tv_name);
        tv_volume = (TextView) find(R.id.tv_volume);
        tv_validity = (TextView) find(R.id.tv_validity);
        tv_countrys = (TextView) find(R.id.tv_countrys);
        tv_buy_date = (TextView) find(R.id.tv_buy_date);
        layout_content = (ViewGroup) find(R.id.layout_content);
        lv_history = (ListView) find(R.id.lv_history);
    }

    @Override
    protected void setListener() {
        lv_history.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state triggers loading; onScroll below is left empty, so a fling
                // loads nothing until it stops.
                switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Loads the next page only when scrolling stops on the last row and pages
                    // remain. For example, with currPage 1 and totalPage 3, two more loads can
                    // happen. currPage goes up before the request and back down when it fails,
                    // so the next scroll retries that page.
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && currPage < totalPage) {
                        currPage++;
                        getPackageHistory(item.getId());
                    }
                    break;
                default:
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected void init() {
        mAdapter = new FlowHistoryAdapter();
        // Binds the still-empty shared list so the list view has an adapter before the first page
        // arrives.
        mAdapter.add(flowHistories, false);
        lv_history.setAdapter(mAdapter);
        initViews();
    }

    /**
     * Status picks the layout: 1 and 3 show the activation-to-expiry range and start the history
     * at page 1, while 2 and 4 show the validity in days and the total bought traffic. Any other
     * status leaves the validity and volume views unset. Throwable is caught, so a malformed item
     * only logs and leaves the views partly filled.
     */
    private void initViews() {
        try {

            tv_volume_history.setVisibility(View.GONE);
            layout_content.setVisibility(View.GONE);
            String productType = item.getProductType();
            int status = item.getStatus();
            tv_name.setText(getString(R.string.package_name, item.getName()));
            tv_countrys.setText(item.getCountries());

            String buytime = item.getInitDateTime();
            // The activation time stands in for the purchase time when the init date is empty or
            // the literal text null.
            if (TextUtils.isEmpty(buytime) || "null".equals(buytime)) {
                buytime = item.getActivationTime();
            }
            buytime = StringUtils.convertToGMT8DateTime(buytime);
            tv_buy_date.setText(getString(R.string.buy_time, buytime));
            if (status == 1) {//已激活
                layout_content.setVisibility(View.GONE);
                // Reset to 1 before the request, because getPackageHistory sends whatever currPage
                // holds at call time.
                currPage = 1;
                getPackageHistory(item.getId());

                tv_validity.setText(getString(R.string.package_vp) + ": "
                        + getString(R.string.date_to_date, StringUtils.convertToGMT8DateTime(item.getActivationTime()), StringUtils.convertToGMT8DateTime(item.getExpireTime())));

                // Unlimited traffic is shown only when the product type is type_package and the
                // any-traffic flag is set; every other case shows the remaining bytes in readable
                // units.
                if ("type_package".equals(productType) && item.isAnyTraffic()) {
                    tv_volume.setText(getString(R.string.remaining_flow, getString(R.string.not_limited)));
                } else {
                    //剩余流量 = 可用流量 转换 可读区域 {$action.remaining}：{value}GB
                    final long surplusflowbyte = item.getSurplusflowbyte();
                    final String volume = Utils.byte2HurmanUnit(surplusflowbyte);
                    tv_volume.setText(getString(R.string.remaining_flow, volume));
                }
            } else if (status == 2) {//未激活

                //有效期：{$action.VP}：{$action.expired}
                tv_validity.setText(getString(R.string.package_vp) + ": " + item.getValidityPeriod() + getString(R.string.days));

                if ("type_package".equals(productType) && item.isAnyTraffic()) {
                    tv_volume.setText(getString(R.string.volume) + getString(R.string.not_limited));
                } else {
                    //买入流量 = 总流量 转换 可读 区域{$action.volumn}：{value}GB
                    final long trafficflowbyte = item.getTotalTraffic();
                    final String volume = Utils.byte2HurmanUnit(trafficflowbyte);
                    tv_volume.setText(getString(R.string.volume) + volume);
                }

                // The cancel action is added only for an inactive package that the item marks as
                // cancelable; other statuses never get it.
                if (item.isCancelAble()) {
                    showTextRight(R.string.cancel_title, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Only the yes callback sends the cancel request; declining does
                            // nothing further.
                            DialogUtil.createTextQADialog(MyPackageDetailNewPage.this, R.string.are_you_sure_you_want_to_cancel_this_package, null,
                                    null, new DialogUtil.OnClickYesListener() {

                                        @Override
                                        public void onClickYes() {
                                            doCancelPackage(item.getId());
                                        }
                                    });
                        }
                    });

                }
            } else if (status == 3) {//已停用

                // Stopped packages show the same date range as active ones, but label the
                // remaining bytes as unused traffic.
                tv_validity.setText(getString(R.string.package_vp) + ": "
                        + getString(R.string.date_to_date, StringUtils.convertToGMT8DateTime(item.getActivationTime()), StringUtils.convertToGMT8DateTime(item.getExpireTime())));

                layout_content.setVisibility(View.GONE);
                currPage = 1;
                // The history load is started just as for status 1, after currPage is reset to 1.
                getPackageHistory(item.getId());
                if ("type_package".equals(productType) && item.isAnyTraffic()) {
                    tv_volume.setText(getString(R.string.unused_traffic, getString(R.string.not_limited)));
                } else {
                    final long surplusflowbyte = item.getSurplusflowbyte();
                    final String volume = Utils.byte2HurmanUnit(surplusflowbyte);
                    tv_volume.setText(getString(R.string.unused_traffic, volume));
                }
            } else if (status == 4) {//待入账
                //有效期：{$action.VP}：{$action.expired}
                tv_validity.setText(getString(R.string.package_vp) + ": " + item.getValidityPeriod() + getString(R.string.days));

                if ("type_package".equals(productType) && item.isAnyTraffic()) {
                    tv_volume.setText(getString(R.string.volume) + getString(R.string.not_limited));
                } else {
                    //买入流量 = 总流量 转换 可读 区域{$action.volumn}：{value}GB
                    final long trafficflowbyte = item.getTotalTraffic();
                    final String volume = Utils.byte2HurmanUnit(trafficflowbyte);
                    tv_volume.setText(getString(R.string.volume) + volume);
                }

            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only delegates to the base class; any running request keeps its handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests page currPage of the history for package upid, both sent as strings. The loading
     * dialog is shown in onStart and hidden in onFinish around each request.
     */
    private void getPackageHistory(int upid) {
        RequestHelper.getPackageHistory(String.valueOf(upid), String.valueOf(currPage), new HttpClientUtil.BaseTextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }

            @Override
            public void doSuccessCallback(Header[] headers, String responseBody) {
                // An empty body or the literal text null adds no rows but still reaches the
                // visibility step below.
                if (!"null".equals(responseBody) && !TextUtils.isEmpty(responseBody)) {
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        // Updated on every response; for example, totalpages 3 after page 1 lets
                        // two later scroll loads fetch pages 2 and 3.
                        totalPage = jsonObj.optInt("totalpages", 1);
                        // A missing "result" array throws, which is caught below; earlier rows
                        // stay, but totalPage has already been updated.
                        JSONArray jsonArr = jsonObj.getJSONArray("result");
                        final int size = jsonArr.length();
                        for (int i = 0; i < size; i++) {
                            final JSONObject obj = jsonArr.getJSONObject(i);
                            FlowHistoryItem flowItem = new FlowHistoryItem();

                            // The opt getters never throw: missing text fields become empty
                            // strings, missing numbers become 0, and a missing money value becomes
                            // NaN.
                            flowItem.setStime(obj.optString("logindatetime"));
                            flowItem.setEtime(obj.optString("logoutdatetime"));
                            flowItem.setFlowSize(obj.optLong("flowSize"));
                            flowItem.setOnline(obj.optInt("online"));
                            flowItem.setMoney(obj.optDouble("money"));

                            flowHistories.add(flowItem);

                        }
                        // The whole accumulated list replaces the rows shown.
                        mAdapter.recyle();
                        mAdapter.add(flowHistories, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The list is hidden only while no rows have been loaded on any page, so a later
                // empty page keeps earlier rows visible.
                if (flowHistories.isEmpty()) {
                    lv_history.setVisibility(View.GONE);
                    if ("type_package".equals(item.getProductType())) {
                        layout_content.setVisibility(View.GONE);
                    }
                } else {
                    layout_content.setVisibility(View.GONE);
                }
            }

            @Override
            public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.doFailureCallback(statusCode, headers, responseBody, e);
                ToastUtil.showFailureTips(MyPackageDetailNewPage.this, getString(R.string.connection_failed));
                // The floor of 1 stops a failed first request from taking currPage down to 0.
                if (currPage > 1) {
                    currPage--;
                }
            }
        });
    }

    /**
     * Sends the cancel request for package upid, with the same loading dialog shown around it as
     * the history request.
     */
    private void doCancelPackage(int upid) {
        RequestHelper.cancelPackage(upid, new HttpClientUtil.BaseTextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoadingDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                hideLoadingDialog();
            }

            @Override
            public void doSuccessCallback(Header[] headers, String responseBody) {
                // Handling stops here when isNoLoginStatus flags the response body as a
                // not-logged-in reply.
                if (UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(responseBody);
                    // The status text is compared case-insensitively; a missing status field
                    // throws JSONException and ends in the connection-failed toast below.
                    if (jsonObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                        DialogUtil.createTextOKDialog(MyPackageDetailNewPage.this, R.string.package_canceled_successfully, new DialogUtil.OnClickYesListener() {

                            @Override
                            public void onClickYes() {
                                // The caller gets RESULT_OK only after the user dismisses the
                                // success dialog, and then the page closes.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        // A rejected cancel shows a dialog and keeps the page open with no result
                        // set.
                        DialogUtil.createTextOKDialog(MyPackageDetailNewPage.this, R.string.package_canceled_failed, null);
                    }
                } catch (JSONException e) {
                    ToastUtil.showFailureTips(MyPackageDetailNewPage.this, getString(R.string.connection_failed));
                    e.printStackTrace();
                }
            }

            @Override
            public void doFailureCallback(int statusCode, Header[] headers, String responseBody, Throwable e) {
                super.doFailureCallback(statusCode, headers, responseBody, e);
                // Transport failures only show a toast; nothing is retried, and the cancel action
                // stays available.
                ToastUtil.showFailureTips(MyPackageDetailNewPage.this, getString(R.string.connection_failed));
            }
        });
    }
}
