package org.dallatra.fileindex;

import java.util.Comparator;

/**
 * Sorts names in descending order, ignoring case.
 */
final class NameDescIgnoreCaseComparator implements Comparator {
	
	final SDManager manager;

	NameDescIgnoreCaseComparator(final SDManager manager) {
	  this.manager = manager;
  }
	
	@Override
	public final int compare(final Object o1, final Object o2) {
	 final FileEntry file1 = (FileEntry)o1;
	 final FileEntry file2 = (FileEntry)o2;

		// Descending order by name
		return 0 - file1.getName().compareToIgnoreCase(file2.getName());
	}
}
