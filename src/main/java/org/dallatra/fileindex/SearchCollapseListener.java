/*
 * When the search action view collapses, it hides the search's empty and progress views and
 * replaces the results in files with a fresh listing of currentDir. Returning true from both
 * callbacks lets the view expand and collapse.
 */
package org.dallatra.fileindex;

import android.view.MenuItem;
import android.view.View;

final class SearchCollapseListener
  implements MenuItem.OnActionExpandListener
{
  final SDManager manager;

  SearchCollapseListener(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final boolean onMenuItemActionCollapse(MenuItem paramMenuItem)
  {
    this.manager.emptyView.setVisibility(View.GONE);
    this.manager.searchProgress.setVisibility(View.GONE);
    this.manager.files.clear();
    this.manager.files.addAll(this.manager.listDirectory(this.manager.currentDir));
    this.manager.adapter.notifyDataSetChanged();
    return true;
  }

  public final boolean onMenuItemActionExpand(MenuItem paramMenuItem)
  {
    return true;
  }
}
