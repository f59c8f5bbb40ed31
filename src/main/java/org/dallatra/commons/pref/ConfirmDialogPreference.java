/*
 * A dialog preference that saves whether the user closed its dialog with the positive button, as a
 * boolean under the preference's key.
 */
package org.dallatra.commons.pref;

import android.preference.DialogPreference;
import android.view.View;

public class ConfirmDialogPreference
extends DialogPreference
{
	@Override
	protected View onCreateDialogView()
	{
		return super.onCreateDialogView();
	}
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		persistBoolean(positiveResult);
		super.onDialogClosed(positiveResult);
	}
	protected ConfirmDialogPreference()
	{
		super(null);
	}
}
