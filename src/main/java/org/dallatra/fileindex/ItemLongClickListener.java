/*
 * Records the long-pressed row in selectedPosition, which the delete-shortcut builder reads later;
 * returning false leaves the long click unconsumed, so other long-click handling still runs.
 */
package org.dallatra.fileindex;

import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener
  implements AdapterView.OnItemLongClickListener
{
  final SDManager manager;

  ItemLongClickListener(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final boolean onItemLongClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    this.manager.selectedPosition = paramInt;
    return false;
  }
}
