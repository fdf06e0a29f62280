/*
 * Drives a checkout screen that either buys a package or tops up the account balance, depending on
 * the type string in the launching intent. init fills the views from the intent and starts a
 * server request; its response is stored in mPayOrderItem and pushed into cached amounts and views
 * by updateBalanceView, which also picks a default payment method. The confirm button calls
 * doGetTopupLimits, whose reply decides whether doPay runs. doPay hands off to balance, Alipay,
 * PayPal, UnionPay or WeChat Pay. Every successful path ends in processPaySuccess, which opens
 * PaySuccessPage and closes this screen.
 */
package com.lanrotor.glocalme.activity.pay;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.JSONHelper;
import com.lanrotor.glocalme.UApplication;
import com.lanrotor.glocalme.activity.common.BrowserPage;
import com.lanrotor.glocalme.activity.common.CountryListPage;
import com.lanrotor.glocalme.activity.pay.alipay.AlipayHelper;
import com.lanrotor.glocalme.activity.pay.alipay.Result;
import com.lanrotor.glocalme.activity.pay.unionpay.UnionPayHelper;
import com.lanrotor.glocalme.activity.pay.weixin.WeiXinPayHelper;
import com.lanrotor.glocalme.activity.splash.PerfectInfomationPage;
import com.lanrotor.glocalme.dialog.PurchaseAgreementDialog;
import com.lanrotor.glocalme.dialog.SelectDataDialog;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.PackageItem;
import com.lanrotor.glocalme.model.PayOrderItem;
import com.lanrotor.glocalme.model.RechargeItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.JsonHelper;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves every clickable view and switches on its id. onConfirm receives the row
 * picked in the recharge amount dialog.
 */
public class PayMethodPage extends BaseActivity implements View.OnClickListener, SelectDataDialog.OnButtonCallBack {
	public static final String TAG = PayMethodPage.class.getSimpleName();
	/**
	 * Carries one of the TYPE_* strings; onCreate, init, doGetTopupLimits and doPay all branch on
	 * it.
	 */
	public static final String EXTRA_TYPE = "EXTRA_TYPE";
	/**
	 * Key for the PayOrderItem passed on to PaySuccessPage and BrowserPage.
	 */
	public static final String EXTRA_ITEM = "EXTRA_ITEM";
	/**
	 * Key for the PackageItem that init reads for package and sales-product types; init
	 * dereferences it without a null check, so callers of those types must supply it.
	 */
	public static final String EXTRA_PACKAGE = "EXTRA_PACKAGE";
	public static final String TYPE_RECHARGE = "recharge";
	public static final String TYPE_PACKAGE = "package";
	public static final String TYPE_SALES_PRODUCT = "salesproduct";
	public static final String TYPE_PRODUCT = "product";

	/**
	 * Values held in payMehtod; doPay dispatches on them, and cb_balance plus onConfirm use them
	 * to choose the currency of the displayed amount.
	 */
	public static final int PAY_BALANCE = 1;
	public static final int PAY_ALIPAY = 2;
	public static final int PAY_PAYPAL = 3;
	public static final int PAY_UNIONPAY = 4;
	public static final int PAY_WEIXIN = 5;

	/**
	 * Passed to SelectDataDialog and matched again in onConfirm to recognise the recharge picker.
	 */
	private static final int REQUEST_CODE_SELECT_RECHARGE = 1;
	/**
	 * Compared in onActivityResult together with REQUEST_CODE_ALIPAY; a RESULT_OK with either one
	 * counts as a successful payment.
	 */
	private static final int REQUEST_CODE_PAYPAL = 2;
	private static final int REQUEST_CODE_ALIPAY = 3;

	private ViewGroup layout_agreement;
	private TextView tv_agreement;
	private CheckBox cbox_agreement;
	private ViewGroup layout_package, layout_recharge;
	private TextView tv_package_desc, tv_package_name;
	private TextView tv_package_price, tv_package_countries;
	private ImageView iv_package_arrow;
	// recharge
	private ViewGroup layout_recharge_sel;
	private TextView tv_account_balance, tv_recharge;
	private TextView tv_recharge_note1, tv_recharge_note2;
	// balance use
	private ViewGroup layout_balance;
	private TextView tv_balance;
	private CheckBox cb_balance;
	private ViewGroup layout_pay_balance;
	private TextView tv_pay_balance1;
	private RadioButton rb_pay_balance;
	private ViewGroup layout_alipay;
	private RadioButton rb_alipay;
	private ViewGroup layout_paypal;
	private RadioButton rb_paypal;
	private ViewGroup layout_unionpay;
	private RadioButton rb_unionpay;
	private ViewGroup layout_weixin;
	private RadioButton rb_weixin;

	private TextView tv_pay_money;
	private Button btn_ok;

	/**
	 * Stays 0 until a server response reaches updatePayMethodView or the user taps a method. At 0,
	 * doPay matches no branch and does nothing.
	 */
	private int payMehtod; // one of the PAY_* values
	/**
	 * Copied from mPayOrderItem in updateBalanceView; onConfirm later overwrites mPrice. mCurrency
	 * is the multiplier that turns the yuan amount into the euro amount shown for PayPal.
	 */
	private double mBalance;
	private double mPrice;
	private double mCurrency;
	private String mType;
	/**
	 * Set only for package and sales-product types; the Alipay and WeChat subject lines read its
	 * name in those cases.
	 */
	private PackageItem mPackageItem;
	private boolean countryDetail = false;
	/**
	 * Holds the package id or the chosen recharge item id. It is sent with the order-info request,
	 * the PayPal URL and the balance purchase.
	 */
	private int mItemId;
	/**
	 * Null until a request succeeds, then replaced by each new response; doPay checks it before
	 * any payment method runs.
	 */
	private PayOrderItem mPayOrderItem;
	/**
	 * recharges and prices are parallel lists: index i of prices is the formatted amount of
	 * recharges[i]. curSelected is an index into both.
	 */
	private ArrayList<RechargeItem> recharges = new ArrayList<RechargeItem>();
	private ArrayList<String> prices = new ArrayList<String>();
	private int curSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mType must be read before the layout is chosen. Package and sales-product screens share
		// the recharge layout and differ only in the title string.
		mType = getIntent().getStringExtra(EXTRA_TYPE);
		if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
			baseSetContentViewAndTitle(R.layout.activity_pay, R.string.title_pay_package);
		} else if (TYPE_RECHARGE.equals(mType)) {
			baseSetContentViewAndTitle(R.layout.activity_pay, R.string.btn_top_up);
		}
		init();
		// Called after init so WeChat Pay is prepared before the user can reach
		// startWeiXinPayService.
		WeiXinPayHelper.init(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new extras; the views are
		// not reloaded here.
		setIntent(intent);
		Log.d(TAG, "onNewIntent");
	}

	@Override
	protected void findViews() {
		layout_agreement = find(R.id.layout_agreement);
		tv_agreement = find(R.id.tv_agreement);
		cbox_agreement = find(R.id.cbox_agreement);
		layout_package = find(R.id.layout_package);
		tv_package_desc = find(R.id.tv_package_desc);
		tv_package_name = find(R.id.tv_package_name);
		tv_package_price = find(R.id.tv_package_price);
		tv_package_countries = find(R.id.tv_package_countries);
		iv_package_arrow = find(R.id.iv_package_arrow);
		layout_recharge = find(R.id.layout_recharge);
		layout_recharge_sel = find(R.id.layout_recharge_sel);
		tv_account_balance = find(R.id.tv_account_balance);
		tv_recharge = find(R.id.tv_recharge);
		tv_recharge_note1 = find(R.id.tv_recharge_note1);
		tv_recharge_note2 = find(R.id.tv_recharge_note2);

		layout_balance = find(R.id.layout_balance);
		tv_balance = find(R.id.tv_balance);
		cb_balance = find(R.id.cb_balance);
		layout_pay_balance = find(R.id.layout_pay_balance);
		tv_pay_balance1 = find(R.id.tv_pay_balance1);
		rb_pay_balance = find(R.id.rb_pay_balance);
		layout_alipay = find(R.id.layout_alipay);
		rb_alipay = find(R.id.rb_alipay);
		layout_paypal = find(R.id.layout_paypal);
		rb_paypal = find(R.id.rb_paypal);
		layout_unionpay = find(R.id.layout_unionpay);
		rb_unionpay = find(R.id.rb_unionpay);
		layout_weixin = find(R.id.layout_weixin);
		rb_weixin = find(R.id.rb_weixin);

		tv_pay_money = find(R.id.tv_pay_money);
		btn_ok = find(R.id.btn_ok);
	}

	@Override
	protected void setListener() {
		tv_agreement.setOnClickListener(this);
		iv_package_arrow.setOnClickListener(this);
		layout_recharge_sel.setOnClickListener(this);
		cb_balance.setOnClickListener(this);
		layout_pay_balance.setOnClickListener(this);
		layout_alipay.setOnClickListener(this);
		layout_paypal.setOnClickListener(this);
		layout_unionpay.setOnClickListener(this);
		layout_weixin.setOnClickListener(this);
		rb_pay_balance.setOnClickListener(this);
		rb_alipay.setOnClickListener(this);
		rb_paypal.setOnClickListener(this);
		rb_unionpay.setOnClickListener(this);
		rb_weixin.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
		// The recharge-card action appears only for top-ups. It acts only once mPayOrderItem
		// exists, that is after doRequestRecharges has succeeded.
		if(mType.equals(TYPE_RECHARGE)) {
			showTextRight(R.string.recharge_card, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				    if (mPayOrderItem != null) {
	                    Intent it = new Intent(PayMethodPage.this, RechargeCardPage.class);
	                    it.putExtra("EXTRA_PAY_ITEM", mPayOrderItem);
	                    startActivity(it);
				    }
				}
			});
		}
	}

	/**
	 * Shows the package or recharge section and starts the request for that type. onRefresh calls
	 * it again after a network error.
	 */
	protected void init() {
		if (!TextUtils.isEmpty(mType) && (mType.equals(TYPE_PACKAGE) || TYPE_SALES_PRODUCT.equals(mType))) {
			layout_agreement.setVisibility(View.VISIBLE);
			layout_package.setVisibility(View.VISIBLE);
			mPackageItem = (PackageItem) getIntent().getSerializableExtra(EXTRA_PACKAGE);
			mItemId = mPackageItem.getPakId();
			tv_package_name.setText(mPackageItem.getPakName());
			tv_package_desc.setText(getString(R.string.package_vp) + " " + mPackageItem.getPakDays());
			tv_package_price.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mPackageItem.getPakPriceNum())));
			// Commas in the country list become four spaces, so "A,B" displays as "A    B".
			tv_package_countries.setText(mPackageItem.getPakUS().replace(",", "    "));
			// Preselects the balance radio button; updatePayMethodView may later hide that option
			// once the balance is known.
			rb_pay_balance.setChecked(true);
			String iconUrl = mPackageItem.getCountryIconUrl();
			// The expand arrow stays only when the icon URL is null or contains "global" or
			// "multi_nation"; any other URL hides it.
			if(iconUrl != null && (!iconUrl.contains("global") && !iconUrl.contains("multi_nation"))){
				iv_package_arrow.setVisibility(View.GONE);
			}
			// The package price and balance are only known after this response, which ends in
			// refreshViews.
			doRequestOrderInfo();
		} else if (!TextUtils.isEmpty(mType) && mType.equals(TYPE_RECHARGE)) {
			layout_agreement.setVisibility(View.GONE);
			layout_recharge.setVisibility(View.VISIBLE);
			tv_recharge_note1.setText(Html.fromHtml(getString(R.string.recharge_instruction_content)));
			tv_recharge_note2.setText(Html.fromHtml(getString(R.string.recharge_buy_note2)));
			// Recharge options and balance come from this request; it also fills recharges and
			// prices for the picker.
			doRequestRecharges();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agreement:
			PurchaseAgreementDialog paDialog = new PurchaseAgreementDialog(this);
			paDialog.show();
			break;
		case R.id.iv_package_arrow:
			// Toggles between showing one line of countries and up to 100 lines, and swaps the
			// arrow icon to match.
			countryDetail = !countryDetail;
			if (countryDetail) {
				iv_package_arrow.setImageResource(R.drawable.icon_arrow_down);
				tv_package_countries.setMaxLines(100);
			} else {
				iv_package_arrow.setImageResource(R.drawable.icon_arrow_right);
				tv_package_countries.setMaxLines(1);
			}
			break;
		case R.id.layout_recharge_sel:
			// Opens with the current row selected. The chosen index comes back through onConfirm
			// with REQUEST_CODE_SELECT_RECHARGE.
			new SelectDataDialog(this, REQUEST_CODE_SELECT_RECHARGE, curSelected, prices, this).show();
			break;
		case R.id.tv_recharge_note1:
			Intent it1 = new Intent(this, CountryListPage.class);
			it1.putExtra("EXTRA_TYPE", CountryListPage.TYPE_COVER_COUNTRY);
			startActivity(it1);
			break;
		case R.id.tv_recharge_note2:
			Intent it2 = new Intent(this, CountryListPage.class);
			it2.putExtra("EXTRA_TYPE", CountryListPage.TYPE_ALL_RATES);
			startActivity(it2);
			break;
		// Ticking the balance box only redraws the amount for external methods. With the balance
		// method selected, the text stays at the full price.
		case R.id.cb_balance:
			if (payMehtod == PAY_ALIPAY || payMehtod == PAY_UNIONPAY || payMehtod == PAY_WEIXIN) {
				// Example: mPrice 100 and mBalance 30 show 70 when ticked and 100 when not.
				tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(getPayPrice())));
			} else if (payMehtod == PAY_PAYPAL) {
				// PayPal shows the remainder times mCurrency; for example a 70 remainder and a
				// currency of 0.13 gives 9.1.
				tv_pay_money.setText(getString(R.string.eur_symbol, StringUtils.processAmountFormat(getPayPrice() * mCurrency)));
			}
			break;
		case R.id.layout_pay_balance:
		case R.id.rb_pay_balance:
			payMehtod = PAY_BALANCE;
			rb_pay_balance.setChecked(true);
			rb_alipay.setChecked(false);
			rb_paypal.setChecked(false);
			rb_unionpay.setChecked(false);
			rb_weixin.setChecked(false);
			// Balance payment always shows the full price, because the balance covers all of it.
			tv_pay_money.setText(getString(R.string.rmb_symbol, mPrice));
			break;
		case R.id.layout_alipay:
		case R.id.rb_alipay:
			payMehtod = PAY_ALIPAY;
			rb_pay_balance.setChecked(false);
			rb_alipay.setChecked(true);
			rb_paypal.setChecked(false);
			rb_unionpay.setChecked(false);
			rb_weixin.setChecked(false);
			tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(getPayPrice())));
			break;
		case R.id.layout_paypal:
		case R.id.rb_paypal:
			payMehtod = PAY_PAYPAL;
			rb_pay_balance.setChecked(false);
			rb_alipay.setChecked(false);
			rb_paypal.setChecked(true);
			rb_unionpay.setChecked(false);
			rb_weixin.setChecked(false);
			tv_pay_money.setText(getString(R.string.eur_symbol, StringUtils.processAmountFormat(getPayPrice() * mCurrency)));
			break;
		case R.id.layout_unionpay:
		case R.id.rb_unionpay:
			payMehtod = PAY_UNIONPAY;
			rb_pay_balance.setChecked(false);
			rb_alipay.setChecked(false);
			rb_unionpay.setChecked(true);
			rb_paypal.setChecked(false);
			rb_weixin.setChecked(false);
			tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(getPayPrice())));
			break;
	    case R.id.layout_weixin:
	    case R.id.rb_weixin:
	        payMehtod = PAY_WEIXIN;
	        rb_pay_balance.setChecked(false);
	        rb_alipay.setChecked(false);
	        rb_unionpay.setChecked(false);
	        rb_paypal.setChecked(false);
	        rb_weixin.setChecked(true);
	        tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(getPayPrice())));
	        break;
		case R.id.btn_ok:
			// Only package purchases require the agreement box; top-ups skip this check.
			if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
				if (!cbox_agreement.isChecked()) {
					ToastUtil.showFailureTips(this, getString(R.string.please_read_and_agree_to_purchase_agreement));
					return;
				}
			}
			// Every confirm goes through the server limit check first. doGetTopupLimits, not this
			// handler, decides whether payment starts.
			doGetTopupLimits();
			break;
		default:
			break;
		}
	}

	private void doRequestOrderInfo() {
		RequestHelper.getOrderInfo(String.valueOf(mItemId), mType, new HttpClientUtil.BaseTextHttpResponseHandler() {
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
			public void doSuccessCallback(Header[] headers, String content) {
				// A not-logged-in reply closes the screen; isNoLoginStatus is given true, which
				// presumably handles the re-login itself.
				if (UApplication.isNoLoginStatus(PayMethodPage.this, content, true)) {
					finish();
					return;
				}
				JSONObject object = JSONHelper.toObject(content);
				if (object != null) {
				    // A top-up's balance came from doRequestRecharges; it is saved here because
				    // the new PayOrderItem would otherwise lose it.
				    double originBalance = 0;
				    if (TYPE_RECHARGE.equals(mType) && mPayOrderItem != null) {
				        originBalance = mPayOrderItem.getBalance();
				    }
					mPayOrderItem = new PayOrderItem();
					mPayOrderItem.setPayPlatformUrlPrefix(object.optString("payment_address"));
					mPayOrderItem.setUuid(object.optString("uuid"));
					mPayOrderItem.setInvoice(object.optString("invoice"));
					mPayOrderItem.setCurrency(object.optDouble("currency"));
					if ((TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) && mPackageItem != null) {
						// optDouble returns NaN when "amountStr" is absent or not numeric, and the
						// NaN check then keeps the item's default balance.
						double balance = object.optDouble("amountStr");
						if (!Double.isNaN(balance)) {
							mPayOrderItem.setBalance(balance);
						}
						mPayOrderItem.setDays(mPackageItem.getPakDays());
						mPayOrderItem.setTraffic(mPackageItem.getPakFlew());
					} else {
						if (TYPE_RECHARGE.equals(mType)) {
							mPayOrderItem.setBalance(originBalance);
						}
					}

					// Both nested objects are optional; when absent, price or gift keep their
					// defaults.
					JSONObject recharge = object.optJSONObject("rechargeDTO");
					if (recharge != null) {
						mPayOrderItem.setPrice(recharge.optDouble("amount"));
					}
					JSONObject rechargebonus = object.optJSONObject("rechargecfgDTO");
					if (rechargebonus != null) {
						mPayOrderItem.setGift(rechargebonus.optDouble("handselmoney"));
					}
				}
				// Top-ups reach this request only from doGetTopupLimits after the user confirmed,
				// so they go straight to doPay. Packages load it at start-up and only refresh the
				// views.
				if (mPayOrderItem != null) {
				    if (TYPE_RECHARGE.equals(mType)) {
				        doPay();
				    } else {
				        refreshViews();
				    }
				} else {
				    // Unparseable content leaves mPayOrderItem null on a first load, which shows
				    // the network-error view so onRefresh can retry.
				    ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
				    showNetError(true);
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
				super.doFailureCallback(statusCode, headers, error, e);
				ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
				showNetError(true);
			}
		});
	}

	private void doRequestRecharges() {
		RequestHelper.getPreTopup(new HttpClientUtil.BaseTextHttpResponseHandler() {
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
			public void doSuccessCallback(Header[] headers, String content) {
				if (UApplication.isNoLoginStatus(PayMethodPage.this, content, true)) {
					finish();
					return;
				}
				// Builds a fresh PayOrderItem from the pre-top-up data: balance, currency and the
				// list of recharge options.
				JSONObject object = JSONHelper.toObject(content);
				if (object != null) {
					mPayOrderItem = new PayOrderItem();
					mPayOrderItem.setBalance(object.optDouble("balance"));
					mPayOrderItem.setCurrency(object.optDouble("currency"));
					JSONArray array = object.optJSONArray("rechargecfg");
					// The list is appended to, not cleared first, so prices and recharges grow
					// together and keep their indexes in step.
					int len = array.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = array.optJSONObject(i);
						RechargeItem ritem = new RechargeItem();
						ritem.setItemid(item.optInt("itemid"));
						ritem.setRechargeamount(item.optDouble("rechargeamount"));
						ritem.setHandselmoney(item.optDouble("handselmoney"));
						recharges.add(ritem);
						// The first option becomes the default selection. Its id, price and gift
						// fill mItemId and mPayOrderItem until onConfirm picks another.
						if (i == 0) {
							curSelected = 0;
							mItemId = ritem.getItemid();
							mPayOrderItem.setPrice(ritem.getRechargeamount());
							mPayOrderItem.setGift(ritem.getHandselmoney());
						}
						// Stores the display string for the picker at the same index as the
						// RechargeItem added above.
						prices.add(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(ritem.getRechargeamount())));
					}
				}
				if (mPayOrderItem != null) {
					refreshViews();
				} else {
					ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
					showNetError(true);
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
				super.doFailureCallback(statusCode, headers, error, e);
				ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
				showNetError(true);
			}
		});
	}

	private void refreshViews() {
		updateBalanceView();
	}

	/**
	 * Copies balance, price and currency into the cached fields, writes the balance texts and
	 * works out whether paying fully by balance is offered.
	 */
	private void updateBalanceView() {
		if (mPayOrderItem != null) {
			mBalance = mPayOrderItem.getBalance();
			mPrice = mPayOrderItem.getPrice();
			mCurrency = mPayOrderItem.getCurrency();
			tv_pay_balance1.setText(getString(R.string.balance_pay, getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mBalance))));
			tv_balance.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mBalance)));
			boolean show = false;
			// For packages, show becomes true only when the balance is non-zero and covers the
			// price. For example, balance 50 and price 30 gives true, while balance 20 and price
			// 30 gives false.
			if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
				if (mBalance != 0 && mBalance != 0) {
					if (mBalance >= mPrice) {
						show = true;
						layout_balance.setVisibility(View.VISIBLE);
						cb_balance.setVisibility(View.GONE);
					} else {
						layout_balance.setVisibility(View.VISIBLE);
					}
				} else {
					layout_balance.setVisibility(View.GONE);
				}
				layout_balance.setVisibility(View.GONE);
			} else {
				// Top-ups never use the balance to pay; they show the current balance and the
				// selected recharge amount.
				if (TYPE_RECHARGE.equals(mType)) {
					layout_balance.setVisibility(View.GONE);
					tv_account_balance.setText(getString(R.string.account_balance) + " " + getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mBalance)));
					tv_recharge.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mPrice)));
				}
			}
			updatePayMethodView(show);
		}
	}

	/**
	 * When show is false, the balance option is hidden and Alipay becomes the default. When show
	 * is true, balance becomes the method and the full price is displayed.
	 */
	private void updatePayMethodView(boolean show) {
		if (!show) {
			layout_pay_balance.setVisibility(View.GONE);
			rb_alipay.setChecked(true);
			tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(getPayPrice())));
			payMehtod = PAY_ALIPAY;
		} else {
			payMehtod = PAY_BALANCE;
			layout_pay_balance.setVisibility(View.VISIBLE);
			tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mPrice)));
		}
	}

	/**
	 * Subtracts the balance only when cb_balance is ticked. For example, price 100 and balance 30
	 * return 70 when ticked and 100 when not.
	 */
	private double getPayPrice() {
		double b = mBalance;
		if (!cb_balance.isChecked()) {
			b = 0;
		}
		return mPrice - b;
	}

	/**
	 * Asks the server whether the user may proceed. The reply is one of a few fixed strings, each
	 * handled below; anything else shows an unknown-content toast.
	 */
	private void doGetTopupLimits() {
		RequestHelper.getTopupLimits(new HttpClientUtil.BaseTextHttpResponseHandler() {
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
			public void doSuccessCallback(Header[] headers, String content) {
				if (UApplication.isNoLoginStatus(getApplication(), content, true)) {
					return;
				}
				// This reply offers a dialog that opens PerfectInfomationPage, flagged as coming
				// from this limit check.
				if ("001".equals(content)) {
					DialogUtil.createTextQADialog(PayMethodPage.this, R.string.information_not_complete, null, null, new DialogUtil.OnClickYesListener() {
						@Override
						public void onClickYes() {
							Intent it = new Intent(PayMethodPage.this, PerfectInfomationPage.class);
							it.putExtra("ISFROMTOPUPLIMIT", true);
							startActivity(it);
						}
					});
				} else if ("002".equals(content)) {
					if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
						doPay();
					} else if (TYPE_RECHARGE.equals(mType)) {
						doRequestOrderInfo();
					}
				} else if ("003".equals(content)) {
					if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
						doPay();
					} else {
						ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.your_account_is_over_charged));
					}
				} else {
				    ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.return_content_unknown));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
				super.doFailureCallback(statusCode, headers, error, e);
				ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
			}
		});
	}

	/**
	 * Dispatches on payMehtod. Every branch requires mPayOrderItem, so nothing happens before
	 * order data has loaded.
	 */
	private void doPay() {
		if (payMehtod == PAY_BALANCE) {
			if (mPayOrderItem != null) {
				// Balance purchases ask for confirmation in a dialog before any request is sent.
				DialogUtil.createTextQADialog(PayMethodPage.this, R.string.buy_now, null, null, new DialogUtil.OnClickYesListener() {
					@Override
					public void onClickYes() {
						doBuyPackageByBalance();
					}
				});
			}
		} else if (payMehtod == PAY_ALIPAY) {
			if (mPayOrderItem != null) {
				// The loading dialog opened here is closed in the handler's check-result branch.
				showLoadingDialog();
				AlipayHelper.check(this, mAlipayHandler);
			}
		} else if (payMehtod == PAY_PAYPAL) {
			if (mPayOrderItem != null) {
				// The PayPal URL carries the balance-checkbox state so the server can account for
				// a partial balance payment. This screen then closes, and BrowserPage receives the
				// type and item.
				String url = RequestHelper.getPayUrlByPaypal(mType, String.valueOf(mItemId), mPayOrderItem.getInvoice(), mPayOrderItem.getUuid(), cb_balance.isChecked());
				Intent it = new Intent(this, BrowserPage.class);
				it.putExtra("agreement", url);
				it.putExtra(EXTRA_TYPE, mType);
				it.putExtra(EXTRA_ITEM, mPayOrderItem);
				startActivity(it);
				finish();
			}
		} else if (payMehtod == PAY_UNIONPAY) {
		    if (mPayOrderItem != null) {
		        startUnionPayService();
		    }
		}else if(payMehtod == PAY_WEIXIN){
		    if (mPayOrderItem != null) {
                startWeiXinPayService();
            }
		}
	}

	/**
	 * Asks the server to pay the item from the balance; a JSON status of "success" leads to
	 * processPaySuccess.
	 */
	private void doBuyPackageByBalance() {
		RequestHelper.buyPackageByBalance(String.valueOf(mItemId), mType, new HttpClientUtil.BaseTextHttpResponseHandler() {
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
			public void doSuccessCallback(Header[] headers, String content) {
				if (UApplication.isNoLoginStatus(PayMethodPage.this, content, true)) {
					return;
				}
				JSONObject object = JSONHelper.toObject(content);
				if (object != null) {
					String status = object.optString("status");
					if ("success".equals(status)) {
						processPaySuccess();
					} else {
						ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.pay_failure));
					}
				} else {
					ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.return_content_unknown));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
				super.doFailureCallback(statusCode, headers, error, e);
				ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (RESULT_OK == resultCode) {
			if (REQUEST_CODE_PAYPAL == requestCode || REQUEST_CODE_ALIPAY == requestCode) {
				processPaySuccess();
			}
		}
		if (UnionPayHelper.isSuccess(data)) {
		    processPaySuccess();
		} else {
		    ToastUtil.showFailureTips(this, getString(R.string.pay_failure));
		    finish();
		}
	}
	
	/**
	 * Fetches prepay data from the server at the order's payment address and hands it to
	 * WeiXinPayHelper.pay. It stops early if the device cannot pay through WeChat.
	 */
	private void startWeiXinPayService(){
	    if (!WeiXinPayHelper.isPaySupported()) {
            ToastUtil.showFailureTips(this, getString(R.string.weixin_pay_no_supported));
            return ;
        }
	    double price = getPayPrice();
        // The amount is sent in hundredths, and the int cast drops any remainder; for example 70.5
        // becomes 7050.
        int priceStr = (int) (price * 100);
        String orderNo = mPayOrderItem.getUuid();
        final String subject;
        final String body;
        // Packages use the package name as subject and body; top-ups use a formatted top-up line
        // built from the recharge price.
        if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
            subject = mPackageItem.getPakName();
            body = subject;
        } else {
            subject = getString(R.string.order_topup_card, getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mPayOrderItem.getPrice())));
            body = subject;
        }
        
        RequestHelper.getWeiXinPayInfo(mPayOrderItem.getPayPlatformUrlPrefix(), mType, body, orderNo, priceStr, new HttpClientUtil.BaseTextHttpResponseHandler() {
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
            public void doSuccessCallback(Header[] headers, String content) {
                com.alibaba.fastjson.JSONObject object = JsonHelper.parseObject(content);
                if (object != null) {
                    String resultCode = object.getString("resultCode");
                    com.alibaba.fastjson.JSONObject data = object.getJSONObject("data");
                    // Only a "0000" resultCode that comes with a data object starts the payment;
                    // the boolean from pay is only logged.
                    if (object != null && "0000".equals(resultCode) && data != null) {
                        boolean result = WeiXinPayHelper.pay(data);
                        System.out.println("WeiXinPayHelper.pay---result:" + result);
                    } else {
                        ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.return_content_unknown));
                    }
                } else {
                    ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.return_content_unknown));
                }
            }

            @Override
            public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
                super.doFailureCallback(statusCode, headers, error, e);
                ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
            }
        });
	}
	
	/**
	 * Requests a UnionPay order from the server and passes the raw response text to
	 * UnionPayHelper.pay. The outcome arrives in onActivityResult.
	 */
	private void startUnionPayService() {
	    RequestHelper.getUnionPayOrderNo(new HttpClientUtil.BaseTextHttpResponseHandler() {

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
	        public void doSuccessCallback(Header[] headers, String content) {
	            UnionPayHelper.pay(PayMethodPage.this, content, true);
	        }

            @Override
            public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
                super.doFailureCallback(statusCode, headers, error, e);
                ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
            }
	    });
	}

	/**
	 * Created with no Looper while the activity is built, so it handles messages on the UI thread
	 * and can touch views and dialogs directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mAlipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // pay result
				// msg.obj is expected to be the pay result string, which Result parses for its
				// status code.
				Result result = new Result((String) msg.obj);
				if (result != null) {
					String resultStatus = result.getResultStatus();
					// 判断resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						// 支付成功
						processPaySuccess();
					} else if (TextUtils.equals(resultStatus, "8000")) {
						// This status shows a still-confirming message and leaves the user on this
						// screen.
						ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.pay_result_confirming));
					} else if (TextUtils.equals(resultStatus, "6001")) {
						// 用户取消支付
					} else {
						ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.pay_failure));
					}
				}
				break;
			// Treats any obj that is not a Boolean as false.
			case 2: // check result
				boolean isExist = false;
				if (msg.obj != null && msg.obj instanceof Boolean) {
					isExist = (Boolean) msg.obj;
				}
				hideLoadingDialog();
				startAlipayService(isExist);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * With the balance box ticked, the server is told about the partial balance payment before
	 * Alipay charges the remainder. Otherwise Alipay is charged directly.
	 */
	private void startAlipayService(boolean isExist) {
		getPayPrice();
		if (cb_balance.isChecked()) {
			doNotifyPackageBalancePay();
		} else {
			startAlipaySDKPay();
		}
	}

	/**
	 * Notifies the server that the balance covers part of this order, and starts the Alipay SDK
	 * only after a "success" status.
	 */
	private void doNotifyPackageBalancePay() {
		String orderNo = mPayOrderItem.getUuid();
		RequestHelper.notifyPackagePartBalancePay(orderNo, new HttpClientUtil.BaseTextHttpResponseHandler() {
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
			public void doSuccessCallback(Header[] headers, String content) {
				if (UApplication.isNoLoginStatus(getApplication(), content, true)) {
					return;
				}
				JSONObject obj = JSONHelper.toObject(content);
				if (obj != null) {
					String status = obj.optString("status");
					if ("success".equals(status)) {
						startAlipaySDKPay();
					} else {
						ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.return_content_unknown));
					}
				} else {
					ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.return_content_unknown));
				}
			}

			@Override
			public void doFailureCallback(int statusCode, Header[] headers, String error, Throwable e) {
				super.doFailureCallback(statusCode, headers, error, e);
				ToastUtil.showFailureTips(PayMethodPage.this, getString(R.string.connection_failed));
			}
		});
	}

	/**
	 * Charges getPayPrice, so the balance is subtracted when the box is ticked. The result comes
	 * back through mAlipayHandler's pay-result branch.
	 */
	private void startAlipaySDKPay() {
		double price = getPayPrice();
		String orderNo = mPayOrderItem.getUuid();
		String notifyUrl = RequestHelper.getAlipayNotifyUrl(mType);
		final String subject;
		final String body;
		if (TYPE_PACKAGE.equals(mType) || TYPE_SALES_PRODUCT.equals(mType)) {
			subject = mPackageItem.getPakName();
			body = subject;
		} else {
			subject = getString(R.string.order_topup_card, getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mPayOrderItem.getPrice())));
			body = subject;
		}
		// Sent as the formatted amount string, the same formatting used on screen.
		String priceStr = StringUtils.processAmountFormat(price);

		AlipayHelper.pay(PayMethodPage.this, mAlipayHandler, notifyUrl, orderNo, subject, body, priceStr);
	}

	/**
	 * The single exit for completed payments: it passes the type and order item to PaySuccessPage
	 * and closes this screen.
	 */
	private void processPaySuccess() {
		Intent it = new Intent(this, PaySuccessPage.class);
		it.putExtra(EXTRA_TYPE, mType);
		it.putExtra(EXTRA_ITEM, mPayOrderItem);
		startActivity(it);
		finish();
	}

	@Override
	public void onConfirm(int reqCode, int pos) {
		if (reqCode == REQUEST_CODE_SELECT_RECHARGE) {
			curSelected = pos;
			RechargeItem item = recharges.get(pos);
			mItemId = item.getItemid();
			mPayOrderItem.setPrice(item.getRechargeamount());
			mPayOrderItem.setGift(item.getHandselmoney());
			mPrice = mPayOrderItem.getPrice();
			if (payMehtod == PAY_ALIPAY) {
				tv_pay_money.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(getPayPrice())));
			} else if (payMehtod == PAY_PAYPAL) {
				tv_pay_money.setText(getString(R.string.eur_symbol, mPrice * mCurrency));
			}
			tv_recharge.setText(getString(R.string.rmb_symbol, StringUtils.processAmountFormat(mPrice)));
		}
	}

	@Override
	protected void onRefresh() {
		super.onRefresh();
		init();
	}
}
