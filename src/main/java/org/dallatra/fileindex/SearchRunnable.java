/*
 * Fetches the matches for the query from the search index, one page at a time, into the owner's
 * results list, searching only currentDir when searchCurrentFolder is set.
 */
package org.dallatra.fileindex;

import org.dallatra.commons.util.StringUtil;

final class SearchRunnable
  implements Runnable
{
  final QueryTextListener owner;
  private final String query;

  SearchRunnable(QueryTextListener paramQueryTextListener, String paramString)
  {
    this.owner = paramQueryTextListener;
    this.query = paramString;
  }

  public final void run()
  {
    this.owner.manager.searching = true;
    this.owner.manager.clearBackPending();
    if (StringUtil.isEmpty(this.query))
      return;
    // results are fetched in pages of 100
    int i = 100 + this.owner.manager.searchIndex.countFiles(this.query, this.owner.manager.searchCurrentFolder ? this.owner.manager.currentDir : null);
    // The bound is the count plus 100, so a count of 250 gives offsets 0, 100, 200 and 300, and a
    // count of 0 still fetches one page at offset 0.
    for (int j = 0; j < i; j += 100)
    {
      if (this.owner.manager.searchCurrentFolder)
        this.owner.results.addAll(this.owner.manager.searchIndex.searchFiles(this.query, this.owner.manager.currentDir, String.valueOf(j), this.owner.manager.caseSensitive));
      else
        this.owner.results.addAll(this.owner.manager.searchIndex.searchFiles(this.query, String.valueOf(j), this.owner.manager.caseSensitive));
      // A set backPending ends the loop after the current page and keeps the pages already
      // fetched.
      if (this.owner.manager.backPending)
        break;
    }
  }
}
