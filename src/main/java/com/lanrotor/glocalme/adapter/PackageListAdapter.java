/*
 * Shows purchasable PackageItem rows with name, traffic and days, a current price, a
 * struck-through full price, and a country icon loaded through the injected AsyncImageLoader. Taps
 * on the price view or anywhere on the row both report the row's position through the ItemEvent
 * given to setEvent, and with no event set they do nothing. setAsyncImageLoader must be called
 * before rows are bound, because getView uses the loader for every row.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.PackageItem;
import com.lanrotor.glocalme.util.StringUtils;
import com.lanrotor.glocalme.util.image.AsyncImageLoader;

/***
 * 套餐列表适配器
 * 点击价格或整个item时，通过ItemEvent回调当前item所属的position
 */
public class PackageListAdapter extends BaseListAdapter<PackageItem> {
	private AsyncImageLoader asyncImageLoader;
	private ItemEvent event; // item click listener

	/***
	 * 数据被点击之后的回调接口
	 */
	public static interface ItemEvent {
		/**
		 * 直接购买某一个item对应的字段
		 * @param position
		 */
		public void buy(int position);
	}
	
	/**
	 * May be null or replaced at any time; the click handlers read the field when clicked, not
	 * when bound.
	 */
	public void setEvent(ItemEvent event) {
		this.event = event;
	}
	public void setAsyncImageLoader(AsyncImageLoader asyncImageLoader) {
		this.asyncImageLoader = asyncImageLoader;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Context mContext = parent.getContext();
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		PackageItem packageItem = getItem(position);
		holder.tv_name.setText(packageItem.getPakName());
		holder.tv_desc.setText(packageItem.getPakFlew() + "," + mContext.getString(R.string.package_vp) + " " + packageItem.getPakDays());
		// Both prices go through StringUtils.processAmountFormat into the rmb_symbol format
		// string; the second one is the full price, drawn struck through.
		holder.tv_price.setText(mContext.getString(R.string.rmb_symbol, StringUtils.processAmountFormat(packageItem.getPakPriceNum())));
		// Setting the flags outright on every bind keeps the strike-through and anti-aliasing,
		// whatever the view held before.
		holder.tv_price_discount.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		holder.tv_price_discount.setText(mContext.getString(R.string.rmb_symbol, StringUtils.processAmountFormat(packageItem.getFullPrice())));
		// Copied into a final local so the anonymous listeners can capture it; new listeners are
		// set on each bind, so a recycled row reports its current position.
		final int pos = position;
		holder.tv_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (event != null) {
					event.buy(pos); //数据被点击之后的回调
				}
			}
		});
		// The whole row calls the same buy callback as the price, so both targets give the same
		// result.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (event != null) {
					event.buy(pos); //数据被点击之后的回调
				}
			}
		});
		//渲染国家图标信息
		asyncImageLoader.loadBitmap(RequestHelper.DEFAULT_BASE_SERVER + packageItem.getCountryIconUrl(),holder.iv_country, false);
		return view;
	}

	/***
	 * 存储item的视图
	 */
	static class ViewHolder {
		ImageView iv_country;
		
		TextView tv_name;
		
		TextView tv_desc;
		
		TextView tv_price;
		
		TextView tv_price_discount;

		public ViewHolder(View view) {// 绑定对应的item视图和对item视图的控制器进行绑定
			iv_country = (ImageView) view.findViewById(R.id.iv_country);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
			tv_price_discount = (TextView) view.findViewById(R.id.tv_price_discount);
		}
	}
}
