/*
 * Fills each row of a traffic history list from a TrafficHistoryItem: a start–end time span, the
 * amount charged, the traffic used with its area, and a day header. getView passes both timestamps
 * through StringUtils.convertToGMT8DateTime and parses the result with the "yyyy-MM-dd HH:mm:ss"
 * pattern, so that helper's output has to match the pattern or the time and header steps quietly
 * fail. The price and traffic helpers wrap values of at least 10 and 102400 in red font markup.
 * One Calendar field is shared by every getView call and is reset from a parsed time before each
 * read.
 */
package com.lanrotor.glocalme.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseListAdapter;
import com.lanrotor.glocalme.model.TrafficHistoryItem;
import com.lanrotor.glocalme.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class TrafficHistoryListAdapter extends BaseListAdapter<TrafficHistoryItem> {

	/**
	 * Parses the converted timestamps; mDateFormat2 then reformats them as hour and minute for the
	 * time span.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat mDateFormat2 = new SimpleDateFormat("HH:mm");
	
	/**
	 * Uses the default locale, so the abbreviated month name follows the current language.
	 */
	private SimpleDateFormat mDateFormat3 = new SimpleDateFormat("MMM");
	/**
	 * Gives the day of month without a leading zero, so the text matches the keys of mEngishDays:
	 * "1", not "01".
	 */
	private SimpleDateFormat mDateFormat4 = new SimpleDateFormat("d");
	
	private HashMap<String, String> mEngishDays = new HashMap<String, String>();
	
	/**
	 * Reused for every row and overwritten when the previous row is read, so each value needed
	 * from it is copied out first.
	 */
	private Calendar calendar;
	
	public TrafficHistoryListAdapter() {
		// Only "1", "2", "3", "21", "22", "23" and "31" have their own suffix. Every other day gets
		// "th" appended, so "4" becomes "4th".
		mEngishDays.put("1", "1st");
		mEngishDays.put("2", "2nd");
		mEngishDays.put("3", "3rd");
		mEngishDays.put("21", "21st");
		mEngishDays.put("22", "22nd");
		mEngishDays.put("23", "23rd");
		mEngishDays.put("31", "31st");
		
		calendar = Calendar.getInstance();
	}
	
	private String processEngishDay(String day) {
		String retValue = mEngishDays.get(day);
		if (retValue == null) {
			retValue = day + "th";
		}
		return retValue;
	}
	
	/**
	 * Each half is parsed on its own: a bad end time still gives "09:30 - ", and a bad start time
	 * drops the separator and gives just "11:05".
	 */
	private String makeTime(String timeStart, String timeEnd) {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append(mDateFormat2.format(mDateFormat.parse(timeStart)));
			sb.append(" - ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			sb.append(mDateFormat2.format(mDateFormat.parse(timeEnd)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Context context = parent.getContext();
		
		ViewItem holder;
		
		// Inflates only when there is no view to recycle; the holder is tagged on the row so later
		// calls skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.traffic_history_list_item, parent, false);
			
			holder = new ViewItem();
			convertView.setTag(holder);
			
			holder.layout_date = (LinearLayout) convertView.findViewById(R.id.layout_date);
			
			holder.tv_date_day = (TextView) convertView.findViewById(R.id.tv_date_day);
			holder.tv_date_month = (TextView) convertView.findViewById(R.id.tv_date_month);
			
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.tv_traffic = (TextView) convertView.findViewById(R.id.tv_traffic);
			holder.tv_divider =(TextView) convertView.findViewById(R.id.tv_divider);
		} else {
			holder = (ViewItem) convertView.getTag();
		}
		
		TrafficHistoryItem item = getItem(position);
		
		String startTime = StringUtils.convertToGMT8DateTime(item.getStartTime());
		String endTime = StringUtils.convertToGMT8DateTime(item.getEndTime());
		
		holder.tv_time.setText(makeTime(startTime, endTime));
		holder.tv_amount.setText(processPriceHighlight(context, item.getConsumptionAmount()));
		
		// Html.fromHtml is needed so the red font markup from processTrafficHighlight is rendered
		// instead of shown as text.
		holder.tv_traffic.setText(Html.fromHtml(context.getString(R.string.traffic_used_region, 
				processTrafficHighlight(item.getTrfficFlow()), item.getArea())));
		
		try {
			String timeStart = startTime;
			Date date = mDateFormat.parse(timeStart);
			calendar.setTime(date);
			
			// Month and day are copied out here because the calendar is reused for the previous
			// row below.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			String dayTxt = mDateFormat4.format(calendar.getTime());
			
			// Chinese locales show the number followed by 日 with an empty divider; every other
			// language gets an English ordinal and a "-" divider.
			boolean isZh = "zh".equals(Locale.getDefault().getLanguage());
			if (isZh) {
				dayTxt = dayTxt + "日";
			} else {
				dayTxt = processEngishDay(dayTxt);
			}
			
			if (isZh) {
				holder.tv_divider.setText("");
			} else {
				holder.tv_divider.setText("-");
			}
			// tv_date_month receives the day text and tv_date_day the month abbreviation.
			holder.tv_date_month.setText(dayTxt);
			holder.tv_date_day.setText(mDateFormat3.format(calendar.getTime()));
			
			// hide the date header when the previous entry is on the same day
			int month2 = -1, day2 = -1;
			// The first row has no predecessor, so month2 and day2 stay at -1, which matches no
			// calendar value and keeps its header visible.
			if (position > 0) {
				timeStart = getItem(position - 1).getStartTime();
				timeStart = StringUtils.convertToGMT8DateTime(timeStart);
				
				date = mDateFormat.parse(timeStart);
				calendar.setTime(date);
				month2 = calendar.get(Calendar.MONTH);
				day2 = calendar.get(Calendar.DAY_OF_MONTH);
			}
			// Only month and day are compared, not year. INVISIBLE hides the header but keeps its
			// space, so rows stay aligned.
			if (month == month2 && day == day2) {
				holder.layout_date.setVisibility(View.INVISIBLE);
			} else {
				holder.layout_date.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
		return convertView;
	}

	/**
	 * Strips thousands separators before parsing, so "102,400" reads as 102400, meets the
	 * threshold and comes back as "<font color='#ff0000'>102,400KB</font>". Text that does not
	 * parse is returned with "KB" appended and no color.
	 */
	private String processTrafficHighlight(String traffic) {
		try {
			String tmp = traffic.replaceAll(",", "");
			if ((Float.valueOf(tmp)) >= 102400) {
				return "<font color='#ff0000'>" + traffic+"KB"+ "</font>";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return traffic+"KB";
	}
	
	/**
	 * A price under 10, or one whose text after the first character does not parse, is returned
	 * unchanged. An empty price makes substring throw, which is caught, and the empty string is
	 * returned.
	 */
	private CharSequence processPriceHighlight(Context context, String price) {
		try {
			// The price carries its currency sign, so "¥12.50" is shown as it is; the sign is
			// skipped before parsing, which gives 12.50, at least 10 and shown in red.
			if (Float.valueOf(price.substring(1)) >= 10) {
				return Html.fromHtml("<font color='#ff0000'>"
						+ price
						+ "</font>");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return price;
	}

	static class ViewItem {
		LinearLayout layout_date;
		TextView tv_date_day;
		TextView tv_date_month;
		TextView tv_time;
		TextView tv_amount;
		TextView tv_traffic;
		TextView tv_divider;
	}

}
