/*
 * Shows the top-up and spending history. Each row carries a date and time, the initial amount with
 * the currency symbol, and a status label with a plus or minus icon chosen by type. A year label
 * appears where the year changes from the row above. The year check compares the row's converted
 * time with the previous item's, so the first row always gets a label when its time is present.
 * mDateFormat and calendar are shared by every row of one adapter.
 */
package com.lanrotor.glocalme.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.TopUpHistoryItem;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class MyAccountListAdapter extends BaseListAdapter<TopUpHistoryItem>{

	/**
	 * Both objects are reused across calls to hasNeedShowYearView. SimpleDateFormat and Calendar
	 * are not thread-safe, so binding must stay on one thread.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Returns the year of time2 as text when a label is needed, else null. For example, time1
	 * "2020-12-31 23:00:00" and time2 "2021-01-02 08:00:00" give years 2020 and 2021, so the
	 * result is "2021"; two dates in 2021 give null. A null time1 yields time2's year, a null
	 * time2 yields null, and a parse error is printed and yields null.
	 */
	private String hasNeedShowYearView(String time1 , String time2){
		String retValue = null;
		int year1 = 0;
		int year2 = 0;
		try {
			if (time1 != null) {
				calendar.setTime(mDateFormat.parse(time1));
				year1 = calendar.get(Calendar.YEAR);
			}
			
			if (time2 != null) {
				calendar.setTime(mDateFormat.parse(time2));
				year2 = calendar.get(Calendar.YEAR);
			}
			
			if (year1 != year2) {
				// A zero year means that time was null, so there is nothing to compare.
				if (year1 == 0 || year2 == 0)
					retValue = null;
				else
					retValue = String.valueOf(year2);
			}

			if (time1 == null) {
				if (time2 != null)
					retValue = String.valueOf(year2);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return retValue;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context mContext=parent.getContext();
		ViewHolder vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_account, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		TopUpHistoryItem item = getItem(position);
		
		vh.tv_money.setText(parent.getContext().getString(R.string.rmb_symbol,StringUtils.processAmountFormat(item.getInitialAmount())));

		setYearDividerView(position, vh, item);

		int type = item.getType();
		// Types 2, 3 and 5 are expenses and 7 is a deduction, all shown with the minus icon. Every
		// other type gets the plus icon, with a channel label for 101 to 105, 4 and 6, and a plain
		// top-up label otherwise.
		if(type == 2 || type == 3 || type == 5) {
			vh.tv_status.setText(R.string.expenses);
			vh.iv_status.setImageResource(R.drawable.my_account_minus);
		} else if(type == 7) {
			vh.tv_status.setText(R.string.deduction);
			vh.iv_status.setImageResource(R.drawable.my_account_minus);
		}else {
			if(type == 101) {
				vh.tv_status.setText(R.string.recharge_alipay);
			}else if(type == 102) {
				vh.tv_status.setText(R.string.recharge_paypal);
			}else if(type == 103) {
				vh.tv_status.setText(R.string.recharge_unionpay);
			}else if(type == 104) {
				vh.tv_status.setText(R.string.recharge_recharge);
			}else if(type == 105) {
				vh.tv_status.setText(R.string.recharge_wechart);
			}else if(type == 4){
				vh.tv_status.setText(R.string.recharge_code_recharge);
			}else if(type == 6){
				vh.tv_status.setText(R.string.recharge_cancel_package);
			}else{
				vh.tv_status.setText(R.string.btn_top_up);
			}
			vh.iv_status.setImageResource(R.drawable.my_account_add);
		}
		
		
		
		return convertView;
	}
	
	private void setYearDividerView(int position , ViewHolder vh , TopUpHistoryItem item){
		
		String time1 = null;
		// The first row has no predecessor, so time1 stays null and hasNeedShowYearView labels the
		// row with its own year.
		if (position > 0) {
			time1 = StringUtils.convertToGMT8DateTime(getItem(
					position - 1).getTime());
		}
		
		String time2 = StringUtils.convertToGMT8DateTime(item.getTime());
		String year = hasNeedShowYearView(time1, time2);
		
		if (year != null) {
			vh.tv_year_status.setText(year);
			vh.tv_year_status.setVisibility(View.VISIBLE);
		} else {
			vh.tv_year_status.setVisibility(View.GONE);
		}
		
		try {
			
			String lang = Locale.getDefault().getLanguage();
			// The getDateTime result is split on a space into date and time parts. A failure is
			// printed and leaves both fields as they were for this bind.
			String[] times = Utils.getDateTime(time2, lang).split(" ");
			vh.tv_date.setText(times[0]);
			vh.tv_time.setText(times[1]);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	
	}
	
	static class ViewHolder {
		ViewGroup layout_divider_year;
		TextView tv_year_status;
		TextView tv_date;
		TextView tv_time;
		TextView tv_money;
		TextView tv_status;
		ImageView iv_status;

		public ViewHolder(View view) {
			layout_divider_year = (ViewGroup) view.findViewById(R.id.layout_divider_year);
			tv_year_status = (TextView) view.findViewById(R.id.tv_year_status);
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_money = (TextView) view.findViewById(R.id.tv_money);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			iv_status = (ImageView) view.findViewById(R.id.iv_status);
		}
	}
}
