/*
 * Static string helpers that treat a null string the same as one of zero length.
 */
package org.dallatra.commons.util;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}

	public static String nullToEmpty(String text) {
		return text == null ? "" : text;
	}
}
