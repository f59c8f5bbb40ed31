package org.dallatra.fileindex;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part: Robolectric's showDialog calls only onCreateDialog(int), while a device calls
 * onCreateDialog(int, Bundle), which SDManager overrides. This runs the framework's own showDialog.
 */
@Implements(Activity.class)
public class DialogActivityShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityDirect.class, activity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityDirect {
		@org.robolectric.util.reflector.Direct
		boolean showDialog(int id, Bundle args);
	}
}
