/*
 * Fills rows of the my_package2 list layout from MyPackageItem entries, caching the three text
 * views in a ViewHolder stored on the row's tag. Each row shows the name, the remaining time
 * inside the validity format string, and one line joining total traffic with the validity period.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.MyPackageItem;

public class MyAccountPackage2ListAdapter extends BaseListAdapter<MyPackageItem>{
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		Context context = parent.getContext();
		ViewHolder holder;
		if(view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_package2_list_item, null, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_info = (TextView) view.findViewById(R.id.tv_info);
			holder.tv_validity = (TextView) view.findViewById(R.id.tv_validity);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		MyPackageItem item = getItem(position);
		
		holder.tv_name.setText(item.getName());
		holder.tv_validity.setText(context.getString(R.string.validity, item.getRemainingTime()));
		
		// Total traffic gets an "MB," suffix as is; e.g. 500 and 30 give "500MB," then the
		// package_vp label, a space, "30" and the days label.
		holder.tv_info.setText(item.getTotalTraffic() + "MB," + context.getString(R.string.package_vp) + " " + item.getValidityPeriod()+ context.getString(R.string.days));
		
		return view;
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_info;
		TextView tv_validity;
	}
}
