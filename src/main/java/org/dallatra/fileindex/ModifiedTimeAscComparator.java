/*
 * Orders FileEntry objects by last-modified time, oldest first.
 */
package org.dallatra.fileindex;

import java.util.Comparator;

final class ModifiedTimeAscComparator
  implements Comparator
{
  final SDManager manager;

  ModifiedTimeAscComparator(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileEntry localFileEntry1 = (FileEntry)paramObject1;
    FileEntry localFileEntry2 = (FileEntry)paramObject2;
    // File.lastModified returns 0 for a missing file, so such entries sort ahead of all others;
    // equal times compare as 0.
    return Long.valueOf(localFileEntry1.getFile().lastModified()).compareTo(Long.valueOf(localFileEntry2.getFile().lastModified()));
  }
}
