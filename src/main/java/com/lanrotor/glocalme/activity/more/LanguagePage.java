/*
 * Lets the user choose English, simplified Chinese or traditional Chinese and applies the choice
 * app-wide. init derives the current choice from the saved locale. A click on a row or on its
 * radio button updates curLanguage and the radios. Save stores the locale through Prefs and
 * restarts at HomePage, but only when the choice differs from the one found on entry.
 */
package com.lanrotor.glocalme.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.util.Prefs;

import java.util.Locale;

public class LanguagePage extends BaseActivity implements View.OnClickListener{

	/**
	 * Internal codes used only inside this page; setAppLanguage maps them to locales.
	 */
	public static final int LANGUAGE_EN=1;
	public static final int LANGUAGE_CN=2;
	public static final int LANGUAGE_TW=3;
	
	private ViewGroup layout_en,layout_cn,layout_tw;
	private RadioButton rb_en,rb_cn,rb_tw;
	private Button btn_save;
	
	private int curLanguage;
	//记录进入页面时的语言环境，用来在保存更改后，判断是否需要重启app
	private int initLanguage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_language,R.string.language);
		init();
	}

	@Override
	protected void findViews() {
		layout_en=(ViewGroup)find(R.id.layout_en);
		layout_cn=(ViewGroup)find(R.id.layout_cn);
		layout_tw=(ViewGroup)find(R.id.layout_tw);
		rb_en=(RadioButton)find(R.id.rb_en);
		rb_cn=(RadioButton)find(R.id.rb_cn);
		rb_tw=(RadioButton)find(R.id.rb_tw);
		btn_save=(Button)find(R.id.btn_save);
	}

	@Override
	protected void setListener() {
		layout_en.setOnClickListener(this);
		layout_cn.setOnClickListener(this);
		layout_tw.setOnClickListener(this);
		rb_en.setOnClickListener(this);
		rb_cn.setOnClickListener(this);
		rb_tw.setOnClickListener(this);
		btn_save.setOnClickListener(this);
	}
	
	protected void init(){
		Locale locale=Prefs.getUserLocale(this);
		// With no saved locale, the device default decides the initial selection.
		if(locale==null){
			locale=Locale.getDefault();
		}
		// Only the country is checked, not the language: zh_CN gives LANGUAGE_CN, while zh with no
		// country, or zh_HK, falls through to LANGUAGE_EN.
		String country=locale.getCountry();
		if ("CN".equalsIgnoreCase(country)) {// 中文简体
			curLanguage=LANGUAGE_CN;
		} else if("TW".equalsIgnoreCase(country)){// 中文繁体
			curLanguage=LANGUAGE_TW;
		} else {// 其他情况一律算英文
			curLanguage=LANGUAGE_EN;
		}
		initLanguage=curLanguage;
		switchRadio();
	}

	private void switchRadio(){
		
		// All three are cleared first and then exactly one is checked, since curLanguage always
		// holds one of the three constants here.
		rb_cn.setChecked(false);
		rb_en.setChecked(false);
		rb_tw.setChecked(false);
		
		switch(curLanguage){
			case LANGUAGE_EN:
				rb_en.setChecked(true);
				break;
			case LANGUAGE_CN:
				rb_cn.setChecked(true);
				break;
			case LANGUAGE_TW:
				rb_tw.setChecked(true);
				break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.layout_en:
		case R.id.rb_en:
			curLanguage=LANGUAGE_EN;
			switchRadio();
			break;
		case R.id.layout_cn:
		case R.id.rb_cn:
			curLanguage=LANGUAGE_CN;
			switchRadio();
			break;
		case R.id.layout_tw:
		case R.id.rb_tw:
			curLanguage=LANGUAGE_TW;
			switchRadio();
			break;
		case R.id.btn_save:
			// Saving an unchanged choice does nothing and leaves the page open.
			if(initLanguage!=curLanguage){
				setAppLanguage();
			}
			break;
		}
	}
	
	/**
	 * 重启app
	 */
	private void restart(){
		//关闭本页
		finish();
		
		Intent intent=new Intent(LanguagePage.this,HomePage.class);
		// CLEAR_TOP with NEW_TASK brings HomePage up and closes the activities above it; HomePage
		// receives the restart extra as true.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除top以上的activity
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("restart", true);
		startActivity(intent);
	}
	
	private void setAppLanguage(){
		// The strings stay empty only if curLanguage holds some other value, which the shown code
		// never assigns.
		String lang="";
		String country="";
		switch(curLanguage){
			case LANGUAGE_EN:
				lang="en";
				country="US";
				break;
			case LANGUAGE_CN:
				lang="zh";
				country="CN";
				break;
			case LANGUAGE_TW:
				lang="zh";
				country="TW";
				break;
		}
		//设置新的语言
		Prefs.setUserLocale(this, lang, country);
		//让更改生效
		Prefs.setAppLanguageWithPrefs(this);
		
		// restart comes last, after the new locale has been stored and applied.
		restart();
	}
}
