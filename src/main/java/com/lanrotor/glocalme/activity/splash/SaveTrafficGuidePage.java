/*
 * Shows a four-page swipeable guide. Each page is inflated from the same item layout and given its
 * own background colour, an animated GIF from raw resources and a title string. initViews builds
 * every page up front and passes the list to the inner ViewPagerAdapter, which only attaches and
 * detaches those prebuilt views. The activity is its own page-change listener: the scroll state is
 * stored for onPageScrolled, and a page's selection starts that page's GIF. onDestroy recycles
 * every GIF that was created.
 */
package com.lanrotor.glocalme.activity.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrotor.econnection.R;
import com.lanrotor.glocalme.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 省流量，引导页面
 */
public class SaveTrafficGuidePage extends BaseActivity implements ViewPager.OnPageChangeListener{
	
	/**
	 * The pager, its adapter and the prebuilt page views, all set up in initViews.
	 */
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;

	private Context mContext;

	//引导图片资源
	private GifDrawable gifDrawable1;
	/**
	 * Any of these may stay null if loading failed in initViews, which is why every use is
	 * null-checked.
	 */
	private GifDrawable gifDrawable2;
	private GifDrawable gifDrawable3;
	private GifDrawable gifDrawable4;
	/**
	 * Latest scroll state from onPageScrollStateChanged, read by onPageScrolled to tell a user
	 * drag from settling.
	 */
	private int state;
	/**
	 * Starts at 0 and is set to 1 at most once, by onPageScrolled.
	 */
	private int i_onPageScrolled=0;
	
	private ArrayList<ImageView> guidPoints;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetContentViewAndTitle(R.layout.activity_save_traffic_guide, R.string.sidebar_feature_name_save_traffic);
		initViews();
	}

	private void initViews() {
		mContext = this;

		LayoutInflater inflater = LayoutInflater.from(this);

		views = new ArrayList<View>();
		guidPoints = new ArrayList<ImageView>();
		// One try block covers all four pages. If, for example, the third GIF fails to load, only
		// pages 0 and 1 are added and gifDrawable3 and gifDrawable4 stay null.
		try{
			gifDrawable1 = new GifDrawable(getResources(),R.raw.save_traffic_1);
			// With the android-gif-drawable library a loop count of 0 means the animation repeats
			// without end.
			gifDrawable1.setLoopCount(0);
			// Inflated without a parent, so the pager attaches it later in instantiateItem.
			View pageView = getLayoutInflater().inflate(R.layout.save_traffic_guide_item, null, false);
			pageView.setBackgroundColor(Color.parseColor("#59d0d0"));
			views.add(pageView);
			ImageView iv_guide = (ImageView)pageView.findViewById(R.id.iv_guide);
			iv_guide.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv_guide.setImageDrawable(gifDrawable1);
			TextView tv_title = (TextView)pageView.findViewById(R.id.tv_title);
			tv_title.setText(R.string.save_volume_guide_tip1);

			gifDrawable2 = new GifDrawable(getResources(),R.raw.save_traffic_2);
			gifDrawable2.setLoopCount(0);
			pageView = getLayoutInflater().inflate(R.layout.save_traffic_guide_item, null, false);
			pageView.setBackgroundColor(Color.parseColor("#fe8278"));
			views.add(pageView);
			ImageView iv_guide1 = (ImageView)pageView.findViewById(R.id.iv_guide);
			iv_guide1.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv_guide1.setImageDrawable(gifDrawable2);
			TextView tv_title1 = (TextView)pageView.findViewById(R.id.tv_title);
			tv_title1.setText(R.string.save_volume_guide_tip2);

			gifDrawable3 = new GifDrawable(getResources(),R.raw.save_traffic_3);
			gifDrawable3.setLoopCount(0);
			pageView = getLayoutInflater().inflate(R.layout.save_traffic_guide_item, null, false);
			pageView.setBackgroundColor(Color.parseColor("#f0d079"));
			views.add(pageView);
			ImageView iv_guide2 = (ImageView)pageView.findViewById(R.id.iv_guide);
			iv_guide2.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv_guide2.setImageDrawable(gifDrawable3);
			TextView tv_title2 = (TextView)pageView.findViewById(R.id.tv_title);
			tv_title2.setText(R.string.save_volume_guide_tip3);

			gifDrawable4 = new GifDrawable(getResources(),R.raw.save_traffic_4);
			gifDrawable4.setLoopCount(0);
			pageView = getLayoutInflater().inflate(R.layout.save_traffic_guide_item, null, false);
			pageView.setBackgroundColor(Color.parseColor("#59cfcf"));
			views.add(pageView);
			ImageView iv_guide3 = (ImageView)pageView.findViewById(R.id.iv_guide);
			iv_guide3.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv_guide3.setImageDrawable(gifDrawable4);
			TextView tv_title3 = (TextView)pageView.findViewById(R.id.tv_title);
			tv_title3.setText(R.string.save_volume_guide_tip4);
		}catch (Throwable e){
			e.printStackTrace();
		}

		// The adapter keeps this same list, so the pager shows exactly the pages that loaded
		// successfully.
		vpAdapter = new ViewPagerAdapter(views,this);

		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void setListener() {
	}

	/**
	 * 页面状态切换监听
	 * @param state
     */
	@Override
	public void onPageScrollStateChanged(int state) {
		Log.d("onPageScrollStateChanged", "state="+state);

		// Stores the value for the drag check in onPageScrolled.
		this.state = state;

	}

	/**
	 *
	 * @param position
	 * @param positionOffset :0-100%
	 * @param positionOffsetPixels
     */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		Log.d("onPageScrolled", "position="+position+"--"+positionOffset+"--"+positionOffsetPixels);
		// Matches only while the user is dragging and the pager reports index 2 with zero pixel
		// offset, that is, a drag beginning from the third page exactly in place. The check
		// against 0 makes it fire once.
		if(i_onPageScrolled==0&&state==ViewPager.SCROLL_STATE_DRAGGING&&position==2&&positionOffsetPixels==0){
			i_onPageScrolled=1;
		}

	}

	@Override
	public void onPageSelected(int position) {
		Log.d("onPageSelected", "position="+position);

		// Positions 0 to 3 map to the four GIFs in page order. Any other position starts nothing.
		if (position==0){
			if (gifDrawable1!=null){
				gifDrawable1.start();
			}

		} else if (1==position){
			if (gifDrawable2!=null){
				gifDrawable2.start();
			}
		} else if (2==position){
			if (gifDrawable3!=null){
				gifDrawable3.start();
			}
		} else if (3==position){
			if (gifDrawable4!=null){
				gifDrawable4.start();
			}
		}

	}

	/**
	 * 清理Gif资源
     */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each created GIF is recycled, and the null checks skip GIFs that never loaded.
		if (gifDrawable1!=null)
			gifDrawable1.recycle();
		if (gifDrawable2!=null)
			gifDrawable2.recycle();
		if (gifDrawable3!=null)
			gifDrawable3.recycle();
		if (gifDrawable4!=null)
			gifDrawable4.recycle();
	}

	/**
	 * Serves the prebuilt views rather than inflating new ones, so each page keeps its view and
	 * GIF across swipes.
	 */
	class ViewPagerAdapter extends PagerAdapter{
		public ViewPagerAdapter(List<View> views, Context context) {
			super();
			this.views = views;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages instead of an exception.
			return views != null ? views.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the page view itself as
			// its key.
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved.
			return null;
		}

		private List<View> views;
		private Context context;

		@Override
		public Object instantiateItem(View view, int position) {
			// The same view instance is reattached each time the page comes into range.
			// destroyItem must remove it first, or adding it again would fail because it already
			// has a parent.
			final View child = views.get(position);
			((ViewPager)view).addView(child, 0);
			// For the last page the click listener is set on the container passed in, not on the
			// page, and its body does nothing.
			if (position==views.size()-1){
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			return child;
		}

		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView(views.get(position));
		}
	}
}
