/*
 * Stand-in for the app engine (a host program that no registry serves): the settings of the
 * widget (the app's web content) that the window shows.
 */
package com.uzmap.pkg.uzkit.data;

public class UZWidgetInfo {
	/** The widget's pages are loaded from the app's resources, not from its domain. */
	public boolean res = true;
	public boolean smartUpdate;
	private final String domain;

	public UZWidgetInfo(String domain) {
		this.domain = domain;
	}

	public String getDomain() {
		return domain;
	}
}
