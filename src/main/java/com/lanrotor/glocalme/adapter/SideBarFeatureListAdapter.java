package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.FeatureItem;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

/**
 * Rows of the side menu: icon and title. The save-traffic row carries a "new" badge until the
 * user has opened it once (MenuFragment then writes SHOW_SIDER_SAVE_TRAFFIC_TIPS = true and
 * refreshes this adapter).
 */
public class SideBarFeatureListAdapter extends BaseListAdapter<FeatureItem> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sidebar_gridview_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		FeatureItem item = getItem(position);
		vh.iv_icon.setImageResource(item.getIconResId());
		vh.tv_title.setText(item.getTitle());

		// Both branches set the visibility because a recycled row keeps the previous row's badge.
		if (R.drawable.sidebar_icon_save_traffic_selector == item.getIconResId()
				&& !SharedPreferencesUtils.getBoolean(context, "SHOW_SIDER_SAVE_TRAFFIC_TIPS")) {
			// The badge image is set on every bind, so a row inflated for another item can still
			// show it.
			vh.iv_new.setImageResource(R.drawable.new_icon);
			vh.iv_new.setVisibility(View.VISIBLE);
		} else {
			// Uses GONE, not INVISIBLE, so rows without the badge take no room for it.
			vh.iv_new.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;
		ImageView iv_new;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_content);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			// The "new" badge sits in the iv_status view of the sidebar_gridview_item layout.
			iv_new = (ImageView) view.findViewById(R.id.iv_status);
		}
	}
}
