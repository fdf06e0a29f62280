/*
 * Builds the sliding menu's left pane: an account header, a logout link and a list of six feature
 * entries. findViews and setListener override BaseFragment hooks. onViewCreated uses gridview, so
 * it depends on findViews having run first. List clicks are dispatched by each item's icon
 * resource to pages, a contact dialog or HomePage.doVersionCheck(true), and most of them close the
 * menu after half a second. Logout clears the stored cookie and login flag, resets the push alias
 * and tags, calls the server and posts EventLogout.
 */
package com.lanrotor.glocalme.activity.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseFragment;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.EventLogout;
import com.lanrotor.glocalme.activity.account.PersonalInfoPage;
import com.lanrotor.glocalme.activity.login.LoginPage;
import com.lanrotor.glocalme.activity.more.FaqPage;
import com.lanrotor.glocalme.activity.more.LanguagePage;
import com.lanrotor.glocalme.activity.packages.MyPackagePage;
import com.lanrotor.glocalme.activity.rate.BuyMethodPage;
import com.lanrotor.glocalme.activity.splash.SaveTrafficGuidePage;
import com.lanrotor.glocalme.adapter.SideBarFeatureListAdapter;
import com.lanrotor.glocalme.dialog.ContactDialog;
import com.lanrotor.glocalme.http.HttpClientUtil;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.FeatureItem;
import com.lanrotor.glocalme.util.DialogUtil;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;

public class MenuFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Assigned in onViewCreated; setLoginState depends on it.
	 */
	private Context context;
	/**
	 * top_menu and ll_top are both bound to R.id.top_menu. tv_logout is bound to
	 * kefu_dianhua_sidebar.
	 */
	ViewGroup top_menu;
	TextView tv_account;
	ImageView iv_avatar;
	ListView gridview;
	TextView tv_logout;
	LinearLayout ll_top;
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		context=getActivity();
		SideBarFeatureListAdapter  adapter = new SideBarFeatureListAdapter ();
        adapter.add(makeFeatureData(), false);
        gridview.setAdapter(adapter);
		setLoginState();
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Reads the login flags each time it is called, so it can run again after login or logout to
	 * refresh the header. When logged out, it shows the login prompt and hides the logout link.
	 */
	private void setLoginState(){
		
		if(SharedPreferencesUtils.getBoolean(context, "islogin")){
			// A mobile login shows the country code and number joined together, e.g. "44" and
			// "7000" as "447000".
			if(SharedPreferencesUtils.getBoolean(context, "is_login_from_moblie")){
				tv_account.setText(SharedPreferencesUtils.getString(context, "country_code_moblie")+SharedPreferencesUtils.getString(context, "account_moblie"));
			}else{
				tv_account.setText(SharedPreferencesUtils.getString(context, "account"));
			}
			tv_logout.setVisibility(View.VISIBLE);
		}else{
			tv_account.setText(R.string.home_menu_click_login);
			tv_logout.setVisibility(View.GONE);
		}
		tv_account.invalidate();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_left_fragment, container, false);
	}
	@Override
	protected void findViews(View root) {
		top_menu=(ViewGroup)find(root, R.id.top_menu);
		tv_account=(TextView)find(root, R.id.tv_account);
		iv_avatar=(ImageView)find(root, R.id.iv_avatar);
		gridview = (ListView) find(root, R.id.gridview);
		// The logout link is the view whose id is kefu_dianhua_sidebar.
		tv_logout=(TextView)find(root, R.id.kefu_dianhua_sidebar);
		ll_top=(LinearLayout)find(root,R.id.top_menu);
		gridview.setOnItemClickListener(this);
		
	}
	
    /**
     * List order is display order. onItemClick tells items apart by icon resource, so changing an
     * icon here changes which action the item runs.
     */
    private List<FeatureItem> makeFeatureData() {
        ArrayList<FeatureItem> data = new ArrayList<FeatureItem>();
        FeatureItem item;
        item=new FeatureItem();
        item.setTitle(getString(R.string.sidebar_feature_name_myinfo));
        item.setIconResId(R.drawable.sidebar_icon_myinfo_selector);
        data.add(item);

        item=new FeatureItem();
        item.setTitle(getString(R.string.sidebar_feature_name_save_traffic));
        item.setIconResId(R.drawable.sidebar_icon_save_traffic_selector);
        data.add(item);
        
        item=new FeatureItem();
        item.setTitle(getString(R.string.sidebar_feature_name_language));
        item.setIconResId(R.drawable.sidebar_icon_language_selector);
        data.add(item);
        
        item=new FeatureItem();
        item.setTitle(getString(R.string.sidebar_feature_name_faq));
        item.setIconResId(R.drawable.sidebar_icon_faq_selector);
        data.add(item);
        
        item=new FeatureItem();
        item.setTitle(getString(R.string.sidebar_feature_name_contact_us));
        item.setIconResId(R.drawable.sidebar_icon_contact_us_selector);
        data.add(item);
        
        item=new FeatureItem();
        item.setTitle(getString(R.string.sidebar_feature_name_upgrade));
        item.setIconResId(R.drawable.sidebar_icon_upgrade_selector);
        data.add(item);
        return data;
    }
	
	@Override
	protected void setListener(View root) {
		top_menu.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Context context=v.getContext();
				// A tap on the header only acts when logged out; it opens LoginPage.
				if(!SharedPreferencesUtils.getBoolean(context, "islogin")){
					Intent it=new Intent(context,LoginPage.class);
					startActivity(it);
				}
			}
			
		});
		tv_logout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final Activity context = (Activity)v.getContext();
				
				DialogUtil.createTextQADialog(context, R.string.confirm_logout, null, null, new DialogUtil.OnClickYesListener() {
					
					@Override
					public void onClickYes() {
						// doLogout clears "islogin" synchronously, so setLoginState shows the
						// logged-out header at once, without waiting for the server.
						doLogout();
						setLoginState();
						((HomePage)context).getSlidingMenu().showContent();
						
					}
				});
				
				
			}
			
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the header on every resume, such as a return from LoginPage, 500 ms after the
		// fragment resumes.
		tv_account.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setLoginState();
				
			}
		}, 500);
		
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Dispatch uses the icon resource id rather than the list position.
		FeatureItem item=(FeatureItem) parent.getItemAtPosition(position);
		if(item!=null){
			final Context context=parent.getContext();
			int iconResId=item.getIconResId();
			if(R.drawable.sidebar_icon_myinfo_selector==iconResId){
				if(SharedPreferencesUtils.getBoolean(context, "islogin")){
					context.startActivity(new Intent(context, PersonalInfoPage.class));
				}else{
					context.startActivity(new Intent(context, LoginPage.class));
				}
			}else if(R.drawable.sidebar_icon_language_selector==iconResId){
				context.startActivity(new Intent(context, LanguagePage.class));
			}else if(R.drawable.sidebar_icon_upgrade_selector==iconResId){
				// This cast requires HomePage as the host activity; the check shows its own
				// dialogs and toasts.
				HomePage page=(HomePage)context;
				page.doVersionCheck(true);
			}else if(R.drawable.sidebar_icon_faq_selector==iconResId){
				context.startActivity(new Intent(context, FaqPage.class));
			}else if(R.drawable.sidebar_icon_rate_selector==iconResId){
				context.startActivity(new Intent(context, BuyMethodPage.class));
			}else if(R.drawable.sidebar_icon_wallet_selector==iconResId){
				if(SharedPreferencesUtils.getBoolean(context, "islogin")){
					context.startActivity(new Intent(context, MyPackagePage.class));
				}else{
					context.startActivity(new Intent(context, LoginPage.class));
				}
			}else if(R.drawable.sidebar_icon_contact_us_selector==iconResId){
				new ContactDialog(context).show();
			}else if(R.drawable.sidebar_icon_save_traffic_selector==iconResId){
				// Stores the flag and redraws the list before opening the guide page.
				SharedPreferencesUtils.putBoolean(context, "SHOW_SIDER_SAVE_TRAFFIC_TIPS", true);
				BaseListAdapter adapter = (BaseListAdapter) gridview.getAdapter();
			    adapter.notifyDataSetChanged();
				context.startActivity(new Intent(context, SaveTrafficGuidePage.class));
			}

			// Upgrade and contact leave the menu open, since both show dialogs. Every other item
			// closes the menu 500 ms later.
			if(R.drawable.sidebar_icon_upgrade_selector!=iconResId && R.drawable.sidebar_icon_contact_us_selector!=iconResId){
				parent.postDelayed(new Runnable(){
					@Override
					public void run() { 
						
						((HomePage)context).getSlidingMenu().showContent();
					}
					
					
				}, 500);
			}
		}
	}
	/**
	 * Local state is cleared before the server call, so the app counts as logged out even if the
	 * request fails.
	 */
	private void doLogout(){
		final Context context=getActivity();
		SharedPreferencesUtils.putString(context, "COOKIES_STRING", "");
		SharedPreferencesUtils.putBoolean(context, "islogin", false);
		Set<String> setList = new HashSet<String>(); 
		// Sets the JPush alias to an empty string with an empty tag set; the callback only logs
		// the result.
		JPushInterface.setAliasAndTags(context, "", setList, new TagAliasCallback(){
			@Override
			public void gotResult(int arg0, String arg1,Set<String> arg2) {
				Log.d("setAliasAndTags_delelet", arg0+"/"+arg1+"/"+arg2);
			}
			
		});
		
		RequestHelper.logout(new HttpClientUtil.BaseTextHttpResponseHandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onFinish() {
				super.onFinish();
				// EventLogout is posted from onFinish, not from the success callback.
				EventBus.getDefault().post(new EventLogout());
			}
			@Override
			public void doSuccessCallback(org.apache.http.Header[] headers, String responseBody) {
				SharedPreferencesUtils.getBoolean(context, "islogin");
			}
			@Override
			public void doFailureCallback(int statusCode, org.apache.http.Header[] headers, String responseBody, Throwable e) {
				super.doFailureCallback(statusCode, headers, responseBody, e);
				//注销失败
				
				
			}
		});
	}
	
	

}
