/*
 * Shows data-usage sessions, one per row, with the session date, a start-to-end time range and the
 * used amount as text from Utils.flowByteConversion. Start and end times pass through
 * StringUtils.convertToGMT8DateTime and then Utils.getDateTime for the current locale's language.
 * Each result is split on a space into a date part and a time part.
 */
package com.lanrotor.glocalme.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.FlowHistoryItem;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.Utils;

import java.util.Locale;

public class FlowHistoryAdapter extends BaseListAdapter<FlowHistoryItem> {


	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context mContext=parent.getContext();
		ViewHolder vh = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flow_history, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		FlowHistoryItem item = getItem(position);
		try {
			String stime = StringUtils.convertToGMT8DateTime(item.getStime());
			String etime = StringUtils.convertToGMT8DateTime(item.getEtime());

			
			String lang = Locale.getDefault().getLanguage();
			String[] stimes = Utils.getDateTime(stime, lang).split(" ");
			String[] etimes = Utils.getDateTime(etime, lang).split(" ");

			// Only the start's date is shown; the end contributes only its time part. For example,
			// a start time part "09:00" and an end time part "10:30" give "09:00 - 10:30".
			vh.tv_date.setText(stimes[0]);
			vh.tv_time.setText(stimes[1]+" - " + etimes[1]);
			
			long flowSize = item.getFlowSize();

			String flowLevel = Utils.flowByteConversion(flowSize);
			vh.tv_flow.setText(flowLevel);
						
		} catch (Exception e) {
			// A conversion failure, or a result without a space, is only printed. The row is then
			// returned with the fields set before the failure.
			e.printStackTrace();
		}

		return convertView;
	}


	static class ViewHolder {
		TextView tv_date;
		TextView tv_time;
		TextView tv_flow;
		
		public ViewHolder(View view) {
			tv_date = (TextView) view.findViewById(R.id.tv_date);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_flow = (TextView) view.findViewById(R.id.tv_flow);
		}
	}
}
