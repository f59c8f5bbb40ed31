/*
 * Starts a search whenever the query text changes to something non-empty while no search is
 * running, after clearing the list and showing progress. A SearchRunnable fills the shared results
 * list. It is handed to TaskRunner together with SearchFinishedRunnable, which copies the results
 * into the list, and SearchCancelledRunnable, which resets the search state.
 */
package org.dallatra.fileindex;

import android.view.View;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import org.dallatra.commons.async.TaskRunner;
import org.dallatra.commons.util.StringUtil;

final class QueryTextListener
  implements SearchView.OnQueryTextListener
{
  final List results;
  final SDManager manager;

  QueryTextListener(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
    // The initial capacity matches the page size of 100 that SearchRunnable uses.
    this.results = new ArrayList(100);
  }

  public final boolean onQueryTextChange(String paramString)
  {
    if ((this.manager.searching) || (StringUtil.isEmpty(paramString)))
      return false;
    this.manager.emptyView.setVisibility(View.GONE);
    this.manager.setProgressBarIndeterminate(false);
    this.manager.setProgressBarVisibility(true);
    this.manager.searchProgress.setVisibility(View.VISIBLE);
    this.manager.files.clear();
    this.manager.adapter.notifyDataSetChanged();
    // Cleared so that a new search does not append to the previous search's hits.
    this.results.clear();
    TaskRunner.run(new SearchRunnable(this, paramString), new SearchFinishedRunnable(this), new SearchCancelledRunnable(this));
    return true;
  }

  public final boolean onQueryTextSubmit(String paramString)
  {
    return false;
  }
}
