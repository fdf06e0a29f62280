/*
 * First-launch guide with three pages in a ViewPager and a dot per page. onPageSelected lights the
 * dot of the shown page, and onPageScrollStateChanged stores the scroll state that onPageScrolled
 * needs to tell a swipe past the last page. Both that swipe and a tap on the last page go through
 * enterHome, which runs at most once.
 */
package com.lanrotor.glocalme.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.activity.home.HomePage;
import com.lanrotor.glocalme.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页: pages guide_image_1..3 with a dot per page. Tapping the last page, or swiping on
 * past it, marks the guide as seen (SP "ISFIRSTGUID" = false) and opens the home page.
 */
public class GuidePage extends Activity implements ViewPager.OnPageChangeListener {

	private ViewPager vp;
	private List<View> views;
	private ImageView[] guidPoints;
	/**
	 * Last value from onPageScrollStateChanged, read by onPageScrolled.
	 */
	private int state;
	/**
	 * onPageScrolled can fire many times during one drag, and a tap may follow, so this stops the
	 * home page from opening twice.
	 */
	private boolean isEntered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.guide_image_1, null));
		views.add(inflater.inflate(R.layout.guide_image_2, null));
		View lastView = inflater.inflate(R.layout.guide_image_3, null);
		// Only the last page reacts to taps.
		lastView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterHome();
			}
		});
		views.add(lastView);

		guidPoints = new ImageView[] { (ImageView) findViewById(R.id.iv_guid_point1),
				(ImageView) findViewById(R.id.iv_guid_point2), (ImageView) findViewById(R.id.iv_guid_point3) };
		// Lights the first dot before the pager exists, since onPageSelected is not called for the
		// initial page.
		setCurrentPoint(0);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(new ViewPagerAdapter(views));
		vp.setOnPageChangeListener(this);
	}

	private void setCurrentPoint(int position) {
		for (int i = 0; i < guidPoints.length; i++) {
			guidPoints[i].setImageResource(i == position ? R.drawable.guid_point_cur : R.drawable.guid_point);
		}
	}

	/**
	 * 引导结束: the guide is not shown again on the next launch.
	 */
	private void enterHome() {
		if (isEntered) {
			return;
		}
		isEntered = true;
		SharedPreferencesUtils.putBoolean(this, "ISFIRSTGUID", false);
		startActivity(new Intent(this, HomePage.class));
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		this.state = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// a drag on the last page that does not move the pager is a swipe past the end
		if (state == ViewPager.SCROLL_STATE_DRAGGING && position == views.size() - 1 && positionOffsetPixels == 0) {
			enterHome();
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentPoint(position);
	}

	class ViewPagerAdapter extends PagerAdapter {

		private List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is the match.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved, so pages are rebuilt from the views list.
			return null;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(views.get(position), 0);
			return views.get(position);
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}
	}
}
