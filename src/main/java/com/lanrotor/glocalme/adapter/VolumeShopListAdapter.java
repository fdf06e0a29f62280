/*
 * Binds the name, price, validity and volume of each VolumeShopItem into recycled rows of a shop
 * list, each with a buy button. Every button shares one click listener and carries its own item as
 * the view tag, so a handler can get the chosen item from the clicked view with getTag.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.VolumeShopItem;

public class VolumeShopListAdapter extends BaseListAdapter<VolumeShopItem> {

	/**
	 * One instance serves all rows; the only link to a row's item is the button tag set in
	 * getView.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.volume_shop_list_recharge_item, null, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_validity = (TextView) convertView.findViewById(R.id.tv_validity);
			holder.tv_volume = (TextView) convertView.findViewById(R.id.tv_volume);
			holder.btn_buy = (Button) convertView.findViewById(R.id.btn_buy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		VolumeShopItem item = getItem(position);
		
		holder.tv_name.setText(item.getName());
		holder.tv_price.setText(item.getPrice());
		holder.tv_validity.setText(item.getValidity());
		holder.tv_volume.setText(item.getVolume());
		
		holder.btn_buy.setOnClickListener(onClickListener);
		// Set again on every bind, so a recycled button always points at the item it currently
		// shows.
		holder.btn_buy.setTag(item);
		
		
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_price;
		TextView tv_validity;
		TextView tv_volume;
		Button btn_buy;
	}

}
