/*
 * Final step after a file operation. It asks the media scanner to scan each copied path. Then it
 * either shows a toast naming the operation, when the request came from a shortcut, or delivers a
 * result through FileOperation.deliverResult. It ends by closing the progress dialog and finishing
 * the activity.
 */
package org.dallatra.fileindex;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.util.Iterator;

import org.dallatra.commons.util.ToastUtil;

final class MediaScanRunnable
  implements Runnable
{
  final FileOperation operation;

  MediaScanRunnable(FileOperation paramFileOperation)
  {
    this.operation = paramFileOperation;
  }

  public final void run()
  {
    if (!this.operation.copiedPaths.isEmpty())
    {
      Iterator localIterator = this.operation.copiedPaths.iterator();
      while (localIterator.hasNext())
      {
        Uri localUri = Uri.fromFile(new File((String)localIterator.next()));
        // Each copied file gets its own MEDIA_SCANNER_SCAN_FILE broadcast carrying a file URI, so
        // the media store can pick up the new copy.
        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        localIntent.setData(localUri);
        this.operation.sendBroadcast(localIntent);
      }
    }
    // A shortcut launch gets only a toast; an action outside the five listed gets neither a toast
    // nor a result.
    if (this.operation.getIntent().hasExtra("org.dallatra.sd.extra.SHORTCUT"))
    {
      if ("org.dallatra.sd.COPY".equals(this.operation.getIntent().getAction()))
        ToastUtil.show(Toast.makeText(this.operation, R.string.message_files_copied, Toast.LENGTH_SHORT));
      else if ("org.dallatra.sd.CUT".equals(this.operation.getIntent().getAction()))
        ToastUtil.show(Toast.makeText(this.operation, R.string.message_moved_file, Toast.LENGTH_SHORT));
      else if ("org.dallatra.sd.DELETE".equals(this.operation.getIntent().getAction()))
        ToastUtil.show(Toast.makeText(this.operation, R.string.message_deleted_files, Toast.LENGTH_SHORT));
      else if ("org.dallatra.sd.ZIP".equals(this.operation.getIntent().getAction()))
        ToastUtil.show(Toast.makeText(this.operation, R.string.message_create_zip_files, Toast.LENGTH_SHORT));
      else if ("org.dallatra.sd.UNZIP".equals(this.operation.getIntent().getAction()))
        ToastUtil.show(Toast.makeText(this.operation, R.string.message_unzip_files, Toast.LENGTH_SHORT));
    }
    else
    {
      // Passes false here, where FinishRunnable passes true on failure.
      FileOperation.deliverResult(this.operation, false);
    }
    this.operation.progressDialog.dismiss();
    this.operation.finish();
  }
}
