// Stand-in for the SlidingMenu library's SlidingMenu: a FrameLayout with the menu behind and the content above.
// Showing the menu makes it visible and slides the content aside, leaving the behind offset of it on screen;
// showing the content slides it back and hides the menu. No dragging.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	/** The menu is on the left and the content slides to the right. */
	public static final int LEFT = 0;
	/** The menu is on the right and the content slides to the left. */
	public static final int RIGHT = 1;

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mBehindOffset;
	private boolean mFadeEnabled = true;
	private float mFadeDegree;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		super(context);
	}

	/** Puts view behind the content; hidden until the menu is shown. */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
		addView(mMenu, 0, menuLayoutParams());
	}

	/** Puts view above the menu, filling this layout. */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** How much of the content stays on screen beside the shown menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		if (mMenu != null) {
			mMenu.setLayoutParams(menuLayoutParams());
		}
	}

	/** With fading on, the menu comes in from dim (fade degree 1 = transparent) while showMenu(true) slides. */
	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setMode(int mode) {
		mMode = mode;
		if (mMenu != null) {
			mMenu.setLayoutParams(menuLayoutParams());
		}
	}

	/** Drawn behind the menu and the content. */
	public void setBackgroundImage(int resId) {
		setBackgroundResource(resId);
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		mMenu.setVisibility(View.VISIBLE);
		float x = contentOffset();
		if (animate) {
			mMenu.setAlpha(mFadeEnabled ? 1 - mFadeDegree : 1);
			mMenu.animate().alpha(1);
			mContent.animate().translationX(x);
		} else {
			mMenu.setAlpha(1);
			mContent.setTranslationX(x);
		}
	}

	/**
	 * Hides the menu at once with no slide, unlike the library, whose showContent() animates the
	 * close.
	 */
	public void showContent() {
		mMenuShowing = false;
		mContent.animate().cancel();
		mContent.setTranslationX(0);
		mMenu.animate().cancel();
		mMenu.setVisibility(View.INVISIBLE);
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu(true);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The slide depends on the width, which may have been unknown when the menu was shown.
		if (changed && mMenuShowing) {
			mContent.setTranslationX(contentOffset());
		}
	}

	private float contentOffset() {
		int slide = Math.max(getWidth() - mBehindOffset, 0);
		return mMode == LEFT ? slide : -slide;
	}

	private LayoutParams menuLayoutParams() {
		LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
		if (mMode == LEFT) {
			lp.rightMargin = mBehindOffset;
		} else {
			lp.leftMargin = mBehindOffset;
		}
		return lp;
	}
}
