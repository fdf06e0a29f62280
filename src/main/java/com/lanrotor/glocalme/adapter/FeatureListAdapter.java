/*
 * Binds each FeatureItem to a home-grid cell, inflating a cell only when the grid offers no view
 * to recycle and caching its icon and title views in a ViewHolder kept as the view's tag.
 */
package com.lanrotor.glocalme.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.FeatureItem;

/**
 * Cells of the home grid: the feature's icon above its title.
 */
public class FeatureListAdapter extends BaseListAdapter<FeatureItem> {

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// A recycled view already carries its ViewHolder in its tag, so findViewById runs only
		// once for each inflated cell.
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the layout's params without attaching
			// the view, since the grid adds it itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_gridview_item, parent, false);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		FeatureItem item = getItem(position);
		// Icon and title are set on every call because a recycled cell still shows the previous
		// item's values.
		vh.iv_icon.setImageResource(item.getIconResId());
		vh.tv_title.setText(item.getTitle());

		return convertView;
	}

	static class ViewHolder {
		ImageView iv_icon;
		TextView tv_title;

		public ViewHolder(View view) {
			iv_icon = (ImageView) view.findViewById(R.id.iv_content);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
		}
	}
}
