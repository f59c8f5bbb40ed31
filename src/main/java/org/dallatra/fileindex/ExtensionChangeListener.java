/*
 * Starts changing the extension of every selected path to the text typed in the dialog. It turns
 * on an indeterminate progress bar and a status title, then hands the work to TaskRunner. Success
 * and error tasks reset the bar and reload the folder afterwards.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

import org.dallatra.commons.async.TaskRunner;

final class ExtensionChangeListener implements DialogInterface.OnClickListener {
	final SDManager manager;
	private final EditText input;

	ExtensionChangeListener(final SDManager manager, final EditText input) {
		this.manager = manager;
		this.input = input;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int whichButton) {
		manager.setProgressBarIndeterminate(true);
		manager.setTitle(R.string.info_been_change_extension);

		// The text is read once here, so later edits in the field do not reach the running task.
		final String newExt = input.getText().toString();
		final ArrayList files = this.manager.getSelectedPaths();
		TaskRunner.run(new ExtensionRenameTask(this, files, newExt),
				new ExtensionSuccessTask(this), new ExtensionErrorTask(this, newExt));
	}
}
