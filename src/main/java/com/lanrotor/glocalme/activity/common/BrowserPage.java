/*
 * Hosts an in-app WebView for opening a mail site, showing an agreement page, and the top-up and
 * package-purchase pages. onCreate sets up the WebView, installs its clients, and picks a start
 * URL from the intent extras, checked in this order: send_email, agreement, cfg_id, package_id.
 * Before loading, it copies the HTTP client's cookies into the WebView cookie store. Navigation to
 * a payment-success link closes the screen with RESULT_OK, opening the success page when a type
 * was passed. Activation and password-reset pages show a dialog and close on confirm. onDestroy
 * detaches the WebView and destroys it.
 */
package com.lanrotor.glocalme.activity.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.pay.PaySuccessPage;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.PayOrderItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Browser 跟激活、支付相关
 */
@SuppressLint({"SetJavaScriptEnabled"})
public class BrowserPage extends BaseActivity {
    // Must be assigned by findViews before onCreate applies the settings below.
    WebView mWebView;
    ProgressBar progressBar;
    // The launch intent, read for the extras that choose the start URL.
    private Intent i;
    // 是否已点击支付成功的链接
    private boolean isClickUrl;

    // Holds the WebView cookie store filled by synCookies.
    private CookieManager cookieManager;

    @SuppressWarnings("deprecation")
    private void setWebClient() {

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) { // 载入进度改变而触发
                // The bar is visible and tracks progress while loading, and is hidden once loading
                // reaches 100.
                if (newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE); // 如果不是最大进度则显示
                    progressBar.setProgress(newProgress);// 设置进度值
                } else {
                    progressBar.setVisibility(View.GONE);// 否则隐藏进度条
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                setCustomTitle(getString(R.string.loading));
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The title is chosen by URL substring, and the first match wins. For example,
                // ".../rechargeconfirm_app?id=1" gets the confirm-order title.
                if (url.contains("paypal.com") || url.contains("alipay.com")) {
                    setCustomTitle(getString(R.string.web_payment));
                } else if (url.contains("packageconfirm_app") || url.contains("rechargeconfirm_app")) {
                    setCustomTitle(getString(R.string.confirm_order));
                } else if (url.contains("useragreement")) {
                    setCustomTitle(getString(R.string.app_name));
                } else {
                    setCustomTitle(getString(R.string.web));
                }

                // On the activation or reset success page, RESULT_OK is set at once, but the
                // screen closes only when the user confirms the dialog.
                if (url.contains("/user/activationsuccess")) {
                    setResult(RESULT_OK);
                    DialogUtil.createTextOKDialog(BrowserPage.this,
                            getString(R.string.email_activate_activity_line_1_3), new DialogUtil.OnClickYesListener() {
                                @Override
                                public void onClickYes() {
                                    finish();
                                }
                            });
                } else if (url.contains("/user/resetpwdsuccess")) {
                    setResult(RESULT_OK);
                    DialogUtil.createTextOKDialog(BrowserPage.this, getString(R.string.reset_password_successfully),
                            new DialogUtil.OnClickYesListener() {
                                @Override
                                public void onClickYes() {
                                    finish();
                                }
                            });
                } else {
                    super.onPageFinished(view, url);
                }

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Log.d("emailweb", "shouldOverrideUrlLoading--" + url);
                // The link must name a success page and must not be a go-to-payment link. For
                // example, ".../paymentsuccess" ends the screen, while
                // ".../gotoPayment?next=paymentsuccess" is loaded in the view.
                if ((url.contains("paymentsuccess") || url.contains("successfulpayment")) && !url.contains("gotoPayment")
                        && !url.contains("gotopayment")) {
                    setResult(RESULT_OK);
                    isClickUrl = true;
                    String type = getIntent().getStringExtra("EXTRA_TYPE");
                    PayOrderItem mPayOrderItem = null;

                    mPayOrderItem = (PayOrderItem) getIntent().getSerializableExtra("EXTRA_ITEM");
                    // PaySuccessPage opens only when EXTRA_TYPE was passed in, and EXTRA_ITEM may
                    // be null there.
                    if (type != null) {
                        Intent it = new Intent(BrowserPage.this, PaySuccessPage.class);
                        it.putExtra("EXTRA_TYPE", type);
                        it.putExtra("EXTRA_ITEM", mPayOrderItem);

                        startActivity(it);

                    }
                    BrowserPage.this.finish();
                } else {
                    // Every other link is loaded in this same WebView. Returning true tells the
                    // WebView not to handle the link itself.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On a load error the progress bar is only hidden; no error page is shown.
                progressBar.setVisibility(View.GONE);
                Log.i("webview", failingUrl);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseSetContentViewAndTitle(R.layout.activity_browser, R.string.web);

        i = getIntent();
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        setWebClient();
        String url = null;
        // 注册的邮箱地址，根据邮箱地址自动跳转至邮箱登录界面
        if (i.getStringExtra("send_email") != null) {
            // send_email must contain '@', otherwise reading spStr[1] throws.
            String[] spStr = i.getStringExtra("send_email").split("@");
            url = "http://mail." + spStr[1];
            Log.d("emalweb", url);
            if (spStr[1].toLowerCase().contains("gmail")) {
                url = "https://mail.google.com";
            } else if (spStr[1].toLowerCase().contains("outlook") || url.toLowerCase().contains("hotmail")) {
                url = "https://mail.live.com";
            } else if (spStr[1].toLowerCase().contains("sina")) {
                url = "https://mail.sina.com.cn";
            } else if (spStr[1].toLowerCase().contains("outlook")) {
                url = "https://mail.sina.com.cn";
            } else if (spStr[1].toLowerCase().contains("yeah")) {
                url = "http://yeah.net";
            } else if (spStr[1].toLowerCase().contains("139")) {
                url = "http://mail.10086.cn";
            } else if (spStr[1].toLowerCase().contains("189")) {
                url = "http://webmail16.189.cn/webmail";
            } else if (spStr[1].toLowerCase().contains("188")) {
                url = "http://www.188.com";
            } else if (spStr[1].toLowerCase().contains("eyou")) {
                url = "http://www.eyou.com";
            }
        } else if (i.getStringExtra("agreement") != null) {
            url = i.getStringExtra("agreement");
        } else if (i.getIntExtra("cfg_id", 0) != 0) {
            // A value of 0 means the extra is absent. For example, cfg_id 12 loads the top-up URL
            // followed by "12".
            url = RequestHelper.getTopupUrl() + i.getIntExtra("cfg_id", 0);

        } else if (i.getIntExtra("package_id", 0) != 0) {
            url = RequestHelper.getBuyPackageUrl() + i.getIntExtra("package_id", 0);
        }
        // With none of the extras present, nothing is loaded and the title stays the default.
        if (url != null) {
            synCookies(this, url);
            mWebView.loadUrl(url);
            setCustomTitle(getString(R.string.loading));
        }

    }

    @Override
    protected void findViews() {
        mWebView = (WebView) findViewById(R.id.webView_email);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_browser);

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is removed from its parent before destroy(), so the destroyed view is no
            // longer attached to the layout.
            ViewGroup parent = (ViewGroup) mWebView.getParent();
            if (parent != null) {
                parent.removeView(mWebView);
            }
            mWebView.removeAllViews();
            mWebView.destroy();
        }

        super.onDestroy();
    }

    private void synCookies(Context context, String url) {
        System.out.println(url);
        CookieSyncManager.createInstance(context);
        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeAllCookie();
        List<Cookie> cookies = HttpClientUtil.getCookie();
        if (cookies != null) {
            for (Cookie c : cookies) {
                String cUrl = (c.isSecure() ? "https" : "http") + "://" + c.getDomain() + c.getPath();
                String cookieString = c.getName() + "=" + c.getValue() + "; domain=" + c.getDomain();
                cookieManager.setCookie(cUrl, cookieString);
                System.out.println(cUrl + "," + c.getName());
            }

        }

        // add cookie save to preference
        if (isServerUrl(url)) {
            // The stored cookie string is added only for URLs on the top-up or package host, as
            // checked by isServerUrl.
            cookieManager.setCookie(url, SharedPreferencesUtils.getString(context, "COOKIES_STRING"));
        }

        // Flushes the cookie changes before the URL is loaded.
        CookieSyncManager.getInstance().sync();

    }

    private boolean isServerUrl(String url) {
        // Gives false for a null URL or one with no host. Hosts are compared ignoring case, and a
        // null configured URL never matches.
        String host = url == null ? null : Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        String topupUrl = RequestHelper.getTopupUrl();
        String packageUrl = RequestHelper.getBuyPackageUrl();
        return (topupUrl != null && host.equalsIgnoreCase(Uri.parse(topupUrl).getHost()))
                || (packageUrl != null && host.equalsIgnoreCase(Uri.parse(packageUrl).getHost()));
    }

}
