/*
 * Resets the search state after a cancelled search: it hides progress and clears the pending back
 * flag and the searching flag. The collected results are not copied into files, so the empty view
 * shows if files is still empty.
 */
package org.dallatra.fileindex;

import android.view.View;

final class SearchCancelledRunnable
  implements Runnable
{
  final QueryTextListener owner;

  SearchCancelledRunnable(QueryTextListener paramQueryTextListener)
  {
    this.owner = paramQueryTextListener;
  }

  public final void run()
  {
    this.owner.manager.setProgressBarIndeterminate(false);
    this.owner.manager.setProgressBarVisibility(false);
    this.owner.manager.adapter.notifyDataSetChanged();
    this.owner.manager.clearBackPending();
    this.owner.manager.searching = false;
    this.owner.manager.searchProgress.setVisibility(View.GONE);
    if (this.owner.manager.files.isEmpty())
      this.owner.manager.emptyView.setVisibility(View.VISIBLE);
  }
}
