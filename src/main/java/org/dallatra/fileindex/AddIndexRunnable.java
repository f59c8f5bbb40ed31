/*
 * Refreshes the search index for one FileEntry when run. For a directory it calls
 * deleteByDirectory on its path and then re-collects the tree into the index through
 * SDManager.collectFiles; for a file it deletes that path's row and inserts the file again.
 */
package org.dallatra.fileindex;

import android.util.Log;

import java.util.ArrayList;

final class AddIndexRunnable
  implements Runnable
{
  private final FileEntry item;
  final SDManager manager;

  AddIndexRunnable(SDManager paramSDManager, FileEntry paramFileEntry)
  {
    this.manager = paramSDManager;
    this.item = paramFileEntry;
  }

  public final void run()
  {
    if (this.item.getFile().isDirectory())
    {
      Log.d("SD Manager", "Remove Dir : " + this.item.path);
      this.manager.searchIndex.deleteByDirectory(this.item.path);
      SDManager.collectFiles(this.item.getFile(), new ArrayList(), this.manager.searchIndex);
      return;
    }
    this.manager.searchIndex.deleteByPath(this.item.path);
    this.manager.searchIndex.insertFile(this.item.getFile());
  }
}
