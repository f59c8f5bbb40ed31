/*
 * Runnable whose run is empty; it only stores the given IndexService.
 */
package org.dallatra.fileindex;

final class IndexServiceIdleTask implements Runnable {

	IndexServiceIdleTask(IndexService service) {
		this.service = service;
	}

	@Override
	public final void run() {
	}

	final IndexService service;
}
