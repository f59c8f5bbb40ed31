/*
 * Orders FileEntry objects so that directories come before files; two directories, or two files,
 * compare as equal.
 */
package org.dallatra.fileindex;

import java.util.Comparator;

final class DirsFirstComparator
  implements Comparator
{
  final SDManager manager;

  DirsFirstComparator(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileEntry localFileEntry1 = (FileEntry)paramObject1;
    FileEntry localFileEntry2 = (FileEntry)paramObject2;
    // Boolean order puts false before true, so negating it puts directories first: a directory
    // against a file gives 1, which becomes -1.
    return 0 - Boolean.valueOf(localFileEntry1.getFile().isDirectory()).compareTo(Boolean.valueOf(localFileEntry2.getFile().isDirectory()));
  }
}
