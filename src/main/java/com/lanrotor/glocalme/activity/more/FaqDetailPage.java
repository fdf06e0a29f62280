/*
 * Shows one FAQ entry passed in by intent: the title goes into a TextView and the content, wrapped
 * in a minimal HTML page, is rendered by a WebView. init reads both views, so it must run only
 * after findViews has assigned them, and onDestroy tears the WebView down.
 */
package com.lanrotor.glocalme.activity.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.model.FaqItem;

@SuppressLint("SetJavaScriptEnabled")
public class FaqDetailPage extends BaseActivity {

	/**
	 * Intent extra key under which FaqPage puts the serialized FaqItem.
	 */
	public static final String EXTRA_ITEM="EXTRA_ITEM";
	
	private TextView tv_faq_title;
	private WebView web_content;
	
	private FaqItem item;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_faq_detail, R.string.question_help);
		init();
	}

	@Override
	protected void findViews() {
		tv_faq_title=(TextView)find(R.id.tv_faq_title);
		web_content=(WebView)find(R.id.web_content);
	}

	@Override
	protected void setListener() {
		
	}
	
	protected void init(){
		item=(FaqItem)getIntent().getSerializableExtra(EXTRA_ITEM);
		// With no extra the page stays blank: the title and the WebView are left untouched.
		if(item!=null){
			tv_faq_title.setText(item.getTitle());
			
			String encoding="utf-8";
			// The head declares the charset so non-ASCII content decodes, and the img rule shrinks
			// wide images to the screen width without enlarging smaller ones.
			String cssText="<html>"+"<head>"
					+"<meta http-equiv='content-type' content='text/html;charset="+encoding+"'>"
					+"<style>"
					+"img{width:auto;max-width:100%;}"
					+"</style>"
					+"</head>"
					+"<body style='background-color:#f1f1f1;'>";
			
			String text=item.getContent();
			text=cssText+text+"</body></html>";
			
			WebSettings settings=web_content.getSettings();
			settings.setAllowFileAccess(true);
			settings.setJavaScriptEnabled(true);
			settings.setDefaultFontSize(13);
			settings.setDefaultTextEncodingName(encoding);//设置默认显示编码
			
			// Content is loaded as an in-memory string rather than from a URL, and the encoding
			// passed here matches the one declared in the meta tag.
			web_content.loadDataWithBaseURL(null, text, "text/html", encoding, null);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(web_content!=null){
			// The WebView is destroyed only if it is still attached, and removeAllViews on the
			// parent also detaches every sibling view.
			ViewGroup parent = (ViewGroup)web_content.getParent();
			if (parent != null) {
				parent.removeAllViews();
				web_content.removeAllViews();
				web_content.destroy();
			}
		}
	}
}
