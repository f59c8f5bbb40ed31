package org.dallatra.commons;

public final class Styleables {
	/** Item 0 is the bar's maximum. */
	public static final int[] SEEK_BAR_DIALOG_PREFERENCE = { android.R.attr.max };

	private Styleables() {
	}
}
