package org.dallatra.fileindex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import org.dallatra.commons.util.ToastUtil;

/**
 * Handles taps on list items: toggles selection, opens a file, or enters a directory.
 */
final class ItemClickListener
  implements AdapterView.OnItemClickListener
{
  final SDManager manager;

  ItemClickListener(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong)
  {
    FileEntry localFileEntry = (FileEntry)this.manager.files.get(paramInt);
    // In MULTI mode a tap toggles the selection, and the menu is re-prepared to match it.
    if (SDManager.currentMode == SDManager.MULTI)
    {
      if (localFileEntry.selected)
        localFileEntry.selected = false;
      else
        localFileEntry.selected = true;
      this.manager.onPrepareOptionsMenu(this.manager.optionsMenu);
      this.manager.adapter.notifyDataSetChanged();
    }
    else if (localFileEntry.getFile().isFile())
    {
      // In pick mode the view intent is handed back to the caller instead of being started.
      if (this.manager.isPickIntent())
      {
        this.manager.setResult(Activity.RESULT_OK, this.manager.buildViewIntent(localFileEntry));
        this.manager.finish();
      }
      else
      {
        try
        {
          this.manager.startActivity(this.manager.buildViewIntent(localFileEntry));
        }
        catch (ActivityNotFoundException localActivityNotFoundException)
        {
          localActivityNotFoundException.printStackTrace();
          ToastUtil.show(Toast.makeText(this.manager, R.string.error_execute, Toast.LENGTH_SHORT));
        }
      }
    }
    else if (localFileEntry.getFile().isDirectory())
    {
      // Saves the scroll position of the directory being left so it can be restored on return.
      this.manager.scrollPositions.put(this.manager.currentDir, this.manager.currentView.getFirstVisiblePosition());
      this.manager.currentDir = localFileEntry.path;
      this.manager.loadDirectory(this.manager.currentDir);
      // Entering a directory always returns to NORMAL mode.
      this.manager.setMode(SDManager.NORMAL);
    }
  }
}
