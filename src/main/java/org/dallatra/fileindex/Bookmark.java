/*
 * Plain holder for one bookmark: a key, a display name and a path.
 */
package org.dallatra.fileindex;

public final class Bookmark {
	public String key;
	public String name;
	public String path;
}
