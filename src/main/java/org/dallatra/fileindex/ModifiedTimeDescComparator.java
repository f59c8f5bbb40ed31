/*
 * Orders FileEntry objects by last-modified time, newest first.
 */
package org.dallatra.fileindex;

import java.util.Comparator;

final class ModifiedTimeDescComparator
  implements Comparator
{
  final SDManager manager;

  ModifiedTimeDescComparator(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileEntry localFileEntry1 = (FileEntry)paramObject1;
    FileEntry localFileEntry2 = (FileEntry)paramObject2;
    // Negating the ascending result reverses it: times 100 and 200 give -1, which becomes 1, so
    // the newer entry leads.
    return 0 - Long.valueOf(localFileEntry1.getFile().lastModified()).compareTo(Long.valueOf(localFileEntry2.getFile().lastModified()));
  }
}
