/*
 * Shows the user's account-detail records as a list that loads one page at a time. Only entries
 * that are not expenses and whose formatted amount is not "0.00" are kept. The first page is
 * requested on create, and each further page is requested when the list is scrolled to the bottom.
 * Every successful page adds to the shared datas list, and the adapter is rebuilt from it. Pages
 * that keep nothing lead straight on to the next page. The loading dialog appears only for page 1,
 * and the recharge button opens the payment-method screen in recharge mode.
 */
package com.lanrotor.glocalme.activity.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.pay.PayMethodPage;
import com.lanrotor.glocalme.adapter.MyAccountListAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.TopUpHistoryItem;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录页面
 */
public class RechargeRecordPage extends BaseActivity implements View.OnClickListener {

    private ListView lv_data;// 列表数据呈现

    private Button btn_recharge;// 充值

    /**
     * Set from the response's "amount" field on each successful page; optDouble gives NaN when the
     * field is missing.
     */
    private double balance;// 余额
    private double recharge;// 充值
    private double consume;// 消费

    /**
     * 1-based number of the page last requested. It is raised before a request and lowered again
     * when that request fails.
     */
    private int curPage;
    /**
     * Taken from the latest response and 0 until the first one arrives, so scrolling cannot ask
     * for more pages before then.
     */
    private int totalpages;

    /**
     * Collects the kept records from every page loaded so far; the adapter is always refilled from
     * this list as a whole.
     */
    private ArrayList<TopUpHistoryItem> datas = new ArrayList<TopUpHistoryItem>();
    private MyAccountListAdapter mAdapter;

    /**
     * Shown in place of the list once the last page has been reached with no record kept.
     */
    private View layoutEmpty ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentViewAndTitle(R.layout.activity_my_account, R.string.recharge_record);
        init();
    }

    @Override
    protected void findViews() {
        lv_data = find(R.id.lv_data);
        btn_recharge = find(R.id.btn_recharge);
        layoutEmpty = find(R.id.layout_empty) ;
    }

    @Override
    protected void setListener() {
        btn_recharge.setOnClickListener(this);
        lv_data.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Asks for the next page only after scrolling stops with the last row in
                        // view, and only while curPage is below totalpages.
                        if (view.getLastVisiblePosition() == (view.getCount() - 1))
                            if (curPage < totalpages) {
                                curPage++;
                                doGetMyTopUp();
                            }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {


            }
        });
    }

    protected void init() {
        mAdapter = new MyAccountListAdapter();
        // The adapter starts with the still-empty list; rows appear after the first response.
        mAdapter.add(datas, false);
        lv_data.setAdapter(mAdapter);
        curPage = 1;
        doGetMyTopUp();
    }

    /**
     * 填充数据并展示
     */
    private void initViewDatas() {
        // Clears the adapter and re-adds the whole accumulated list, so each new page redraws
        // every row rather than only the new ones.
        mAdapter.recyle();
        mAdapter.add(datas, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_recharge:
                Intent intent = new Intent(this, PayMethodPage.class);
                intent.putExtra("EXTRA_TYPE", "recharge");
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private boolean isExpense(int type) {
        // For example, type 3 with amount 50 is dropped, while type 1 is kept if its amount does
        // not format to "0.00".
        return type == 2 || type == 3 || type == 5 || type == 7;
    }

    /**
     * 获取充值记录
     */
    private void doGetMyTopUp() {
        // Captures the page number for this request, because curPage can move on (a chained
        // request) before these callbacks run.
        final int page = curPage;
        RequestHelper.getAccountDetails(curPage, new HttpClientUtil.BaseTextHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (page == 1) {
                    showLoadingDialog();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (page == 1) {
                    hideLoadingDialog();
                }
            }

            @Override
            public void doSuccessCallback(Header[] headers, String responseBody) {
                // A not-logged-in response closes this screen instead of parsing the body.
                if (UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
                    finish();
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(responseBody);
                        balance = jsonObj.optDouble("amount");
                        // getInt throws when "totalpages" is missing, which ends in the
                        // unknown-content toast below.
                        totalpages = jsonObj.getInt("totalpages");

                        String list = jsonObj.getString("useraccountdetailslist");
                        // The server may send a JSON null here, which getString returns as the
                        // text "null", so no array is read in that case.
                        if (!"null".equals(list)) {
                            JSONArray jsonArr = jsonObj.getJSONArray("useraccountdetailslist");
                            int size = jsonArr.length();
                            for (int i = 0; i < size; i++) {
                                JSONObject obj = jsonArr.getJSONObject(i);
                                TopUpHistoryItem item = new TopUpHistoryItem();

                                String dateStr = obj.getString("date") ;
                                item.setTime(dateStr);
                                item.setInitialAmount(obj.getDouble("amount"));
                                item.setType(obj.getInt("type"));

                                String amountStr = StringUtils.processAmountFormat(item.getInitialAmount()) ;
                                if (!isExpense(item.getType()) && !"0.00".equals(amountStr)) {
                                    datas.add(item);
                                }
                            }

                        }

                        // datas spans all pages so far, so this chain only runs while no record
                        // has been kept yet. For example, with totalpages 3 and pages 1 and 2
                        // holding only expenses, page 3 is requested.
                        if (datas.isEmpty() && curPage < totalpages) {
                            // a page of expenses only: the next page may hold top-ups
                            curPage++;
                            doGetMyTopUp();
                        } else if(datas.isEmpty()){
                            layoutEmpty.setVisibility(View.VISIBLE);
                            lv_data.setVisibility(View.GONE);
                        }

                        initViewDatas();
                    } catch (JSONException e) {
                        ToastUtil.showFailureTips(RechargeRecordPage.this, getString(R.string.return_content_unknown));
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void doFailureCallback(int statusCode, Header[] headers, String responseBody,
                                          Throwable e) {
                super.doFailureCallback(statusCode, headers, responseBody, e);
                ToastUtil.showFailureTips(RechargeRecordPage.this, getString(R.string.connection_failed));
                // the failed page is asked for again on the next scroll or refresh
                if (curPage > 1) {
                    curPage--;
                }
                if (datas.isEmpty()) {
                    // The network-error view appears only when there is nothing already loaded to
                    // show.
                    showNetError(true);
                }
            }
        });

    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Requests curPage again, the page last asked for.
        doGetMyTopUp();
    }
}
