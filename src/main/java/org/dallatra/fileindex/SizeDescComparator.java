/*
 * Compares FileEntry objects by getSize() by reversing the ascending result; equal sizes still
 * compare as 0.
 */
package org.dallatra.fileindex;

import java.util.Comparator;

// orders entries by size, largest first
final class SizeDescComparator
  implements Comparator
{
  final SDManager manager;

  SizeDescComparator(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileEntry localFileEntry1 = (FileEntry)paramObject1;
    FileEntry localFileEntry2 = (FileEntry)paramObject2;
    // Sizes 10 and 4096 compare to -1, which becomes 1, so the 4096-byte entry sorts first.
    return 0 - Long.valueOf(localFileEntry1.getSize()).compareTo(Long.valueOf(localFileEntry2.getSize()));
  }
}
