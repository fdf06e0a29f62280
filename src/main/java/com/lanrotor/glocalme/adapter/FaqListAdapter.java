/*
 * Shows each FaqItem's title in a one-line row, keeping the title view on the recycled view's tag
 * through a ViewItem.
 */
package com.lanrotor.glocalme.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.FaqItem;

public class FaqListAdapter extends BaseListAdapter<FaqItem> {
	
	@SuppressLint("InflateParams") @Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewItem item = null;
		if (convertView == null) {
			// Inflating against parent with attachToRoot false applies the layout's own layout
			// params without adding the row to the list yet.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_faq, parent, false);
			item = new ViewItem();
			convertView.setTag(item);

			item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		} else {
			item = (ViewItem) convertView.getTag();
		}

		FaqItem data = getItem(pos);
		item.tv_title.setText(data.getTitle());
		
	
		return convertView;
	}
	
	static class ViewItem {
		TextView tv_title;
	}
	
}
