/*
 * Keeps a bookmark row's icon, name and path views, so BookmarkAdapter can bind a recycled row
 * again without searching its view tree.
 */
package org.dallatra.fileindex;

import android.widget.ImageView;
import android.widget.TextView;

final class BookmarkViewHolder {
	public ImageView iconView;
	public TextView nameView;
	public TextView pathView;

	public BookmarkViewHolder(ImageView iconView, TextView nameView, TextView pathView) {
		this.iconView = iconView;
		this.nameView = nameView;
		this.pathView = pathView;
	}
}
