/*
 * Applies a finished search: copies the collected results into the manager's files list, sorts
 * them unless searchSortOrder is -1, refreshes the adapter and hides progress.
 */
package org.dallatra.fileindex;

import android.view.View;
import android.widget.Toast;

import org.dallatra.commons.util.ToastUtil;

final class SearchFinishedRunnable
  implements Runnable
{
  final QueryTextListener owner;

  SearchFinishedRunnable(QueryTextListener paramQueryTextListener)
  {
    this.owner = paramQueryTextListener;
  }

  public final void run()
  {
    this.owner.manager.files.addAll(this.owner.results);
    if (this.owner.manager.searchSortOrder != -1)
      this.owner.manager.sortFiles(this.owner.manager.searchSortOrder);
    this.owner.manager.adapter.notifyDataSetChanged();
    this.owner.manager.setProgressBarIndeterminate(false);
    this.owner.manager.setProgressBarVisibility(false);
    // If backPending is still set, SearchRunnable stopped paging early, so the user is told that
    // the search was canceled.
    if (this.owner.manager.backPending)
      ToastUtil.show(Toast.makeText(this.owner.manager, R.string.info_search_canceled, Toast.LENGTH_SHORT));
    // The flag is cleared only after the check, so the next search starts without it.
    this.owner.manager.clearBackPending();
    this.owner.manager.searching = false;
    this.owner.manager.searchProgress.setVisibility(View.GONE);
    if (this.owner.manager.files.isEmpty())
      this.owner.manager.emptyView.setVisibility(View.VISIBLE);
  }
}
