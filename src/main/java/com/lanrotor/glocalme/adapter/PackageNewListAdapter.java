/*
 * Backs an expandable flow-shop list: each PackageGroupItem is a group header, and its getChildren
 * list supplies the child rows. Groups live in a single list changed through add, remove and
 * recyle; add and remove call notifyDataSetChanged only when asked, and recyle does not notify.
 * Child rows show either a recharge layout or a purchasable package layout. Each buy button
 * carries its PackageItem in its tag, so the one shared click listener can open PayMethodPage with
 * an EXTRA_TYPE chosen by product type.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.activity.pay.PayMethodPage;
import com.lanrotor.glocalme.model.PackageGroupItem;
import com.lanrotor.glocalme.model.PackageItem;
import com.lanrotor.glocalme.util.DensityUtil;
import com.lanrotor.glocalme.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

///流量商店列表（分组）
public class PackageNewListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * The only data store; getList hands out this live list, so changes made through it need a
	 * later notifyDataSetChanged.
	 */
	private List<PackageGroupItem> groups = new ArrayList<PackageGroupItem>();
	
	/**
	 * A null collection adds nothing but can still trigger a refresh when notifyData is true.
	 */
	public void add(Collection<PackageGroupItem> list, boolean notifyData) {
		if(list != null) {
			groups.addAll(list);
		}
		if(notifyData) {
			notifyDataSetChanged();
		}
	}

	public List<PackageGroupItem> getList() {
		return groups;
	}
	
	public void remove(Object object, boolean notifyData) {
		if (object != null) {
			groups.remove(object);
		}
		if (notifyData) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Clears without notifying, so the caller must refresh the list view afterwards.
	 */
	public void recyle() {
		groups.clear();
	}
	
	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPositon) {
		// A group with a null child list counts as having no children.
		List<PackageItem> children = groups.get(groupPositon).getChildren();
		return children != null ? children.size() : 0;
	}

	@Override
	public PackageGroupItem getGroup(int groupPositon) {
		return groups.get(groupPositon);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List children = groups.get(groupPosition).getChildren();
		// Returns null when the group has no child list; getChildView then returns the row without
		// binding it.
		return children != null ? children.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group's hashCode serves as its ID, so two groups with equal hashes share an ID.
		return groups.get(groupPosition).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPositon) {
		// Child IDs are just positions within their group.
		return childPositon;
	}

	/**
	 * A group's ID is its object's hash, so a group's expanded state stays with that group when
	 * others are removed or replaced; child IDs are plain positions.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		GroupViewHolder gholder=null;
		if(view ==null)
		{
			view=LayoutInflater.from(parent.getContext()).inflate(R.layout.package_list_group_item, null,false);
			gholder=new GroupViewHolder();
			gholder.tv_name=(TextView)view.findViewById(R.id.tv_group_title);
			gholder.iv_group=(ImageView)view.findViewById(R.id.iv_group);
			gholder.rlayout_group = (ViewGroup) view.findViewById(R.id.rlayout_group);
			view.setTag(gholder);
		}
		else 
		{
			gholder=(GroupViewHolder) view.getTag();
		}
		
		PackageGroupItem itemObj= getGroup(groupPosition);
		gholder.tv_name.setText(itemObj.getName());
		// Clears any bitmap on every bind, so a recycled header never shows another group's image.
		gholder.iv_group.setImageBitmap(null);
		
		// The cast requires rlayout_group's layout params to be LinearLayout params. The first
		// group gets no top margin, and every later one gets 15dp converted to pixels by
		// DensityUtil.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gholder.rlayout_group.getLayoutParams();
		if(groupPosition == 0) {
			params.topMargin = 0;
		} else {
			params.topMargin = DensityUtil.dp2px(parent.getContext(), 15);
		}
		// Setting the params again makes the view apply the changed margin.
		gholder.rlayout_group.setLayoutParams(params);
		
		return view;
	}

	/***
	 * 对应子视图对应的getView的Adapter实现
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view,
			ViewGroup parent) {
		Context context = parent.getContext();

		ChildViewHolder holder = null;
		if(view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.volume_shop_list_recharge_item, null, false);
			holder = new ChildViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			holder.tv_validity = (TextView) view.findViewById(R.id.tv_validity);
			holder.tv_volume = (TextView) view.findViewById(R.id.tv_volume);
			
			holder.btn_buy = (Button) view.findViewById(R.id.btn_buy);
			
			holder.rlayout_top = view.findViewById(R.id.rlayout_top);
			view.setTag(holder);
		} else {
			holder = (ChildViewHolder) view.getTag();
		}

		PackageItem dataObj = (PackageItem) getChild(groupPosition, childPosition);
		if(dataObj != null) {
			holder.tv_name.setText(dataObj.getPakName());
			
			// Recharge rows clear the price, show flow and days without labels, relabel the button
			// for top-up, and hide the top area.
			if("type_recharge".equals(dataObj.getProductType())) { //充值商品页面
				holder.tv_price.setText("");
				
				holder.tv_volume.setText(dataObj.getPakFlew());
				holder.tv_validity.setText(dataObj.getPakDays());
				holder.btn_buy.setText(context.getString(R.string.home_feature_name_top_up));
				holder.rlayout_top.setVisibility(View.GONE);
			} else {
				// Other products show the formatted price and restore the top area, which a
				// recycled recharge row may have hidden.
				holder.tv_price.setText(context.getString(R.string.rmb_symbol, StringUtils.processAmountFormat(dataObj.getPakPriceNum())));
				if(dataObj.isAnyTraffic()) {
					holder.tv_volume.setText(context.getString(R.string.volume) + context.getString(R.string.not_limited));
				}else {
					holder.tv_volume.setText(context.getString(R.string.volume) + dataObj.getPakFlew());
					
				}
				
				holder.tv_validity.setText(context.getString(R.string.package_vp) + ":" + dataObj.getPakDays());
				holder.btn_buy.setText(context.getString(R.string.btn_buy));
				holder.rlayout_top.setVisibility(View.VISIBLE);
			}
			
			// One listener serves every button; the tag set next tells it which item was tapped.
			holder.btn_buy.setOnClickListener(onClickListener);
			holder.btn_buy.setTag(dataObj);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PackageItem item = (PackageItem) v.getTag();
			if(item != null) {
				Context context = v.getContext();
				Intent intent = new Intent(context, PayMethodPage.class);
				// Recharge purchases send only EXTRA_TYPE. Every other product also sends the item
				// as EXTRA_PACKAGE, and a product type other than package or volume bag gets
				// EXTRA_PACKAGE with no EXTRA_TYPE.
				if("type_recharge".equals(item.getProductType())) {
					intent.putExtra("EXTRA_TYPE", "recharge");
				} else {
					String productType = item.getProductType();
					if("type_package".equals(productType)) {
						intent.putExtra("EXTRA_TYPE", "salesproduct");
					} else if("type_volume_bag".equals(productType)) {
						intent.putExtra("EXTRA_TYPE", "package");
					}
					intent.putExtra("EXTRA_PACKAGE", item);
				}
				
				
				// Started from the button's context, so it depends on that view still being
				// attached to its screen.
				context.startActivity(intent);
			}
		}
	};
	
	/***
	 * group的数据持有类
	 *</p>
	 *通过外部赋值的形式进行数据装载
	 */
	private static class GroupViewHolder {
		/**
		 * Its top margin is set on every bind, depending on whether the group is first.
		 */
		ViewGroup rlayout_group;
		TextView tv_name;
		
		ImageView iv_group;
	}
	
	private static class ChildViewHolder {
		TextView tv_name;
		
		TextView tv_price;
		
		TextView tv_validity;
		
		TextView tv_volume;
		
		Button btn_buy;
		
		/**
		 * Hidden for recharge items and shown for all others.
		 */
		View rlayout_top;
	}
}
