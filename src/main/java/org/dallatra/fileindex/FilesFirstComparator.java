/*
 * Orders FileEntry objects so that files come before directories, and treats two entries of the
 * same kind as equal.
 */
package org.dallatra.fileindex;

import java.util.Comparator;

final class FilesFirstComparator
  implements Comparator
{
  final SDManager manager;

  FilesFirstComparator(SDManager paramSDManager)
  {
    this.manager = paramSDManager;
  }

  public final int compare(Object paramObject1, Object paramObject2)
  {
    FileEntry localFileEntry1 = (FileEntry)paramObject1;
    FileEntry localFileEntry2 = (FileEntry)paramObject2;
    // Boolean order puts false first, so a file compared with a directory gives -1 and the file
    // sorts ahead.
    return Boolean.valueOf(localFileEntry1.getFile().isDirectory()).compareTo(Boolean.valueOf(localFileEntry2.getFile().isDirectory()));
  }
}
