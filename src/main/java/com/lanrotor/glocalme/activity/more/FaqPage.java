/*
 * Lists the FAQ under two tabs, general and usage, and opens FaqDetailPage for the tapped entry.
 * Both lists are filled once from string resources in initData. A single adapter is then refilled
 * from whichever list curTab names. The click handler reads that same list by position, so the
 * adapter contents and curTab must stay in step.
 */
package com.lanrotor.glocalme.activity.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;
import com.lanrotor.glocalme.adapter.FaqListAdapter;
import com.lanrotor.glocalme.model.FaqItem;

import java.util.ArrayList;

public class FaqPage extends BaseActivity implements View.OnClickListener{

	/**
	 * Tab ids start at 1, and curTab starts at 0, which matches neither, so the first switchTab
	 * call in init is never skipped.
	 */
	public static final int TAB_GENERAL=1;
	public static final int TAB_USAGE=2;
	
	private TextView tv_general,tv_usage;
	private ListView lv_data;
	
	private FaqListAdapter mAdapter;
	
	private int curTab;
	/**
	 * Each list holds six entries after initData, and the lists are only ever appended to.
	 */
	ArrayList<FaqItem> generalFaqs=new ArrayList<FaqItem>();
	ArrayList<FaqItem> usageFaqs=new ArrayList<FaqItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_faq, R.string.question_help);
		init();
	}

	@Override
	protected void findViews() {
		tv_general=(TextView)find(R.id.tv_general);
		tv_usage=(TextView)find(R.id.tv_usage);
		lv_data=(ListView)find(R.id.lv_data);
	}

	@Override
	protected void setListener() {
		tv_general.setOnClickListener(this);
		tv_usage.setOnClickListener(this);
		lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the list of the tab now shown; if curTab matches neither
				// id, item stays null and nothing opens.
				FaqItem item=null;
				switch(curTab){
					case TAB_GENERAL:
						item=generalFaqs.get(position);
						break;
					case TAB_USAGE:
						item=usageFaqs.get(position);
						break;
				}
				if(item!=null){
					Intent intent=new Intent(FaqPage.this,FaqDetailPage.class);
					// FaqItem travels as a Serializable extra and is read back under the same key
					// in FaqDetailPage.
					intent.putExtra(FaqDetailPage.EXTRA_ITEM, item);
					startActivity(intent);
				}
			}
		});
	}

	protected void init(){
		mAdapter=new FaqListAdapter();
		// generalFaqs is still empty here; its entries reach the adapter only when switchTab adds
		// the filled list.
		mAdapter.add(generalFaqs, false);
		lv_data.setAdapter(mAdapter);
		
		initData();
		// Must follow initData, otherwise the adapter would be filled from empty lists.
		switchTab(TAB_GENERAL);
	}
	
	private void initData(){
		initGeneralData();
		initUsageData();
	}
	
	private void initGeneralData(){
		// Each item is added before its fields are set, which still works because the list keeps a
		// reference to the same object.
		FaqItem item=new FaqItem();
		generalFaqs.add(item);
		item.setContent(getString(R.string.faq_general_qes_content_1));
		item.setTitle(getString(R.string.faq_general_qes_title_1));
		
		item=new FaqItem();
		generalFaqs.add(item);
		item.setContent(getString(R.string.faq_general_qes_content_2));
		item.setTitle(getString(R.string.faq_general_qes_title_2));
		
		item=new FaqItem();
		generalFaqs.add(item);
		item.setContent(getString(R.string.faq_general_qes_content_3));
		item.setTitle(getString(R.string.faq_general_qes_title_3));
		
		item=new FaqItem();
		generalFaqs.add(item);
		item.setContent(getString(R.string.faq_general_qes_content_4));
		item.setTitle(getString(R.string.faq_general_qes_title_4));
		
		item=new FaqItem();
		generalFaqs.add(item);
		item.setContent(getString(R.string.faq_general_qes_content_5));
		item.setTitle(getString(R.string.faq_general_qes_title_5));
		
		item=new FaqItem();
		generalFaqs.add(item);
		item.setContent(getString(R.string.faq_general_qes_content_6));
		item.setTitle(getString(R.string.faq_general_qes_title_6));
	}
	
	private void initUsageData(){
		FaqItem item=new FaqItem();
		usageFaqs.add(item);
		item.setContent(getString(R.string.faq_usage_qes_content_1));
		item.setTitle(getString(R.string.faq_usage_qes_title_1));
		
		item=new FaqItem();
		usageFaqs.add(item);
		item.setContent(getString(R.string.faq_usage_qes_content_2));
		item.setTitle(getString(R.string.faq_usage_qes_title_2));
		
		item=new FaqItem();
		usageFaqs.add(item);
		item.setContent(getString(R.string.faq_usage_qes_content_3));
		item.setTitle(getString(R.string.faq_usage_qes_title_3));
		
		item=new FaqItem();
		usageFaqs.add(item);
		item.setContent(getString(R.string.faq_usage_qes_content_4));
		item.setTitle(getString(R.string.faq_usage_qes_title_4));
		
		item=new FaqItem();
		usageFaqs.add(item);
		item.setContent(getString(R.string.faq_usage_qes_content_5));
		item.setTitle(getString(R.string.faq_usage_qes_title_5));
		
		item=new FaqItem();
		usageFaqs.add(item);
		item.setContent(getString(R.string.faq_usage_qes_content_6));
		item.setTitle(getString(R.string.faq_usage_qes_title_6));
	}
	
	/**
	 * 切换tab
	 * @param tab
	 */
	private void switchTab(int tab){
		// Selecting the tab already shown does nothing, so repeated taps don't rebuild the list.
		if(tab!=curTab){
			curTab=tab;
			switch(curTab){
			case TAB_GENERAL:
				// The active tab label gets green_bg and the other gets head_title_bg.
				tv_general.setTextColor(getResources().getColor(R.color.green_bg));
				tv_usage.setTextColor(getResources().getColor(R.color.head_title_bg));
				
				// Both branches call recyle and then add the tab's list with true, unlike the
				// false used in init.
				mAdapter.recyle();
				mAdapter.add(generalFaqs, true);
				break;
			case TAB_USAGE:
				tv_general.setTextColor(getResources().getColor(R.color.head_title_bg));
				tv_usage.setTextColor(getResources().getColor(R.color.green_bg));
				
				mAdapter.recyle();
				mAdapter.add(usageFaqs, true);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the two tab labels are registered with this listener; other ids fall through.
		switch(v.getId()){
		case R.id.tv_general:
			switchTab(TAB_GENERAL);
			break;
		case R.id.tv_usage:
			switchTab(TAB_USAGE);
			break;
		}
	}
}
