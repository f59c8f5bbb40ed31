/*
 * Pushes the current FileOperation.progress value into that activity's progress dialog each time
 * it is run.
 */
package org.dallatra.fileindex;

final class FileOperationProgressTask implements Runnable {
	final FileOperation operation;

	FileOperationProgressTask(final FileOperation operation) {
		this.operation = operation;
	}

  @Override
  public final void run() {
    this.operation.progressDialog.setProgress(this.operation.progress);
  }
}
