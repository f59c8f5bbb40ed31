/*
 * A dialog preference that passes a positive close of its dialog on to an optional click listener,
 * giving it the dialog and the positive-button code.
 */
package org.dallatra.commons.pref;

import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.view.View;

public class MessageDialogPreference
extends DialogPreference
{
	private DialogInterface.OnClickListener clickListener;
	@Override
	protected View onCreateDialogView()
	{
		return super.onCreateDialogView();
	}
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// A negative close or a null listener skips the callback, and the base handling still
		// runs.
		if(positiveResult && clickListener != null)
			clickListener.onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
		super.onDialogClosed(positiveResult);
	}
	protected MessageDialogPreference()
	{
		super(null);
	}
}
