/*
 * Shows the details of one purchased package, passed in through the intent, and lets the user
 * cancel it or go buy another. The item's status picks what the circle view, subtitle and text
 * show. Statuses 1 and 3 also load a paged usage history. The scroll listener and
 * getPackageHistory share currPage, totalPage and the growing flowHistories list. init reads
 * lv_history, which findViews fills, so the views must be found before init runs.
 */
package com.lanrotor.glocalme.activity.packages;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.adapter.FlowHistoryAdapter;
import com.lanrotor.glocalme.http.HttpClientUtil.BaseTextHttpResponseHandler;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.FlowHistoryItem;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.DialogUtil.OnClickYesListener;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;
import com.lanrotor.glocalme.view.AlwaysMarqueeTextView;
import com.lanrotor.glocalme.view.PackageCircleView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPackageDetailPage extends BaseActivity implements OnClickListener {
	/**
	 * 7 × 24 × 60 × 60 × 1000 = 604,800,000 milliseconds, which is one week.
	 */
	private static final long SEVEN_TIME = 7L * 24 * 60 * 60 * 1000;
	/**
	 * Key under which callers must put a serializable MyPackageItem.
	 */
	public static final String EXTRA_ITEM = "EXTRA_ITEM";

	/**
	 * Read once in onCreate. If the extra is absent, item is null and item.getName() throws.
	 */
	private MyPackageItem item;
	private TextView tv_subtitle;
	private PackageCircleView cv_package;
	private AlwaysMarqueeTextView tv_service_country;
	private TextView tv_content;
	private Button btn_buy;
	private ViewGroup layout_content;
	private ListView lv_history;
	/**
	 * Each page's rows are appended here, so the list holds every page fetched so far.
	 */
	private ArrayList<FlowHistoryItem> flowHistories = new ArrayList<FlowHistoryItem>();
	private FlowHistoryAdapter mAdapter;
	private Dialog mLoadingDialog;

	/**
	 * Page number sent with each history request. It is set to 1 before the first request.
	 */
	private int currPage;
	/**
	 * Taken from "totalpages" in each reply, or 1 if that field is absent. It stays 0 until a
	 * reply arrives, so the scroll check currPage < totalPage fails before then.
	 */
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		item = (MyPackageItem) getIntent().getSerializableExtra(EXTRA_ITEM);

		baseSetContentViewAndTitle(R.layout.activity_mypackage_detail,
				item.getName());

		init();
	}

	@Override
	protected void findViews() {
		tv_subtitle = (TextView) find(R.id.tv_subtitle);
		cv_package = (PackageCircleView) find(R.id.cv_package);
		tv_service_country = (AlwaysMarqueeTextView) find(R.id.tv_service_country);
		tv_content = (TextView) find(R.id.tv_content);
		btn_buy = (Button) find(R.id.btn_buy);
		layout_content = (ViewGroup) find(R.id.layout_content);
		lv_history = (ListView) find(R.id.lv_history);
	}

	@Override
	protected void setListener() {
		btn_buy.setOnClickListener(this);
		lv_history.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
					
					// Loads the next page only when scrolling stops with the last row in view and
					// pages remain. With totalPage = 3, pages 2 and 3 are fetched, then loading
					// stops. currPage is raised before the request and lowered again when it
					// fails, so the next scroll asks for that page again.
					if(view.getLastVisiblePosition() == (view.getCount()-1) //滑到底部
							&& currPage < totalPage){
						
						currPage++;
						getPackageHistory(item.getId());
					}

					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	protected void init() {
		// One dialog is shared by both requests: onStart shows it and onFinish hides it.
		mLoadingDialog = DialogUtil.createLoadingViewDialog(this);
		mAdapter = new FlowHistoryAdapter();
		// The adapter starts from the still-empty history list. Rows arrive later in
		// doSuccessCallback.
		mAdapter.add(flowHistories, false);
		lv_history.setAdapter(mAdapter);
		initViews();
	}

	private void initViews() {
		try{
			// Any status other than 1 to 4 keeps the defaults set below: the remaining-traffic
			// title, the formatted remaining volume and empty tips.
			int status = item.getStatus();
			String totalProgress = String.valueOf(item.getTotalTraffic());
			String title = getString(R.string.remaining_traffic);
			String progress = item.getRemainingTraffic();
			
			String content = StringUtils.formatVolume(progress);
			
			String tips = "";
			// Status 1 shows the activation time and the remaining time as tips. It hides the text
			// area and requests history page 1.
			if (status == 1) {
				tv_subtitle.setVisibility(View.VISIBLE);
				tv_subtitle.setText(getString(R.string.activated_time,
						StringUtils.formatDate(item.getActivationTime())));
				String time = item.getRemainingTime();
				tips = time + " " + getString(R.string.after_expired);
				
				layout_content.setVisibility(View.GONE);
				lv_history.setVisibility(View.VISIBLE);
				currPage = 1;
				getPackageHistory(item.getId());
				
			} else if (status == 2) {
				
				// filterNull runs before formatDate. When the result is empty, the buy-time line
				// is left out.
				String initDateTime = StringUtils.formatDate(StringUtils.filterNull(item.getInitDateTime()));
				StringBuilder sb = new StringBuilder();
				if (!TextUtils.isEmpty(initDateTime)) {
					sb.append(getString(R.string.package_tips_buy_time, initDateTime));
				}
				
				// Only a cancellable item gets the right-hand title action. Its confirm dialog
				// calls doCancelPackage with the item id.
				if (item.isCancelAble()) {
					sb.append(getString(R.string.package_suscribed_tips1));
					tv_content.setText(sb.toString());
					showTextRight(R.string.cancel_title,
							new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									DialogUtil
									.createTextQADialog(
											MyPackageDetailPage.this,
											R.string.are_you_sure_you_want_to_cancel_this_package,
											null,
											null,
											new OnClickYesListener() {

												@Override
												public void onClickYes() {

													doCancelPackage(item.getId());
												}
											});
								}
							});
					
				} else {
					
					sb.append(getString(R.string.package_suscribed_tips2));
					tv_content.setText(sb.toString());
				}
				
				// The tips text is the validity period followed by the days label, e.g. 30 gives
				// "30" plus that label.
				tips = item.getValidityPeriod() + getString(R.string.days)
						+ " " + getString(R.string.package_vp);
				
				
			} else if (status == 3) {
				// The subtitle keeps only the text before the first space of the activation time.
				// The try catches errors such as a null value.
				try{
				String activationTime = StringUtils.filterNull(item.getActivationTime());
				if(!TextUtils.isEmpty(activationTime)){
					tv_subtitle.setVisibility(View.VISIBLE);
					tv_subtitle.setText(getString(R.string.activated_time,
							item.getActivationTime().split(" ")[0]));
				} 
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// The title is cleared. Remaining traffic above 0 shows the expired text,
				// otherwise the used text. A value that doesn't parse keeps the used text.
				title = "";
				content = getString(R.string.used);
				try{
				if(Float.valueOf(item.getRemainingTraffic()) > 0){
					content = getString(R.string.expired); 
				} else {
					content = getString(R.string.used);
				}} catch(Exception e){
					e.printStackTrace();
				}
				
				layout_content.setVisibility(View.GONE);
				lv_history.setVisibility(View.VISIBLE);
				
				currPage = 1;
				getPackageHistory(item.getId());
				
			} else if (status == 4) {
				// Status 4 shows a centred cancel icon with the cancel time and no history.
				tips = getString(R.string.canceled);
				tv_content.setGravity(Gravity.CENTER);
				tv_content.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.cancel_success, 0, 0);
				tv_content.setText(getString(R.string.package_cancaled_tips,
						StringUtils.formatDate(item.getCancelTime())));
			}

			// Both values must parse as floats. If they don't, the circle keeps its default
			// progress and the text below is still set.
			try {
				cv_package.setTotalProgress(Float.valueOf(totalProgress));
				cv_package.setProgress(Float.valueOf(progress));
			} catch (Exception e) {
				e.printStackTrace();
			}
			cv_package.setData(title, content, tips);
			tv_service_country.setText(StringUtils.filterNull(item.getCountries()));
		}catch(Throwable e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the buy button is handled. It opens the country list in package mode.
		switch (v.getId()) {
		case R.id.btn_buy: {
			Intent intent = new Intent(this, CountryListPage.class);
			intent.putExtra("EXTRA_TYPE", CountryListPage.TYPE_PACKAGE);
			startActivity(intent);
			break;
		}
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed and dropped so that it does not outlive this activity's window.
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}
	}
	
	private void getPackageHistory(int upid) {
		// The id and currPage are sent as strings. currPage is read when the request is built, so
		// the scroll listener raises it before calling this method.
		RequestHelper.getPackageHistory(String.valueOf(upid), String.valueOf(currPage), new BaseTextHttpResponseHandler() {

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
				// A body that is empty or the literal text "null" is skipped, but the empty-list
				// check below still runs.
				if (!"null".equals(responseBody) && !TextUtils.isEmpty(responseBody)) {
					try {
						JSONObject jsonObj = new JSONObject(responseBody);
						totalPage = jsonObj.optInt("totalpages",1);
						// A missing "result" array throws JSONException, which is caught.
						// totalPage has already been updated by then.
						JSONArray jsonArr = jsonObj.getJSONArray("result");
						for (int i = 0, size = jsonArr.length(); i < size; i++) {
							JSONObject obj = jsonArr.getJSONObject(i);
							FlowHistoryItem flowItem = new FlowHistoryItem();
							// Missing fields take the opt defaults: "" for strings, 0 for numbers
							// and NaN for money.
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
				
				// This runs after every successful reply. If no row has arrived on any page, the
				// list is swapped for a placeholder with an icon and an empty-history message.
				if(flowHistories.isEmpty()) {
					lv_history.setVisibility(View.GONE);
					layout_content.setVisibility(View.VISIBLE);
					tv_content.setGravity(Gravity.CENTER);
					tv_content.setCompoundDrawablesWithIntrinsicBounds(0,
							R.drawable.chicken, 0, 0);
					tv_content.setText(getString(R.string.empty_flow_history));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers,
					String responseBody, Throwable error) {
				super.doFailureCallback(statusCode, headers, responseBody, error);
				ToastUtil.showFailureTips(MyPackageDetailPage.this, getString(R.string.connection_failed));
				if (currPage > 1) {
					currPage--;
				}
			}
		});
	}
	
	private void doCancelPackage(int upid) {
		// Started only from the confirm dialog of a cancellable item.
		RequestHelper.cancelPackage(upid, new BaseTextHttpResponseHandler() {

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
					public void doSuccessCallback(Header[] headers,
							String responseBody) {
						// When this check returns true, the reply is not parsed any further.
						if (UApplication.isNoLoginStatus(getApplication(), responseBody, true)) {
                            return;
                        }
						
						try {
							JSONObject jsonObj = new JSONObject(responseBody);
							// The status is compared case-insensitively. A missing "status" key
							// throws JSONException, which shows the connection-failed toast.
							if(jsonObj.getString("status").equalsIgnoreCase("SUCCESS")){
								DialogUtil.createTextOKDialog(MyPackageDetailPage.this, R.string.package_canceled_successfully, new OnClickYesListener() {
									
									@Override
									public void onClickYes() {
										// The caller receives RESULT_OK only after the user closes
										// the success dialog.
										setResult(RESULT_OK);
										finish();
									}
								});
							} else {

								// Any other status shows the failure dialog, and the page stays
								// open.
								DialogUtil.createTextOKDialog(MyPackageDetailPage.this, R.string.package_canceled_failed, null);
							}
						}catch (JSONException e) {
							ToastUtil.showFailureTips(MyPackageDetailPage.this, getString(R.string.connection_failed));
							e.printStackTrace();
						}
					}
					
					@Override
					public void doFailureCallback(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						super.doFailureCallback(statusCode, headers, responseBody, error);
						// On a network failure only a toast is shown, and nothing else on the page
						// changes.
						ToastUtil.showFailureTips(MyPackageDetailPage.this, getString(R.string.connection_failed));
					}

				});
	}
}
