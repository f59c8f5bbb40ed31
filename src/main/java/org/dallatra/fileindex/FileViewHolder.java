package org.dallatra.fileindex;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a file row's views; info and size are null in layouts that leave them out.
 */
final class FileViewHolder {
	public ImageView check;
	public ImageView icon;
	public TextView title;
	public TextView info;
	public TextView size;

	public FileViewHolder(ImageView check, ImageView icon, TextView title, TextView info, TextView size) {
		this.check = check;
		this.icon = icon;
		this.title = title;
		this.info = info;
		this.size = size;
	}
}
