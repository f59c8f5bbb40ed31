/*
 * Handles a choice in the sort dialog by passing the chosen item's index straight to sortFiles as
 * the sort order, then redraws the list.
 */
package org.dallatra.fileindex;

import android.content.DialogInterface;

final class OptionClickListener
  implements DialogInterface.OnClickListener
{
  final SDManager manager;

  OptionClickListener(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.manager.sortFiles(paramInt);
    this.manager.adapter.notifyDataSetChanged();
  }
}
