package com.lanrotor.glocalme.model;

import java.util.List;

/**
 * A titled group of the package shop; children may be null, which counts as an empty group.
 */
public class PackageGroupItem {
	private String name;
	/**
	 * May be null; treat it like an empty list.
	 */
	private List<PackageItem> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PackageItem> getChildren() {
		return children;
	}

	public void setChildren(List<PackageItem> children) {
		this.children = children;
	}
}
