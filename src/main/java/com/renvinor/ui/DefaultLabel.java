package com.renvinor.ui;

import com.renvinor.style.LabelStyle;

/**
 * Label with a title and an optional description, drawn in the given style.
 */
public class DefaultLabel extends Label {
	/**
	 * The fields are final, so a label never changes once built; make a new one to change it.
	 */
	public final String title;
	public final String description;
	public final LabelStyle labelStyle;

	/**
	 * @param description null for a label with a title only
	 */
	public DefaultLabel(String title, String description, LabelStyle labelStyle) {
		this.title = title;
		this.description = description;
		this.labelStyle = labelStyle;
	}
}
