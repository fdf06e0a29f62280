/*
 * Builds the app's server requests. Most static methods join one of several mutable static base
 * addresses with a path, fill a parameter map (often with the device locale), and hand both to
 * HttpClientUtil. They return the RequestHandle it gives back, and the reply arrives through the
 * supplied AsyncHttpResponseHandler. A second group builds payment or page URLs as strings and
 * sends nothing. The base addresses are read on every call, so a setter only affects requests made
 * after it runs, and because the fields are shared statics a change reaches every caller in the
 * app.
 */
package com.lanrotor.glocalme.http;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.lanrotor.glocalme.model.InformationBean;
import com.lanrotor.glocalme.util.BSSUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every member is static, so callers use the class directly without creating an instance; all
 * shared state lives in the address fields and the two request tags declared near the end.
 */
public class RequestHelper {

    /**
     * Fixed starting value for the business API host; DEFAULT_BASE_SERVER is copied from it and
     * can change at runtime, while this constant cannot.
     */
    public static final String MAIN_SERVER_IP = "http://api.server.example"; // 基础网络服务地址
    /**
     * Fixed starting value for the upgrade host that the config, version and CRC calls use; it is
     * copied into DEFAULT_UPDATE_IP when the class loads.
     */
    public static final String MAIN_UPDATE_IP = "http://api.server.example/upgrade";// 基础网络升级地址
    /**
     * Holds the context given to setContext in a static field, so one value is shared by all
     * callers and a later call replaces it.
     */
    private static Context context;
    /**
     * Current upgrade host, read when getConfigUpdate, checkVersion, getVersionDesc and getFotaCrc
     * build their URLs.
     */
    private static String DEFAULT_UPDATE_IP =MAIN_UPDATE_IP;
    /**
     * Current host for most endpoints and page URLs; it is public and non-final, so it can be
     * reassigned directly as well as through setBaseServerIP.
     */
    public static String DEFAULT_BASE_SERVER = MAIN_SERVER_IP;
    private static String UNIONPAY_TN_SERVER = "http://203.0.113.10:8080"; // UnionPay test order-number (TN) server
    /**
     * Read only by getGooglePOI, which uses it as the whole request address; the trailing question
     * mark is part of the stored string.
     */
    private static String GEOCODE_URL = "http://maps.googleapis.com/maps/api/geocode/json?";// 地图查询国家的地址



	public static void setContext(Context context) {
        RequestHelper.context = context;
    }

    public static void setUpdateServerIP(String url) {
        DEFAULT_UPDATE_IP = url;
    }

    /**
     * Replaces the host for every later request and page URL; a null here would be joined as the
     * text "null" at the start of each URL by string concatenation.
     */
    public static void setBaseServerIP(String baseURL){
    	
    	DEFAULT_BASE_SERVER=baseURL;
    }

    /**
     * Replaces the host used by getUnionPayOrderNo, which appends "/sim/gettn" to it.
     */
    public static void setUnionPayServerIP(String url) {
        UNIONPAY_TN_SERVER = url;
    }

    /**
     * Replaces the full geocode endpoint; getGooglePOI uses the value as it is, so it must hold
     * everything that comes before the query parameters.
     */
    public static void setGeocodeURL(String url) {
        GEOCODE_URL = url;
    }
    

    /**
     * 获取设备的国家ios2值
     *
     * @param iso2
     *            切换的国家ios2值
     * @param responseHandler
     * @return
     */
    public static RequestHandle getDeviceLimited(String iso2, AsyncHttpResponseHandler responseHandler) {
        // Posts the chosen country code together with the locale.
        String url = DEFAULT_BASE_SERVER + "/m_account/getLimited";
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Locale.toString joins language and country with an underscore, for example "en_US"; it
        // is recomputed on each call, so a change of system language shows up in the next request.
        params.put("locale", Locale.getDefault().toString());
        params.put("country", iso2);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle getMyPackageList(AsyncHttpResponseHandler responseHandler) {
        // GET with only the locale; this method passes no user or package id.
        String url = DEFAULT_BASE_SERVER + "/m_account/getmypackage";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);

    }
    
    
    
    /**
     * 获取我的产品列表，运营商
     * @param status 产品状态
     * @param responseHandler
     * @return
     */
    
    public static RequestHandle getTelecomMyPackageList(int status,AsyncHttpResponseHandler responseHandler){
    	
    	
    	    // Same shape as getTelecomPackageList but under the sale-list path with a status
    	    // filter.
    	    String url = DEFAULT_BASE_SERVER + "/m_pdtsale/getMySaleList";
	        HashMap<String, Object> params = new HashMap<String, Object>();
	        params.put("locale", Locale.getDefault().toString());
	        // The int status becomes its decimal text, for example 2 becomes "2", so every value
	        // in the map is a String.
	        params.put("status", String.valueOf(status));
	        return HttpClientUtil.get(url, params, responseHandler);
			
    	
    	
    }

    
    public static RequestHandle getTelecomPackageList(AsyncHttpResponseHandler responseHandler){
    	
    	 
    	// Fetches the sale list; unlike getAllPackageList it sends no country and neither static
    	// tag.
    	String url = DEFAULT_BASE_SERVER + "/m_pdtsale/getSaleList";
    	HashMap<String, Object> params = new HashMap<String, Object>();
    	params.put("locale", Locale.getDefault().toString());
    	return HttpClientUtil.get(url, params, responseHandler);
    	
    	
    }
    

    /**
     * 获取全部的套餐列表
     *
     * @param iso2
     *            为国家的国家代码,用于区分可见的漫游地
     * @param responseHandler
     * @return
     */
    public static RequestHandle getAllPackageList(String iso2, AsyncHttpResponseHandler responseHandler) {
        
    	String url = DEFAULT_BASE_SERVER + "/m_package/getallpackage";
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The country code selects which roaming destinations the server returns.
        params.put("iso2", iso2);
        params.put("locale", Locale.getDefault().toString());
        // The two static tags are declared near the end of the class, but static fields are
        // initialized before any static method can run, so their values are already set here.
        params.put("registersource",REGISTER_SOURCE);
        params.put("dealtype",DEALTYPE);
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 用户登录
     *
     * @param responseHandler
     * @return
     */
    public static RequestHandle login(String code, String pwd, String registtype, String countrycode, AsyncHttpResponseHandler responseHandler) {
        // Posts the credentials with account type and country code, plus the same two static tags
        // that register sends; unlike register, no locale is sent.
        String url = DEFAULT_BASE_SERVER + "/m_user/dologin";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("pwd", pwd);
        params.put("registtype", registtype);
        params.put("countrycode", countrycode);
        params.put("registersource",REGISTER_SOURCE);
        params.put("dealtype",DEALTYPE);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle logout(AsyncHttpResponseHandler responseHandler) {
        // Logout is a GET with the locale as its only parameter.
        String url = DEFAULT_BASE_SERVER + "/m_user/dologout";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);
    }

    public static RequestHandle register(String code, String pwd, String registtype, String smsverificationcode, String countrycode, AsyncHttpResponseHandler responseHandler) {
        // Uses the same account field names as login, adding smsverificationcode and locale.
        String url = DEFAULT_BASE_SERVER + "/m_user/doregister";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("pwd", pwd);
        params.put("registtype", registtype);
        params.put("smsverificationcode", smsverificationcode);
        params.put("locale", Locale.getDefault().toString());
        params.put("countrycode", countrycode);
        params.put("registersource",REGISTER_SOURCE);
        params.put("dealtype",DEALTYPE);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle updatePersionInfo(InformationBean mInfoBean, AsyncHttpResponseHandler responseHandler) {
        // Maps each bean getter onto the server's field name; several differ from the bean's
        // names, for example getPassport is sent as identification, getStreetAddress as address
        // and getIso2 as homecountry.
        String url = DEFAULT_BASE_SERVER + "/m_user/updatepersonaldetails";
        HashMap<String, Object> params = new HashMap<String, Object>();
        // With a null bean the map stays empty, and the POST is still sent with no fields.
        if (mInfoBean != null) {
            params.put("firstname", mInfoBean.getFirstName());
            params.put("lastname", mInfoBean.getLastName());
            params.put("callPhone", mInfoBean.getPhone());
            params.put("identification", mInfoBean.getPassport());
            params.put("address", mInfoBean.getStreetAddress());
            params.put("homecity", mInfoBean.getCity());
            params.put("zipcode", mInfoBean.getZipCode());
            params.put("province", mInfoBean.getProvince());
            params.put("homecountry", mInfoBean.getIso2());
            params.put("gender", mInfoBean.getGender());
            params.put("countryCode", mInfoBean.getCountryCode());
            params.put("email", mInfoBean.getEmail());
            params.put("registtype", mInfoBean.getRegisttype());
        }
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle updatePassword(String oldpwd, String pwd, AsyncHttpResponseHandler responseHandler) {
        // Posts the old and the new password as given, without locale or tags.
        String url = DEFAULT_BASE_SERVER + "/m_user/doupdatepassword";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("oldpwd", oldpwd);
        params.put("pwd", pwd);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle sendActivationMail(String code, AsyncHttpResponseHandler responseHandler) {
        // Posts the account code with the locale and the two static tags.
        String url = DEFAULT_BASE_SERVER + "/m_user/sendactivationmail";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("locale", Locale.getDefault().toString());
        params.put("registersource",REGISTER_SOURCE);
        params.put("dealtype",DEALTYPE);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle forgetPassword(String code, String registtype, String countrycode, AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_user/forgetpassword";
        HashMap<String, Object> params = new HashMap<String, Object>();

        params.put("code", code);
        params.put("registtype", registtype);
        params.put("countrycode", countrycode);
        // The locale string is sent twice with the same value, under language and under locale.
        params.put("language", Locale.getDefault().toString());
        params.put("locale", Locale.getDefault().toString());
        params.put("registersource",REGISTER_SOURCE);
        params.put("dealtype",DEALTYPE);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    // 账户信息
    public static RequestHandle getMyAccount(AsyncHttpResponseHandler responseHandler) {
        // Passes an empty RequestParams rather than a map, which selects a different
        // HttpClientUtil.get overload; this call sends no locale.
        String url = DEFAULT_BASE_SERVER + "/m_user/loaduseraccount";
        RequestParams params = new RequestParams();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    // 个人信息
    public static RequestHandle getPersionInfo(AsyncHttpResponseHandler responseHandler) {
        // Reads the personal details with the locale as the only parameter.
        String url = DEFAULT_BASE_SERVER + "/m_user/loadusermessage";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 获取全部国家列表
     *
     * @return
     */
    public static RequestHandle getCountryList(AsyncHttpResponseHandler responseHandler) {
        // Lists all countries from the package module; getCoverCountryList uses a different path
        // under the utilities module.
        String url = DEFAULT_BASE_SERVER + "/m_package/findallcountrys";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);

    }

    /**
     * 获取带信号的国家列表
     *
     * @return
     */
    public static RequestHandle getCoverCountryList(AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_utils/loadallcountries";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);
    }

    // 获取当前正在使用的包月套餐列表getinusepackage

    public static RequestHandle getInUsePackage(String iso2, AsyncHttpResponseHandler responseHandler) {
        // Sends country code and locale as GET parameters; getRateForLocation sends the same pair
        // to the rate path.
        String url = DEFAULT_BASE_SERVER + "/m_account/getinusepackage";

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("iso2", iso2);
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);
    }

    // 获取当前正在使用的按流量套餐rate getrate

    public static RequestHandle getRateForLocation(String iso2, AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_rate/getrate";

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("iso2", iso2);
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);
    }

    // Topup 档位（币种，数额）

    public static RequestHandle getTopupCfgList(AsyncHttpResponseHandler responseHandler) {
        // The three topup reads here each pass an empty RequestParams and no locale.
        String url = DEFAULT_BASE_SERVER + "/m_topup/gettopupcfg";
        RequestParams params = new RequestParams();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    // Topup 限制数据

    public static RequestHandle getTopupLimits(AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_topup/gettopuplimits";
        RequestParams params = new RequestParams();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 获取之前Topup的历史数据
     *
     * @param responseHandler
     * @return
     */
    public static RequestHandle getMyTopupList(AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_topup/getmytopup";
        RequestParams params = new RequestParams();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    // 账户明细（分页，每页20条）

    public static RequestHandle getAccountDetails(int curPage, AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_topup/getaccountdetails";

        HashMap<String, Object> params = new HashMap<String, Object>();
        // The caller picks only the page number, which is sent as text.
        params.put("currpage", String.valueOf(curPage));
        // Page size is fixed at "20", matching the comment above the method.
        params.put("rows", "20");
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 获取流量历史信息列表
     *
     * @param page
     *            当前的页面值
     * @param responseHandler
     * @return
     */
    public static RequestHandle getTrafficHistory(String startTime, String endTime, int page, AsyncHttpResponseHandler responseHandler) {
        // The date bounds pass through as strings in whatever format the caller built; unlike
        // getAccountDetails, this paged call is a POST and sends no rows value.
        String url = DEFAULT_BASE_SERVER + "/m_account/getflowhistory";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("startDate", startTime);
        params.put("endDate", endTime);
        params.put("currpage", String.valueOf(page));
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.post(url, params, responseHandler);
    }

    /**
     * 根据相应的充值卡号码充值
     *
     * @param voucherNumber
     * @param responseHandler
     * @return
     */
    public static RequestHandle topupWithCard(String voucherNumber, AsyncHttpResponseHandler responseHandler) {

        String url = DEFAULT_BASE_SERVER + "/m_topup/topupcard";
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The voucher number is the only GET parameter.
        params.put("vouchernumber", voucherNumber);
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 获取配置更新
     *
     * @param SID
     *            当前的程序名
     * @param CFG
     *            配置信息的版本号
     * @param DID
     *            当前IMEI号
     * @param FLG
     * @param USR
     * @param responseHandler
     * @return
     */
    public static RequestHandle getConfigUpdate(String SID, String CFG, String DID, String FLG, String USR, AsyncHttpResponseHandler responseHandler) {

        // Upgrade calls go to DEFAULT_UPDATE_IP rather than the main host, and they keep the
        // upper-case parameter names.
        String url = DEFAULT_UPDATE_IP + "/ConfigUpdate";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SID", SID);
        params.put("CFG", CFG);
        params.put("DID", DID);
        params.put("FLG", FLG);
        params.put("USR", USR);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    /**
     * 检测APP是否需要同步
     *
     * @param SID
     *            当前的程序名
     * @param VER
     *            当前app的版本号
     * @param CFG
     *            配置信息的版本号
     * @param DID
     *            当前IMEI号
     * @param REG
     *            当前地区的值
     * @param FLG
     * @param USR
     * @param responseHandler
     * @return
     */
    public static RequestHandle checkVersion(String SID, String VER, String CFG, String DID, String REG, String FLG, String USR, AsyncHttpResponseHandler responseHandler) {

        // Uses the same host and naming as getConfigUpdate, adding VER and REG.
        String url = DEFAULT_UPDATE_IP + "/VersionCheck";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SID", SID);
        params.put("VER", VER);
        params.put("CFG", CFG);
        params.put("DID", DID);
        params.put("REG", REG);
        params.put("FLG", FLG);
        params.put("USR", USR);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    /**
     * 获取升级的版本信息
     *
     * @param SID
     *            当前的程序名
     * @param VER
     *            当前app的版本号
     * @param DID
     *            当前IMEI号
     * @param REG
     *            当前地区的值
     * @param FLG
     * @param USR
     * @param responseHandler
     * @return
     */
    public static RequestHandle getVersionDesc(String SID, String VER, String DID, String REG, String FLG, String USR, AsyncHttpResponseHandler responseHandler) {

        // Posts the same fields as checkVersion except CFG.
        String url = DEFAULT_UPDATE_IP + "/VersionDescribe";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SID", SID);
        params.put("VER", VER);
        params.put("DID", DID);
        params.put("REG", REG);
        params.put("FLG", FLG);
        params.put("USR", USR);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    /**
     * 退订购买的包月服务
     *
     * @param upid
     *            当前退订服务的id
     * @param responseHandler
     * @return
     */
    public static RequestHandle cancelPackage(int upid, AsyncHttpResponseHandler responseHandler) {
        // The package id goes into the path rather than a parameter, so upid 15 gives base +
        // "/m_account/cancelPackage/15", and the params object is empty.
        String url = DEFAULT_BASE_SERVER + "/m_account/cancelPackage/" + upid;
        RequestParams params = new RequestParams();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 将当前用户的包月服务转移到目标帐号
     *
     * @param username
     *            目标转移帐号名称
     * @param responseHandler
     * @return
     */
    public static RequestHandle trasferPackage(String username, AsyncHttpResponseHandler responseHandler) {
        // The target account name is the only posted field.
        String url = DEFAULT_BASE_SERVER + "/m_account/userpackagetransfer";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle bindTerminal(String imei, String password, int flag, AsyncHttpResponseHandler responseHandler) {
        String url = DEFAULT_BASE_SERVER + "/m_account/bindTerminal";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("imei", imei);
        params.put("password", password);
        // The flag is sent as decimal text, for example 1 becomes "1"; unbindTerminal converts its
        // flag the same way.
        params.put("flag", String.valueOf(flag));
        return HttpClientUtil.post(url, params, responseHandler);
    }

    public static RequestHandle unbindTerminal(int flag, AsyncHttpResponseHandler responseHandler) {
        // Unbinding is a GET that carries only the flag.
        String url = DEFAULT_BASE_SERVER + "/m_account/removeterminal";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("flag", String.valueOf(flag));
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 获取升级包和当前现有模块的CRC循环校验码
     *
     * @param SID
     *            当前的程序名
     * @param VER1
     * @param VER2
     * @param responseHandler
     * @return
     */
    public static RequestHandle getFotaCrc(String SID, String VER1, String VER2, AsyncHttpResponseHandler responseHandler) {
        // Posts the program name and both version strings to the upgrade host.
        String url = DEFAULT_UPDATE_IP + "/GetFotaCrc";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("SID", SID);
        params.put("VER1", VER1);
        params.put("VER2", VER2);
        return HttpClientUtil.post(url, params, responseHandler);
    }

    /**
     * 支付订单前，确认相关订单信息
     *
     * @param id
     *            当前购买项目的id。package购买为包月id
     * @param type
     *            值为："package"、"salesproduct"或其他（充值）
     * @param responseHandler
     * @return
     */
    public static RequestHandle getOrderInfo(String id, String type, AsyncHttpResponseHandler responseHandler) {
        // The type picks the path. "package" and "salesproduct" get their own modules, and any
        // other value, null included, falls through to the topup path. equals is called on the
        // literal, so a null type does not throw.
        String url = DEFAULT_BASE_SERVER;
        if ("package".equals(type)) {
            url += "/m_package/orderconfirm";
        } else if ("salesproduct".equals(type)) {
            url += "/m_pdtsale/orderconfirm";
        } else {
            url += "/m_topup/orderconfirm";
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The key for the id also depends on type. With type "salesproduct" and id "42",
        // productid=42 is posted to /m_pdtsale/orderconfirm; with type "package", id=42 goes to
        // /m_package/orderconfirm.
        if("salesproduct".equals(type)){
        	params.put("productid", id);
        }else{
        	params.put("id", id);
        }
        // The type itself is posted as well, so the server receives the same value that chose the
        // path.
        params.put("type", type);
        params.put("locale", Locale.getDefault().toString());
        return HttpClientUtil.post(url, params, responseHandler);
    }

    // getbindtermialInfo

    public static RequestHandle getBindTerminalInfo(AsyncHttpResponseHandler responseHandler) {
        // Passes an empty RequestParams, as getMyAccount does.
        String url = DEFAULT_BASE_SERVER + "/m_account/selectbind";
        RequestParams params = new RequestParams();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 根据当前的参数获取相关的PayURL
     *
     * @param type
     *            购买类型
     * @param id
     *            购买项目的id
     * @param invoice
     *            商户唯一订单号
     * @param uuid
     *            充值的唯一码
     * @param accountPayment
     *            是否用余额支付
     * @return
     */
    public static String getPayUrlByPaypal(String type, String id, String invoice, String uuid, boolean accountPayment) {
        // Only builds the URL string; nothing is sent. Each type has its own path and key set, and
        // every branch ends with the two static tags.
        String url;
        if ("package".equals(type)) {
            // For type "package", id "7", invoice "INV1" and accountPayment true, the result
            // starts with base +
            // "/package/gotoPayment?packageid=7&invoice=INV1&item_name=PACKAGE&accountpayment=true&payMethod=Paypal".
            url = DEFAULT_BASE_SERVER + "/package/gotoPayment?packageid=" + id + "&invoice=" + invoice + "&item_name=PACKAGE&accountpayment="
                    + (accountPayment ? "true" : "false") + "&payMethod=Paypal"+"&registersource="+REGISTER_SOURCE+"&dealtype="+DEALTYPE;
        } else if ("salesproduct".equals(type)) {
            // Sales products use the sales module with productid as the key, and send the literal
            // payMethod code "1" instead of a name.
            url = DEFAULT_BASE_SERVER + "/m_pdtsale/gotoPayment?productid=" + id + "&invoice=" + invoice + "&item_name=PACKAGE&accountpayment="
                    + (accountPayment ? "true" : "false") + "&payMethod=1"+"&registersource="+REGISTER_SOURCE+"&dealtype="+DEALTYPE;
        } else if ("product".equals(type)) {
            // The product branch carries no id or uuid; only invoice identifies the order, and the
            // locale is added.
            url = DEFAULT_BASE_SERVER + "/m_product/gotopayment?"
                    + "invoice=" + invoice + "&item_name=Product&accountpayment=" + (accountPayment ? "true" : "false") + "&payMethod=Paypal&locale="
                    + Locale.getDefault().toString()+"&registersource="+REGISTER_SOURCE+"&dealtype="+DEALTYPE;
        } else {
            // Any other type, null included, is treated as a recharge. The id goes out as
            // cfg_itemid, uuid is added, and accountpayment is not sent.
            url = DEFAULT_BASE_SERVER + "/recharge/gotoPayment?cfg_itemid=" + id
                    + "&invoice=" + invoice
                    + "&uuid=" + uuid
                    + "&payMethod=Paypal"+"&registersource="+REGISTER_SOURCE+"&dealtype="+DEALTYPE;
        }
        // The finished URL is written to standard output and to the Android log, with the method
        // name as the tag.
        System.out.println("getPayUrlByPaypal()-url:" + url);
        Log.i("getPayUrlByPaypal()", url);
        return url;
    }

    /**
     * 
     * @param payPlatformUrlPrefx 支付平台的地址前缀
     * @param type 购买类型，转为大写后作为goodsType
     * @param body 商品描述
     * @param out_trade_no 商户订单号
     * @param total_fee 总金额
     * @param responseHandler
     * @return
     */
    public static RequestHandle getWeiXinPayInfo(String payPlatformUrlPrefx
    		,String type,String body,String out_trade_no,int total_fee
    		,AsyncHttpResponseHandler responseHandler) {
    	
        // The caller supplies the payment platform's address, so this request does not depend on
        // DEFAULT_BASE_SERVER.
        String url = payPlatformUrlPrefx + "/weixin/unifiedOrder";
        // One stream number is generated and used twice: once as streamNo and once as the input to
        // createSign for accessToken. Generating a second number for the signature would break the
        // link between the two values.
        String streamNo = BSSUtil.getStreamNo();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("streamNo", streamNo);
        params.put("accessChannel", "APP_TELECOM");
        String accessToken = BSSUtil.createSign(streamNo);
        params.put("accessToken", accessToken);
        params.put("businessChannel", "APP_TELECOM");
        params.put("body", body);
        params.put("out_trade_no", out_trade_no);
        // total_fee goes into the map as a boxed Integer, while other methods here convert numbers
        // to String first.
        params.put("total_fee", total_fee);
        // The null check keeps toUpperCase from throwing, and a null type is stored as null. A
        // type of "package" becomes goodsType "PACKAGE".
        if(type != null){
        	params.put("goodsType", type.toUpperCase());
        }else{
        	params.put("goodsType", type);
        }
        params.put("spbill_create_ip", "0.0.0.0");
        // Uses the post overload that takes a leading boolean, which no other request in this
        // class calls.
        return HttpClientUtil.post(true,url, params, responseHandler);
    }
    
    
    /**
     * Builds a URL and sends nothing. Three of the four branches fix currency_code at EUR, set
     * isMobile=true and append an encoded return URL and notify URL.
     */
    public static String getPayUrlByAlipay(String type, String id, String invoice, String uuid, String amount, boolean accountPayment) {
        String url;
        String returnUrl;
        String notifyUrl;
        if ("package".equals(type)) {
            url =
                    DEFAULT_BASE_SERVER + "/package/gotoPayment?payMethod=Alipay&item_name=PACKAGE&accountpayment=" + (accountPayment ? "true" : "false") + "&amount=" + amount
                            + "&currency_code=EUR&invoice=" + invoice + "&isMobile=true";
            // returnUrl has its own query, so it must be percent-encoded before it is nested as
            // one parameter value; otherwise its '?' and '=' would be read as part of the outer
            // query.
            returnUrl =
                    DEFAULT_BASE_SERVER + "/recharge/paymentsuccess?itemid=" + id;
            notifyUrl =
                    DEFAULT_BASE_SERVER + "/package/paymentnotify";
            try {
                returnUrl = URLEncoder.encode(returnUrl, "utf-8");
                notifyUrl = URLEncoder.encode(notifyUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = url + "&return=" + returnUrl + "&notify_url=" + notifyUrl;
        } else if ("salesproduct".equals(type)) {
            // Sales products use the sales module and the literal payMethod code "20", but share
            // the package branch's return and notify URLs.
            url =
                    DEFAULT_BASE_SERVER + "/m_pdtsale/gotoPayment?payMethod=20&item_name=PACKAGE&accountpayment=" + (accountPayment ? "true" : "false") + "&amount=" + amount
                            + "&currency_code=EUR&invoice=" + invoice + "&isMobile=true";
            returnUrl =
                    DEFAULT_BASE_SERVER + "/recharge/paymentsuccess?itemid=" + id;
            notifyUrl =
                    DEFAULT_BASE_SERVER + "/package/paymentnotify";
            try {
                returnUrl = URLEncoder.encode(returnUrl, "utf-8");
                notifyUrl = URLEncoder.encode(notifyUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = url + "&return=" + returnUrl + "&notify_url=" + notifyUrl;
        } else if ("product".equals(type)) {
            // The product branch sends no amount, currency, return or notify URL; only the invoice
            // and the locale describe the order.
            url = DEFAULT_BASE_SERVER + "/m_product/gotopayment?" + "invoice=" + invoice + "&item_name=Product&accountpayment=" + (accountPayment ? "true" : "false")
                    + "&payMethod=Alipay&locale=" + Locale.getDefault().toString();
        } else {
            // Recharge covers any other type, null included. It uses item_name RECHARGE, passes
            // the id as cfg_itemid, and notifies the recharge path instead of the package one.
            url =
                    DEFAULT_BASE_SERVER + "/recharge/gotoPayment?payMethod=Alipay&item_name=RECHARGE&amount=" + amount + "&currency_code=EUR&invoice=" + invoice + "&cfg_itemid="
                            + id + "&isMobile=true";
            returnUrl =
                    DEFAULT_BASE_SERVER + "/recharge/paymentsuccess?itemid=" + id;
            notifyUrl =
                    DEFAULT_BASE_SERVER + "/recharge/paymentnotify";
            try {
                returnUrl = URLEncoder.encode(returnUrl, "utf-8");
                notifyUrl = URLEncoder.encode(notifyUrl, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            url = url + "&return=" + returnUrl + "&notify_url=" + notifyUrl;
        }
        System.out.println("getPayUrlByAlipay()-url:" + url);
        Log.i("getPayUrlByAlipay()", url);
        return url;
    }

    /**
     * 获取用户协议的Url。这个会直接取res/raw 文件夹下的useragreement.html
     *
     * @return
     */
    public static String getUserAgreementUrl() {
        // Points at a bundled raw resource through the android_res file scheme that a WebView can
        // load; no host field is involved, so the setters do not change it.
        String url = "file:///android_res/raw/useragreement.html";
        return url;
    }

    public static String getTopupUrl() {
        // Ends with an empty cfg_itemid value, which the caller appends to; an id of "5" gives a
        // URL ending in "&cfg_itemid=5".
        String url = DEFAULT_BASE_SERVER + "/recharge/rechargeconfirm_app?locale=" + Locale.getDefault().toString() + "&cfg_itemid=";
        return url;
    }

    /**
     * 余额足够，走这一步
     *
     * @param packageId
     *            当前的包种服务的id
     * @param responseHandler
     * @return
     */
    public static RequestHandle buyPackageByBalance(String packageId,String type, AsyncHttpResponseHandler responseHandler) {
        // The package URL is set first as a fallback. For any type other than "package" or
        // "salesproduct", the GET still goes to the package path with an empty map.
        String url = DEFAULT_BASE_SERVER + "/m_package/balancepayment";
        HashMap<String, Object> params = new HashMap<String, Object>();
      
        if ("package".equals(type)) {
        	 url = DEFAULT_BASE_SERVER + "/m_package/balancepayment";
             // The id key differs per module: packageId for packages and productid for sales
             // products.
             params.put("packageId", packageId);
        } else if ("salesproduct".equals(type)) {
        	 url = DEFAULT_BASE_SERVER + "/m_pdtsale/balancepayment";
             params.put("productid", packageId);
        }
       
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 通知服务器部分使用余额支付
     *
     * @param uuid
     *            当前支付的本地id
     * @param responseHandler
     * @return
     */
    public static RequestHandle notifyPackagePartBalancePay(String uuid, AsyncHttpResponseHandler responseHandler) {
        // The uuid goes into the path and isBalance=true is already in the query string, so the
        // params map stays empty.
        String url = DEFAULT_BASE_SERVER + "/m_package/isBalancePayment/" + uuid + "?isBalance=true";
        HashMap<String, Object> params = new HashMap<String, Object>();
        return HttpClientUtil.get(url, params, responseHandler);
    }

    public static String getBuyPackageUrl() {
        // Follows the same pattern as getTopupUrl: the trailing packageid= is left for the caller
        // to fill.
        String url = DEFAULT_BASE_SERVER + "/package/packageconfirm_app?locale=" + Locale.getDefault().toString() + "&packageid=";
        return url;
    }

    public static String getAlipayNotifyUrl(String type) {
        String url;
        // Maps type to a notify endpoint. Sales products and any unlisted type share
        // /recharge/alipayNotify, and only "product" gets the SDK variant.
        if ("package".equals(type)) {
            url = DEFAULT_BASE_SERVER + "/package/alipayNotify";
        } else if ("salesproduct".equals(type)) {
            url = DEFAULT_BASE_SERVER + "/recharge/alipayNotify";
        } else if ("product".equals(type)) {
            url = DEFAULT_BASE_SERVER + "/m_product/alipayNotifySdk";
        } else {
            url = DEFAULT_BASE_SERVER + "/recharge/alipayNotify";
        }
        return url;
    }

    /**
     * 根据Google的API获取  POI信息
     *
     * @param latitude
     * @param longitude
     * @param responseHandler
     * @return
     */
    public static RequestHandle getGooglePOI(double latitude, double longitude, AsyncHttpResponseHandler responseHandler) {
        // String concatenation joins latitude and longitude with a comma, so 22.5 and 114.1 give
        // "22.5,114.1".
        String url = GEOCODE_URL;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("latlng", latitude + "," + longitude);
        params.put("sensor", "true");
        // language is fixed at "US" and sensor at "true", whatever the device locale is.
        params.put("language", "US");
        return HttpClientUtil.get(url, params, responseHandler);
    }

    /**
     * 获取银联支付TN码
     *
     * @param responseHandler
     * @return
     */
    public static RequestHandle getUnionPayOrderNo(AsyncHttpResponseHandler responseHandler) {
        // Uses a separate host and no parameters; only "/sim/gettn" is added.
        String url = UNIONPAY_TN_SERVER + "/sim/gettn";
        HashMap<String, Object> params = new HashMap<String, Object>();
        return HttpClientUtil.get(url, params, responseHandler);
    }
    
    
	/**
	 * Sent as registersource by getAllPackageList, login, register, sendActivationMail,
	 * forgetPassword and every branch of getPayUrlByPaypal; it is private and not reassigned in
	 * this class.
	 */
	private static String REGISTER_SOURCE= "";
    
    /**
     * Sent as dealtype in exactly the same calls as REGISTER_SOURCE; it is also private and not
     * reassigned here.
     */
    private static String DEALTYPE= "";

	



    /**
     * 
     * 	获取短信验证码
     * 
     * */
    
    public static RequestHandle smsverificationcode(String call, String countrycode,int type  ,  AsyncHttpResponseHandler responseHandler){
    	
    	
    	  String url = DEFAULT_BASE_SERVER + "/m_user/smsverificationcode";

          HashMap<String, Object> params = new HashMap<String, Object>();
          params.put("call", call);
          params.put("countrycode", countrycode);
          // The type is converted to text. The locale goes out under both language and locale, as
          // in forgetPassword, and no static tags are added.
          params.put("type",String.valueOf(type));
          params.put("language", Locale.getDefault().toString());
          params.put("locale", Locale.getDefault().toString());

          return HttpClientUtil.post(url, params, responseHandler);
    	
    	
    	
    }
    
    /**
     * 
     * 	重置密码
     * 
     * */
    
    
    public static RequestHandle resetpassword(String code,String pwd,String countrycode,String smsverificationcode,AsyncHttpResponseHandler responseHandler){
    	
    	  // Posts account, new password, country code and SMS code, with no locale.
    	  String url = DEFAULT_BASE_SERVER + "/m_user/resetpassword";

          HashMap<String, Object> params = new HashMap<String, Object>();
  
          params.put("code", code);
          params.put("pwd",pwd);
          params.put("countrycode",countrycode);
          params.put("smsverificationcode", smsverificationcode);
          
          return HttpClientUtil.post(url, params, responseHandler);
    	
    	
    	
    }
    /**
     * 
     * 	编辑详细信息
     * 
     * */
    
    
    public static RequestHandle updatepersonalinformation(String code,String firstname,String lastname,String countrycode,String callphone,String identification,AsyncHttpResponseHandler responseHandler){
    	
    	
    	   // Takes plain strings instead of a bean and uses all lower-case keys such as callphone
    	   // and countrycode, while updatePersionInfo posts callPhone and countryCode.
    	   String url =DEFAULT_BASE_SERVER + "/m_user/updatepersonalinformation";

           HashMap<String, Object> params = new HashMap<String, Object>();
            
           params.put("firstname", firstname);
           params.put("lastname",lastname);
           params.put("countrycode",countrycode);
           params.put("callphone", callphone);
           params.put("identification",identification);
           params.put("code",code);
           
           return HttpClientUtil.post(url, params, responseHandler);
    	
    	
    	
    }
    
    
    
          // 商城
          /**
           * 获取产品列表
           *
           * @return
           */
          public static RequestHandle getProductList(AsyncHttpResponseHandler responseHandler) {
              // Fetches the shop product list with a GET carrying the locale only.
              String url = DEFAULT_BASE_SERVER + "/m_product/showproduct";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 获取默认配送地址
           *
           * @param responseHandler
           * @return
           */
          public static RequestHandle getDefaultAddr(AsyncHttpResponseHandler responseHandler) {
              String url = DEFAULT_BASE_SERVER + "/m_product/getdefaultaddress";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
      
          /**
           * 增加收货人信息
           *
           * @param userName
           * @param iso2
           * @param countryName
           * @param city
           * @param address
           * @param phoneNumber
           * @param state
           * @param zipCode
           * @param isDefault
           * @param responseHandler
           * @return
           */
          public static RequestHandle addConsigneeAddr(String userName, String iso2, String countryName,
                  String city, String address, String phoneNumber, String state, String zipCode, String isDefault, AsyncHttpResponseHandler responseHandler) {
              // iso2 is sent under the key countrycode and the street address under address1;
              // isDefault passes through as a string.
              String url = DEFAULT_BASE_SERVER + "/m_product/addaddress";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("username", userName);
              params.put("countrycode", iso2);
              params.put("countryname", countryName);
              params.put("address1", address);
              params.put("phonenumber", phoneNumber);
              params.put("state", state);
              params.put("zipcode", zipCode);
              params.put("defaultaddress", isDefault);
              params.put("city", city);
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.post(url, params, responseHandler);
          }
      
          /**
           * 修改收货人信息
           *
           * @param itemid
           * @param userName
           * @param iso2
           * @param countryName
           * @param city
           * @param address
           * @param phoneNumber
           * @param state
           * @param zipCode
           * @param isDefault
           * @param responseHandler
           * @return
           */
          public static RequestHandle updateConsigneeAddr(String itemid, String userName, String iso2, String countryName,
                  String city, String address, String phoneNumber, String state, String zipCode, String isDefault, AsyncHttpResponseHandler responseHandler) {
              // Posts the same fields as addConsigneeAddr, plus itemid naming the address to
              // change.
              String url = DEFAULT_BASE_SERVER + "/m_product/modaddress";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("itemid", itemid);
              params.put("username", userName);
              params.put("countrycode", iso2);
              params.put("countryname", countryName);
              params.put("address1", address);
              params.put("phonenumber", phoneNumber);
              params.put("state", state);
              params.put("zipcode", zipCode);
              params.put("defaultaddress", isDefault);
              params.put("city", city);
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.post(url, params, responseHandler);
          }
      
          /**
           * 获取收货人list
           *
           * @param responseHandler
           * @return
           */
          public static RequestHandle getConsigneeAddrList(AsyncHttpResponseHandler responseHandler) {
              String url = DEFAULT_BASE_SERVER + "/m_product/getaddress";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 设置默认地址
           *
           * @param itemId
           * @param responseHandler
           * @return
           */
          public static RequestHandle setDefaultAddr(String itemId, AsyncHttpResponseHandler responseHandler) {
              // Setting the default address is a GET carrying the address item id.
              String url = DEFAULT_BASE_SERVER + "/m_product/setdefaultaddress";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              params.put("itemid", itemId);
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 删除地址
           *
           * @param itemId
           * @param responseHandler
           * @return
           */
          public static RequestHandle deleteAddr(String itemId, AsyncHttpResponseHandler responseHandler) {
              // Deletion is also a GET that carries itemid.
              String url = DEFAULT_BASE_SERVER + "/m_product/deleteaddress";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              params.put("itemid", itemId);
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 确认订单
           *
           * @param orderVolume
           * @param itemId
           * @param consigneeId
           * @param responseHandler
           * @return
           */
          public static RequestHandle orderComfirm(String orderVolume, String itemId, String consigneeId,
                  AsyncHttpResponseHandler responseHandler) {
              // itemId is sent under the key produkey and consigneeId as userinfoitemid;
              // ordervolume passes through as text.
              String url = DEFAULT_BASE_SERVER + "/m_product/orderconfirm";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              params.put("ordervolume", orderVolume);
              params.put("produkey", itemId);
              params.put("userinfoitemid", consigneeId);
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 获取订单列表
           *
           * @param responseHandler
           * @return
           */
          public static RequestHandle getOrderList(AsyncHttpResponseHandler responseHandler) {
              String url = DEFAULT_BASE_SERVER + "/m_product/showorderlist";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 取消订单
           *
           * @param orderId
           * @param responseHandler
           * @return
           */
          public static RequestHandle cancelOrder(String orderId, AsyncHttpResponseHandler responseHandler) {
              String url = DEFAULT_BASE_SERVER + "/m_product/cancelorder";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              // Cancelling an order is a GET carrying orderid.
              params.put("orderid", orderId);
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 获取余额、汇率
           *
           * @param responseHandler
           * @return
           */
          public static RequestHandle getBalanceAndRate(AsyncHttpResponseHandler responseHandler) {
              String url = DEFAULT_BASE_SERVER + "/m_product/getbalanceandcurrency";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              return HttpClientUtil.get(url, params, responseHandler);
          }
      
          /**
           * 余额支付商城
           *
           * @param orderId
           * @param responseHandler
           * @return
           */
          public static RequestHandle productBalancePay(String orderId, AsyncHttpResponseHandler responseHandler) {
              // Pays a shop order from the balance with a GET carrying orderid;
              // buyPackageByBalance covers packages and sales products.
              String url = DEFAULT_BASE_SERVER + "/m_product/balancepayment";
              HashMap<String, Object> params = new HashMap<String, Object>();
              params.put("locale", Locale.getDefault().toString());
              params.put("orderid", orderId);
              return HttpClientUtil.get(url, params, responseHandler);
          }
          
          
          /**
           * 支付订单前，确认相关订单信息,获取订单号
          *
          * @param orderId
          * @param accountPayment
          * @param payMethod
          * @param responseHandler
          * @return
          */
          
			public static RequestHandle preSdkGotoPayment(String orderId,boolean accountPayment, String  payMethod, AsyncHttpResponseHandler responseHandler){
				
				
				 // orderId is sent as invoice, the boolean as "true" or "false", and payMethod as
				 // given, all in a GET.
				 String url = DEFAULT_BASE_SERVER + "/m_product/presdkgotopayment";
	             HashMap<String, Object> params = new HashMap<String, Object>();
	             params.put("locale", Locale.getDefault().toString());
	             params.put("invoice", orderId);
	             params.put("accountpayment", accountPayment? "true" : "false");
	             params.put("payMethod", payMethod);
	             return HttpClientUtil.get(url, params, responseHandler);
				
			}
			
			
			
			

		/**
		
		*   API名称:pretopup
		*	请求方法：Get
		*	请求报文：locale=en_US
		
		*/
    	        public static RequestHandle getPreTopup(AsyncHttpResponseHandler responseHandler) {
    	            String url = DEFAULT_BASE_SERVER + "/m_topup/pretopup";
    	            HashMap<String, Object> params = new HashMap<String, Object>();
    	            params.put("locale", Locale.getDefault().toString());
    	            return HttpClientUtil.get(url, params, responseHandler);
    	        }
  
    	        
    	        
    		/**
    		
    		*   API名称:showpackagehistory
    		*	请求方法：get
    		*	请求报文：currpage=1&packageAccountid=136&locale=en_US
    		
    		*/
    	        
    	        
    	        public static RequestHandle getPackageHistory(String id,String currPage,AsyncHttpResponseHandler responseHandler){
    	        			// currPage arrives as a string and is passed unchanged, while the
    	        			// other paged methods take an int; the id is sent as packageAccountid.
    	        			String url = DEFAULT_BASE_SERVER + "/m_account/showpackagehistory";
    		    	        HashMap<String, Object> params = new HashMap<String, Object>();
    		    	        params.put("currpage", currPage);
    		    	        params.put("packageAccountid", id);
    		    	        params.put("locale", Locale.getDefault().toString());
    		    	        return HttpClientUtil.get(url, params, responseHandler);
    		    	        
    	        }    	        
    	        
}
