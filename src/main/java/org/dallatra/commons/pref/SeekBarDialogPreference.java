/*
 * A dialog preference whose dialog shows the preference message, a seek bar and a live number
 * under the bar, and stores the bar position as an int. The constructor reads the maximum from the
 * attributes. onCreateDialogView builds the bar from the persisted value and wires a
 * ProgressTextListener to the number. onDialogClosed reads that same bar back.
 */
package org.dallatra.commons.pref;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;

import org.dallatra.commons.Styleables;

public class SeekBarDialogPreference
extends DialogPreference
{
	/**
	 * A new bar is made for each dialog view, so this field refers to the bar of the dialog shown
	 * last.
	 */
	private SeekBar seekBar;
	private int maxValue;
	public SeekBarDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray attributes = getContext().obtainStyledAttributes(attrs, Styleables.SEEK_BAR_DIALOG_PREFERENCE);
		// Attribute 0, android:max, is the bar maximum, 100 when the attribute is absent.
		maxValue = attributes.getInt(0, 100);
		attributes.recycle();
	}
	@Override
	protected View onCreateDialogView()
	{
		LinearLayout layout = new LinearLayout(getContext());
		TextView message = new TextView(getContext());
		TextView value = new TextView(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		seekBar = new SeekBar(getContext());
		seekBar.setMax(maxValue);
		// The bar starts at the stored int, or at 0 when nothing is stored, and clamps it into
		// 0..maxValue.
		seekBar.setProgress(getPersistedInt(0));
		seekBar.setOnSeekBarChangeListener(new ProgressTextListener(this, value));
		message.setText(getDialogMessage());
		// The listener fires only on changes, so the first number is set here directly.
		value.setText(Integer.toString(seekBar.getProgress()));
		layout.addView(message);
		layout.addView(seekBar);
		layout.addView(value);
		return layout;
	}
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// Stores the bar position on OK only, and needs onCreateDialogView to have run first.
		if (positiveResult) {
			persistInt(seekBar.getProgress());
		}
		super.onDialogClosed(positiveResult);
	}
}
