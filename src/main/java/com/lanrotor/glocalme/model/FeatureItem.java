package com.lanrotor.glocalme.model;

/**
 * One entry of the home grid or the side menu. The icon resource also tells the entries apart on
 * click.
 */
public class FeatureItem {
	private String title;
	/**
	 * Compared with drawable ids on click and for the side-menu badge, so two entries should not
	 * share one icon.
	 */
	private int iconResId;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconResId() {
		return iconResId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}
}
