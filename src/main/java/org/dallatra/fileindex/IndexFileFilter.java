package org.dallatra.fileindex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the folders, so that the service watches every folder below the one it starts at.
 */
final class IndexFileFilter implements FileFilter {
	final IndexService service;

	IndexFileFilter(final IndexService service) {
		this.service = service;
	}

	@Override
	public final boolean accept(final File file) {
		return file.isDirectory();
	}
}
