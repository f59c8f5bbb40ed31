/*
 * An activity that shows a message layout whose title, body text and left icon come from the
 * launching intent's title, text and icon-resource extras, with the app icon as the default icon.
 */
package org.dallatra.fileindex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class InfoDialog
extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(android.view.Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.message_dialog);
		TextView text = (TextView)findViewById(R.id.about);
		getWindow().setFeatureDrawableResource(android.view.Window.FEATURE_LEFT_ICON, getIntent().getIntExtra("android.intent.extra.shortcut.ICON_RESOURCE", R.drawable.icon));
		setTitle(getIntent().getStringExtra("android.intent.extra.TITLE"));
		text.setText(getIntent().getStringExtra("android.intent.extra.TEXT"));
	}
}
