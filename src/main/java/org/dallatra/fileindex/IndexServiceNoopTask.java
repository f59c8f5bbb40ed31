/*
 * Runnable whose run does nothing; it only keeps the IndexService passed in.
 */
package org.dallatra.fileindex;

final class IndexServiceNoopTask implements Runnable {

	IndexServiceNoopTask(IndexService service) {
		this.service = service;
	}

	@Override
	public final void run() {
	}

	final IndexService service;
}
