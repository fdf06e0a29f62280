/*
 * Binds MyPackageItem rows into the account list layout, caching each row's views in a ViewHolder
 * kept on the row's tag. Each getView call first resets text colours, drawables, background,
 * divider and price text, because a recycled row may still show another item's state. It then
 * fills the row by product type: recharge rows show a price with an arrow plus remaining time and
 * traffic, while package and volume-bag rows show a validity line, a status label on the button
 * and a traffic line chosen by status code.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.Utils;

public class MyAccountListAdapter2 extends BaseListAdapter<MyPackageItem>{
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		if(view == null) {
			// Inflates without attaching to a parent, because the list view attaches the row
			// itself.
			view = LayoutInflater.from(context).inflate(R.layout.my_account_list_item, null, false);
			holder = new ViewHolder();
			holder.view_divider = view.findViewById(R.id.view_divider);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_validity = (TextView) view.findViewById(R.id.tv_validity);
			holder.tv_volume = (TextView) view.findViewById(R.id.tv_volume);
			holder.btn_buy = (TextView) view.findViewById(R.id.btn_buy);
			holder.rlayout_top = (ViewGroup) view.findViewById(R.id.rlayout_top);
			
			// The holder rides on the row, so a recycled view handed back later skips the
			// findViewById lookups.
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		MyPackageItem data = getItem(position);
		// These resets must come before the branches, since each branch only sets what it needs;
		// without them an expired row's grey background or arrow drawable would stay on a reused
		// row.
		holder.tv_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		holder.btn_buy.setBackground(null);
		view.setBackgroundColor(Color.WHITE);
		
		holder.tv_name.setTextColor(Color.parseColor("#3b3b3b"));
		holder.tv_volume.setTextColor(Color.parseColor("#757575"));
		holder.tv_validity.setTextColor(Color.parseColor("#757575"));
		holder.btn_buy.setTextColor(Color.parseColor("#3b3b3b"));
		
		// Hidden by default and shown only for recharge rows; INVISIBLE keeps its space in the
		// layout.
		holder.view_divider.setVisibility(View.INVISIBLE);
		
		holder.tv_name.setText(data.getName());
		holder.tv_price.setText(null);
		
		String productType = data.getProductType();
		
		// Recharge rows clear the button text and drawable so the row shows no status label.
		if("type_recharge".equals(data.getProductType())) {
			holder.view_divider.setVisibility(View.VISIBLE);
			holder.tv_price.setText(data.getPrice());
			holder.tv_price.setTextColor(Color.parseColor("#19ae70"));
			holder.tv_price.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					context.getResources().getDrawable(R.drawable.arrow_grey), null);

			holder.tv_validity.setText(data.getRemainingTime());
			holder.tv_volume.setText(data.getRemainingTraffic());
			holder.btn_buy.setText(null);
			holder.btn_buy.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			
		} else if("type_package".equals(productType) || "type_volume_bag".equals(data.getProductType())) {
			// Package and volume-bag rows show an arrow on the button; status 1 swaps it for the
			// white arrow.
			holder.btn_buy.setCompoundDrawablesWithIntrinsicBounds(null, null, 
					context.getResources().getDrawable(R.drawable.arrow_grey), null);
			
			// Builds the date range from activation and expire times via
			// StringUtils.getGMT8DateString; statuses 2 and 4 overwrite it with the validity
			// period in days.
			holder.tv_validity.setText(context.getString(R.string.package_vp) + ":" + 
					context.getString(R.string.date_to_date, 
							StringUtils.getGMT8DateString(data.getActivationTime()), 
							StringUtils.getGMT8DateString(data.getExpireTime())));
			
			// Status codes map to button labels: 1 activated, 2 subscribed, 3 expired (or used), 4
			// canceled.
			int status = data.getStatus();
			if(status == 1) {
				holder.btn_buy.setText(R.string.activated);
				holder.btn_buy.setCompoundDrawablesWithIntrinsicBounds(null, null, 
						context.getResources().getDrawable(R.drawable.arrow_white), null);

				// Unlimited traffic is honoured only for type_package; volume bags always show a
				// byte count.
				if("type_package".equals(productType) && data.isAnyTraffic()) {
					holder.tv_volume.setText(context.getString(R.string.remaining_flow, context.getString(R.string.not_limited)));
				}else {
					long surplusflowbyte = data.getSurplusflowbyte();//本地流量的使用情况
					// The surplus byte count goes through Utils.byte2HurmanUnit, and its result
					// fills the remaining_flow format string.
					String volume = Utils.byte2HurmanUnit(surplusflowbyte);
					holder.tv_volume.setText(context.getString(R.string.remaining_flow, volume));
					
				}
				
			} else if(status == 2) {
				holder.btn_buy.setText(R.string.subscribed);
				holder.tv_validity.setText(context.getString(R.string.package_vp) + ":" + data.getValidityPeriod() + context.getString(R.string.days));
				if("type_package".equals(productType) && data.isAnyTraffic()) {
					holder.tv_volume.setText(context.getString(R.string.volume) + context.getString(R.string.not_limited));
				}else {
					// Subscribed rows show the total traffic rather than what is left.
					long trafficflowbyte = data.getTotalTraffic();
					String volume = Utils.byte2HurmanUnit(trafficflowbyte);
					holder.tv_volume.setText(context.getString(R.string.volume) + volume);
				}
				
			} else if(status == 3) {
				// Expired rows use white text on a grey background; the resets near the top undo
				// this when the view is reused for another status.
				holder.tv_name.setTextColor(Color.WHITE);
				holder.tv_volume.setTextColor(Color.WHITE);
				holder.tv_validity.setTextColor(Color.WHITE);
				holder.btn_buy.setTextColor(Color.WHITE);

				view.setBackgroundColor(Color.parseColor("#dddddd"));
				
				holder.btn_buy.setText(R.string.expired);
				
				if("type_package".equals(productType) && data.isAnyTraffic()) {
					holder.tv_volume.setText(context.getString(R.string.unused_traffic, context.getString(R.string.not_limited)));
				} else {
					long surplusflowbyte = data.getSurplusflowbyte();
					String volume = Utils.byte2HurmanUnit(surplusflowbyte);
					holder.tv_volume.setText(context.getString(R.string.unused_traffic, volume));
					// A positive surplus keeps the expired label, and zero or less relabels the
					// row as used; for example, 0 bytes gives used and 1024 bytes stays expired.
					try {
						if(surplusflowbyte > 0L) {
							holder.btn_buy.setText(R.string.expired);
						} else {
							holder.btn_buy.setText(R.string.used);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if(status == 4) {
				// Canceled rows use the same validity and volume layout as subscribed rows, with
				// only the label differing.
				holder.btn_buy.setText(R.string.canceled);
				holder.tv_validity.setText(context.getString(R.string.package_vp) + ":" + data.getValidityPeriod() + context.getString(R.string.days));
				if("type_package".equals(productType) && data.isAnyTraffic()) {
					holder.tv_volume.setText(context.getString(R.string.volume) + context.getString(R.string.not_limited));
				}else {
					long trafficflowbyte = data.getTotalTraffic();
					String volume = Utils.byte2HurmanUnit(trafficflowbyte);
					holder.tv_volume.setText(context.getString(R.string.volume) + volume);
				}
			}
			
		}
		
		
		
		
		return view;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
	
	/**
	 * Holds the row's child views, looked up once at inflation and reused on every later bind.
	 */
	private static class ViewHolder {
		View view_divider;
		TextView tv_name;
		TextView tv_price;
		TextView tv_validity;
		TextView tv_volume;
		
		TextView btn_buy;
		ViewGroup rlayout_top;
	}
}
