/*
 * Compares FileEntry objects by getSize() for an ascending sort; entries of equal size compare as
 * 0.
 */
package org.dallatra.fileindex;

import java.util.Comparator;

// orders entries by size, smallest first
final class SizeAscComparator
  implements Comparator
{
  final SDManager manager;

  SizeAscComparator(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileEntry localFileEntry1 = (FileEntry)paramObject1;
    FileEntry localFileEntry2 = (FileEntry)paramObject2;
    // Long.compareTo returns -1, 0 or 1 without subtracting, so sizes 10 and 4096 give -1.
    return Long.valueOf(localFileEntry1.getSize()).compareTo(Long.valueOf(localFileEntry2.getSize()));
  }
}
