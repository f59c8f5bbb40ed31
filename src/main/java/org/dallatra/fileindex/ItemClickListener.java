/*
 * Handles a tap on a list row by looking up the entry at the same position in the manager's files
 * list. In MULTI mode the tap only toggles the entry's selection. Otherwise a file is opened, or
 * returned to the caller for a pick request, and a directory is entered. An entry that is neither
 * a file nor a directory, such as one deleted after listing, is ignored.
 */
package org.dallatra.fileindex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.dallatra.commons.util.ToastUtil;

final class ItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SDManager manager;

  ItemClickListener(SDManager manager)
  {
    this.manager = manager;
  }

  public final void onItemClick(AdapterView parent, View view, int position, long id)
  {
    FileEntry entry = (FileEntry)this.manager.files.get(position);
    // In MULTI mode a tap toggles the selection, and the menu is re-prepared to match it.
    if (SDManager.currentMode == SDManager.MULTI)
    {
      entry.selected = !entry.selected;
      this.manager.onPrepareOptionsMenu(this.manager.optionsMenu);
      this.manager.adapter.notifyDataSetChanged();
    }
    else if (entry.getFile().isFile())
    {
      if (this.manager.isPickIntent())
      {
        // For a pick request, the view intent becomes the activity result and the screen closes.
        this.manager.setResult(Activity.RESULT_OK, this.manager.buildViewIntent(entry));
        this.manager.finish();
      }
      else
      {
        try
        {
          this.manager.startActivity(this.manager.buildViewIntent(entry));
        }
        catch (ActivityNotFoundException e)
        {
          e.printStackTrace();
          ToastUtil.show(Toast.makeText(this.manager, R.string.error_execute, Toast.LENGTH_SHORT));
        }
      }
    }
    else if (entry.getFile().isDirectory())
    {
      // The scroll offset is stored under the directory being left, before currentDir is
      // overwritten.
      this.manager.scrollPositions.put(this.manager.currentDir, this.manager.currentView.getFirstVisiblePosition());
      this.manager.currentDir = entry.path;
      this.manager.loadDirectory(this.manager.currentDir);
      // Entering a directory always returns to NORMAL mode.
      this.manager.setMode(SDManager.NORMAL);
    }
  }
}
