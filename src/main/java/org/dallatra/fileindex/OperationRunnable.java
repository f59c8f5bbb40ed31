package org.dallatra.fileindex;

import java.io.IOException;

/**
 * Dispatches the requested file operation by intent action. Copy and cut share the same transfer
 * routine.
 */
final class OperationRunnable
  implements Runnable
{
  final FileOperation operation;

  OperationRunnable(FileOperation paramFileOperation)
  {
    this.operation = paramFileOperation;
  }

  public final void run()
  {
    try
    {
      if ("org.dallatra.sd.COPY".equals(this.operation.getIntent().getAction()))
        FileOperation.copyFiles(this.operation);
      else if ("org.dallatra.sd.CUT".equals(this.operation.getIntent().getAction()))
        FileOperation.copyFiles(this.operation);
      else if ("org.dallatra.sd.DELETE".equals(this.operation.getIntent().getAction()))
        FileOperation.deleteFiles(this.operation);
      else if ("org.dallatra.sd.ZIP".equals(this.operation.getIntent().getAction()))
        FileOperation.zipFiles(this.operation);
      else if ("org.dallatra.sd.UNZIP".equals(this.operation.getIntent().getAction()))
        FileOperation.unzipFile(this.operation);
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
      // Only an IOException is caught; its message joins the error list, so the result given
      // after the media scan reports the failure. Other exceptions propagate.
      this.operation.errorPaths.add(String.valueOf(localIOException.getMessage()));
    }
  }
}
