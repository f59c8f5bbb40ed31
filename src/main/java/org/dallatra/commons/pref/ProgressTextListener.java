/*
 * A seek bar listener that writes the bar's current progress into a text view as a decimal number
 * on every change, whether the user or code made it, and ignores the start and stop of touches.
 */
package org.dallatra.commons.pref;

import android.widget.SeekBar;
import android.widget.TextView;

final class ProgressTextListener
implements SeekBar.OnSeekBarChangeListener
{
	final SeekBarDialogPreference preference;
	private final TextView textView;
	ProgressTextListener(SeekBarDialogPreference preference, TextView textView)
	{
		this.preference = preference;
		this.textView = textView;
	}
	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		textView.setText(Integer.toString(progress));
	}
	@Override
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
	}
	@Override
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
	}
}
