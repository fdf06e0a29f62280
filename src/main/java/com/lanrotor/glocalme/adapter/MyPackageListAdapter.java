/*
 * Renders the user's own packages as rows with a country icon, a name, a description, a status
 * label and a ProgressView of traffic. getView reuses the ViewHolder from the row tag and writes
 * the name plus a total-traffic-and-validity line. It then picks the status text and progress data
 * by status code, and for statuses 1 and 3 it replaces the description with the expiry date cut by
 * getDateString. setAsyncImageLoader must be called before any row with a country icon URL is
 * bound, since getView calls the loader directly.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.http.RequestHelper;
import com.lanrotor.glocalme.model.MyPackageItem;
import com.lanrotor.glocalme.util.Utils;
import com.lanrotor.glocalme.util.image.AsyncImageLoader;
import com.lanrotor.glocalme.view.ProgressView;

public class MyPackageListAdapter extends BaseListAdapter<MyPackageItem>{
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * 设置加载的图片信息
	 * @param asyncImageLoader
	 */
	public void setAsyncImageLoader(AsyncImageLoader asyncImageLoader) {
		// Supplied by the caller; getView dereferences it whenever an item has an icon URL.
		this.asyncImageLoader = asyncImageLoader;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		Context mContext = parent.getContext();
		ViewHolder holder;
		if(view==null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_mypackage, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		MyPackageItem itemObj = getItem(position);
		
		//渲染文本信息
		holder.tv_name.setText(itemObj.getName());
	    holder.tv_desc.setText(itemObj.getTotalTraffic()+"MB," + mContext.getString(R.string.package_vp) + " " + itemObj.getValidityPeriod()+ mContext.getString(R.string.days));
	    
	    int status = itemObj.getStatus();
	    // In-use rows set the progress total to the total traffic and replace the description with
	    // the expiry date.
	    if(status == 1){
	    	holder.tv_status.setText(R.string.in_use);
	    	holder.pv_package.setTotalProgress(itemObj.getTotalTraffic());
	    	
	    	holder.tv_desc.setText(itemObj.getTotalTraffic()+"MB," + mContext.getString(R.string.expired_time) + getDateString(itemObj.getExpireTime()));
	    	
            try {
            	// Progress gets the converted traffic as its label and the raw remaining traffic
            	// as its value; on any failure it shows an empty label and zero.
            	holder.pv_package.setData(Utils.flowUnitConversion(itemObj.getRemainingTraffic()), itemObj.getRemainingTraffic());
            } catch (Exception e) {
                e.printStackTrace();
                holder.pv_package.setData("", 0.0F);
            }
            
	    }else if(status == 2){//已订阅
	    	holder.tv_status.setText(R.string.subscribed);
	    	holder.pv_package.setTotalProgress(itemObj.getTotalTraffic());
	    	
            try {
            	holder.pv_package.setData(Utils.flowUnitConversion(itemObj.getRemainingTraffic()), itemObj.getRemainingTraffic());
            } catch (Exception e) {
                e.printStackTrace();
                holder.pv_package.setData("", 0.0F);
            }
            
	    }else if(status == 3){//已使用，不可用
	    	holder.tv_status.setText(R.string.used);
	    	holder.pv_package.setTotalProgress(itemObj.getTotalTraffic());
	    	holder.tv_desc.setText(itemObj.getTotalTraffic()+"MB," + mContext.getString(R.string.expired_time) + getDateString(itemObj.getExpireTime()));
	    	
            try {
                // Throws on a null or non-numeric remaining traffic, which skips the relabelling
                // and leaves the progress empty.
                double remaining = Double.valueOf(itemObj.getRemainingTraffic());
                if(remaining > 0){//剩余流量大于0，说明包过期了，但是没有用完
                	holder.tv_status.setText(R.string.expired);
                }else{
                	holder.tv_status.setText(R.string.used);//这个是使用过期了，不是时间过期了
                }
                // Only the label carries the leftover amount; the progress value is zero for used
                // or expired rows.
                holder.pv_package.setData(Utils.flowUnitConversion(remaining), 0.0F);
            } catch (Exception e) {
                e.printStackTrace();
                holder.pv_package.setData("", 0.0F);
            }
            holder.pv_package.getProgress();
	    }else if(status == 4){//已取消
	    	holder.tv_status.setText(R.string.canceled);
	    	holder.pv_package.setTotalProgress(itemObj.getTotalTraffic());
	    	
            try {
            	// Canceled rows also pass zero as the progress value and keep just the converted
            	// label.
            	holder.pv_package.setData(Utils.flowUnitConversion(itemObj.getRemainingTraffic()), 0.0F);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
	    }
	    
	    if(itemObj.getCountryIconUrl() != null) {
	    	// The icon URL is relative and is joined to the default server; rows without one show
	    	// the default icon, not a bitmap left by a recycled row.
	    	asyncImageLoader.loadBitmap(RequestHelper.DEFAULT_BASE_SERVER + itemObj.getCountryIconUrl(),holder.iv_country, false);
	    } else {
	    	holder.iv_country.setImageResource(R.drawable.default_country_icon);
	    }
		return view;
	}

	static class ViewHolder{
		
		ImageView iv_country;
		
		TextView tv_name;
		
		TextView tv_desc;
		
		ProgressView pv_package;
		
		TextView tv_status;
		
		/**
		 * Runs once per inflated row, so later binds reuse these lookups.
		 */
		public ViewHolder(View view){
		    
			iv_country= (ImageView) view.findViewById(R.id.iv_country);
	        
			tv_name =(TextView) view.findViewById(R.id.tv_name); 
			
			tv_desc =(TextView) view.findViewById(R.id.tv_desc);
			
			pv_package =(ProgressView) view.findViewById(R.id.pv_package);
			
			tv_status =(TextView) view.findViewById(R.id.tv_status);
		}
	}
	
	/**
	 * Returns the text before the first space, e.g. "day time" gives "day"; null comes back as
	 * null, and a string without spaces comes back whole.
	 */
	private String getDateString(String time){
		String date= time;

		try{
			if(date == null){
				return date;
			}
			date= date.split(" ")[0];
		}catch(Throwable ex){
			ex.printStackTrace();
		}

		return date;
	}
}
