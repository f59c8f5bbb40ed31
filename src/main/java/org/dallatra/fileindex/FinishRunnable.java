package org.dallatra.fileindex;

/**
 * Reports failure to the caller, closes the progress dialog and finishes.
 */
final class FinishRunnable
  implements Runnable
{
  final FileOperation operation;

  FinishRunnable(FileOperation paramFileOperation)
  {
    this.operation = paramFileOperation;
  }

  public final void run()
  {
    FileOperation.deliverResult(this.operation, true);
    this.operation.progressDialog.dismiss();
    this.operation.finish();
  }
}
