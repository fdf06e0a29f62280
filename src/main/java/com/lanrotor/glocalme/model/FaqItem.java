package com.lanrotor.glocalme.model;

import java.io.Serializable;

/**
 * Serializable so the FAQ list can hand an item to the detail page. The content is HTML.
 */
public class FaqItem implements Serializable {
	/**
	 * Kept fixed so the serialized form stays readable while fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * HTML text, shown as such by the detail page.
	 */
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
