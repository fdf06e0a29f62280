package com.lanrotor.glocalme;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A BaseAdapter over its own list. add copies the given items in, so the caller's collection is
 * never held; subclasses only write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private List<T> mList = new ArrayList<T>();

	/**
	 * Appends the items. A null collection only triggers the optional refresh.
	 */
	public void add(Collection<T> list, boolean notify) {
		if (list != null) {
			mList.addAll(list);
		}
		if (notify) {
			notifyDataSetChanged();
		}
	}

	public List<T> getList() {
		// The live list: changes made through it need notifyDataSetChanged from the caller.
		return mList;
	}

	/**
	 * Clears the items without notifying, so the caller must refresh the list itself.
	 */
	public void recyle() {
		mList.clear();
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a slot rather than an item.
		return position;
	}
}
