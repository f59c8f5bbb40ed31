/*
 * Orders FileEntry objects by name, ascending and case-sensitive, so "Zebra" sorts before "apple".
 */
package org.dallatra.fileindex;

import java.util.Comparator;

final class FileComparatorByName implements Comparator {
	final SDManager manager;

	FileComparatorByName(final SDManager manager) {
	  this.manager = manager;
  }
	
	@Override
  public final int compare(final Object o1, final Object o2) {
	 return ((FileEntry)o1).getName().compareTo(((FileEntry)o2).getName()); 
	}
}
