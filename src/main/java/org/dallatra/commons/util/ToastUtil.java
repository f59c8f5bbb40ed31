/*
 * Static wrapper that shows a toast the caller has already built.
 */
package org.dallatra.commons.util;

import android.widget.Toast;

public final class ToastUtil {
	private ToastUtil() {
	}

	public static void show(Toast toast) {
		toast.show();
	}
}
