/*
 * Dialog button handler that closes the dialog whichever button was pressed, and does nothing
 * else.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class DismissListener
  implements DialogInterface.OnClickListener
{
  final SDManager manager;

  DismissListener(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
