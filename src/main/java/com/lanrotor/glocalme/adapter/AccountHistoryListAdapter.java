/*
 * Renders each HistoryItem row as either a phone number (country code plus mobile number) or an
 * email address, chosen by the item's status. Taps on the row's delete icon go to the ItemEvent
 * listener set through setEvent, which receives the row position and status. The ViewHolder keeps
 * the row's views on the recycled view's tag, so lookups happen only when a view is first
 * inflated.
 */
package com.lanrotor.glocalme.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.HistoryItem;

public class AccountHistoryListAdapter extends BaseListAdapter<HistoryItem>{
	
	private ItemEvent event;
	
	public void setEvent(ItemEvent event) {
		this.event = event;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mobile_history_list_item, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		HistoryItem data = getItem(pos);
		// Status 0 means a phone entry and any other status an email entry. Each branch sets the
		// visibility of both groups because a recycled row may still show the other layout.
		if(data.getStatus() == 0) {
			vh.tv_country_code.setVisibility(View.VISIBLE);
			vh.tv_mobile_no.setVisibility(View.VISIBLE);
            vh.tv_country_code.setText("+" + data.getCode());
            vh.tv_mobile_no.setText(data.getMobile());
			vh.tv_email.setVisibility(View.GONE);
		} else {
			vh.tv_country_code.setVisibility(View.GONE);
			vh.tv_mobile_no.setVisibility(View.GONE);
			
			vh.tv_email.setVisibility(View.VISIBLE);
			vh.tv_email.setText(data.getEmail());
		}
		
		final int status = data.getStatus();
		// A new listener is attached on every bind, so a recycled row reports its current position
		// and status rather than those of the row it last showed. With no listener set, the tap
		// does nothing.
		vh.iv_delete.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(event!=null) {
					event.onDelete(pos, status);
				}
			}
		});
		
		return convertView;
	}
	
	public interface ItemEvent {
		public void onDelete(final int pos, final int status);
	}


	static class ViewHolder {
		TextView tv_country_code;
		TextView tv_mobile_no;
		
		TextView tv_email;
		
		ImageView iv_delete;
		

		public ViewHolder(View view) {
			tv_country_code = (TextView) view.findViewById(R.id.tv_country_code);
			tv_mobile_no = (TextView) view.findViewById(R.id.tv_mobile_no);
			tv_email = (TextView) view.findViewById(R.id.tv_email);
			iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
			
		}
	}
}
