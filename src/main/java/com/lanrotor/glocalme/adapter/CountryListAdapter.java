/*
 * Shows a country list grouped by initial letter, with a letter header on the first row of each
 * group and a per-row value whose form depends on type. Sections are identified by the uppercase
 * first character of each item's letter, and getView compares getSectionForPosition with
 * getPositionForSection to decide where headers go. The Filter narrows the list by a
 * "continent:keyword" constraint. It copies the full list on its first run, filters that copy on
 * every later run, and publishResults replaces the adapter's contents with the result.
 */
package com.lanrotor.glocalme.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.CountryRateItem;

import java.util.ArrayList;
import java.util.List;

public class CountryListAdapter extends BaseListAdapter<CountryRateItem> implements SectionIndexer, Filterable{
 
	/**
	 * 1 shows the code with a plus sign, 2 shows an empty value, and 3 shows the value with the
	 * currency symbol per MB. Other values leave the field as it was.
	 */
	private int type;
	
	public void setType(int type) {
		this.type = type;
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_code_listview_item, null);
			holder = new ViewHolder();
			holder.tvCountries = (TextView)convertView.findViewById(R.id.tv_countries_listview_item_name);
			holder.tvLetter = (TextView)convertView.findViewById(R.id.tv_countries_listview_item_letter);
			holder.tvCountryCode = (TextView)convertView.findViewById(R.id.tv_countries_listview_item_country_code);
			holder.layout_letter = (ViewGroup)convertView.findViewById(R.id.layout_letter);
			holder.view_divider = convertView.findViewById(R.id.view_divider);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		int n = getSectionForPosition(position);
		CountryRateItem item = getItem(position);

		// A row gets a header only if it is the first row with its letter. For example, with
		// "Albania" then "Algeria", the first row shows the "A" header and the second shows a
		// divider.
		if (position == getPositionForSection(n)) {
			holder.layout_letter.setVisibility(View.VISIBLE);
			holder.view_divider.setVisibility(View.GONE);
			holder.tvLetter.setText(item.getLetter().toUpperCase());
		} else {
			holder.view_divider.setVisibility(View.VISIBLE);
			holder.layout_letter.setVisibility(View.GONE);
		}
		holder.tvCountries.setText(item.getCountries());
		if(type == 1 ) {
			holder.tvCountryCode.setText("+" + item.getCodeRates());
		} else if(type == 2 ) {
			// we don't show rate
			holder.tvCountryCode.setText("");
		} else if(type == 3 ) {
			holder.tvCountryCode.setText(parent.getContext().getString(R.string.rmb_symbol, item.getCodeRates()) + "/MB");
		}
		
		return convertView;

	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// The section index is a character code (for example, 'A' is 65). The scan returns the
		// first matching row, or -1 if no item starts with that letter.
		int pos = -1;
		for(int i = 0; i < getCount(); i++) {
			if(getItem(i).getLetter().toUpperCase().charAt(0) == sectionIndex) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	@Override
	public int getSectionForPosition(int position) {
		return getItem(position).getLetter().toUpperCase().charAt(0);
	}
	
	@Override
	public Filter getFilter() {
		return mFilter;
	}
	
	private Filter mFilter = new Filter() {
 		// This is the full list captured on the first filtering. Later filters always start from
 		// it, so a new constraint can bring back rows hidden by an earlier one.
 		private List<CountryRateItem> mSrcItems;
 		
		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			recyle();
			CountryListAdapter.this.add((List<CountryRateItem>)results.values,true);
		}

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if(mSrcItems == null) {
				mSrcItems = new ArrayList<CountryRateItem> (getList());
 			}
			List<CountryRateItem> data = mSrcItems;
			
			// A null or empty constraint passes the whole captured list through unchanged.
			List<CountryRateItem> filtedData = data;
			
			if(constraint !=null && constraint.length() !=0){
				// constraint has the form "continent:keyword"
				String[] splitStr = ((String) constraint).split(":");
				
				String constraintContinent = "";
				String constraintKeyword = "";
				
				// For example, "Asia:chin" gives continent "Asia" and keyword "chin". "Asia" alone
				// leaves the keyword empty, and ":chin" leaves the continent empty.
				if(splitStr != null) {
					if(splitStr.length >0) {
						constraintContinent = splitStr[0];
					}
					
					if(splitStr.length >1) {
						constraintKeyword = splitStr[1];
					}
				}
				
				Log.d("", constraintContinent + ","+ constraintKeyword);
				filtedData = new ArrayList<CountryRateItem>();
				
				for(CountryRateItem item : data){
					if(validateConstraintAndContinent(constraintContinent, constraintKeyword, item)){
						filtedData.add(item);
					}
				}

			}
			
			results.values = filtedData;
			results.count = filtedData != null ? filtedData.size():0;
			
			return results;
		}
		
		private boolean validateConstraintAndContinent(String constraintContinent, String constraintKeyword,
				CountryRateItem item) {
			boolean continentOK = false;
			
			// An empty continent accepts every item; otherwise it must equal the item's continent
			// exactly.
			if (!TextUtils.isEmpty(constraintContinent)
					&& !constraintContinent.equals(item.getContinent())) {
				//do nothing
			} else {
				// continent is OK
				continentOK = true;
			}

			boolean constraintOK = false;
			// A keyword made only of Latin letters is matched case-insensitively against the
			// pinyin index. Anything else, including an empty keyword, is matched against the
			// country name. Because every string contains "", an empty keyword keeps every row of
			// the chosen continent.
			if(constraintKeyword.matches("[a-zA-Z]+")) {
				if(item.getPinyinIndex() != null && item.getPinyinIndex().toLowerCase().contains(constraintKeyword.toLowerCase())) {
					constraintOK = true;
				} else {
					// do nothing
				}
			} else {
				if(item.getCountries().contains(constraintKeyword)) {
					constraintOK = true;
				} else {
					// do nothing
				}
			}
			
			if(!constraintOK || !continentOK) {
				return false;
			}
			
			
			return true;
		}

	};

	class ViewHolder {
		ViewGroup layout_letter;
		TextView tvLetter;
		TextView tvCountries;
		TextView tvCountryCode;
		
		View view_divider;
	}
	
}
