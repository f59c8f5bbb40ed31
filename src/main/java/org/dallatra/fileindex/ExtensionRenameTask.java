package org.dallatra.fileindex;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * Swaps each selected file's extension; directories are skipped, and a failed rename ends the task
 * with an error once the other files are done.
 */
final class ExtensionRenameTask implements Runnable {
	final ExtensionChangeListener owner;
	private final ArrayList files;
	private final String newExtension;

	ExtensionRenameTask(final ExtensionChangeListener owner, final ArrayList files, final String newExt) {
		this.owner = owner;
		this.files = files;
		this.newExtension = newExt;
	}

	@Override
	public final void run() {
		boolean renamed = true;
		for (final String path : (ArrayList<String>)this.files) {
			final File f = new File(path);
			if (!f.isDirectory()) {
				// An empty extension still leaves a trailing dot, e.g. "a.txt" becomes "a.".
				renamed &= f.renameTo(new File(f.getParent() + File.separator + FilenameUtils.getBaseName(path) + "." + this.newExtension));
			}
		}
		if (!renamed) {
			throw new IllegalStateException("Could not rename every file");
		}
	}
}
