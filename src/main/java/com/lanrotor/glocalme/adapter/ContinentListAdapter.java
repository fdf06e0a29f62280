/*
 * Lists continents by display name and paints the row at selectedPos with the pressed color and
 * every other row with the normal color. selectedPos starts at 0, so the first row is highlighted
 * until setSelectedPos changes it.
 */
package com.lanrotor.glocalme.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.ContinentItem;

public class ContinentListAdapter extends BaseListAdapter<ContinentItem>{
	
	private int selectedPos;

	public void setSelectedPos(int pos) {
		// Out-of-range positions are ignored and the previous selection is kept. A valid position
		// triggers a redraw so the highlight moves.
		if(pos>=0 && pos < getCount()) {
			selectedPos = pos;
			notifyDataSetChanged();
		}
	}
	
	public ContinentItem getSelectedItem() {
		return getItem(selectedPos);
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.continent_listview_item, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		ContinentItem data = getItem(pos);
		vh.tv_name.setText(data.getVisibleName(parent.getContext()));
		
		// Both branches set a color because a recycled view may still carry the highlight from
		// another row.
		if(pos == selectedPos) {
			vh.layout_name.setBackgroundColor(parent.getContext().getResources().getColor(R.color.continent_item_pressed));
		} else {
			vh.layout_name.setBackgroundColor(parent.getContext().getResources().getColor(R.color.continent_item_normal));
		}
		
		return convertView;
	}


	static class ViewHolder {
		TextView tv_name;
		View layout_name;

		public ViewHolder(View view) {
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			layout_name = view.findViewById(R.id.layout_name);
		}
	}
}
