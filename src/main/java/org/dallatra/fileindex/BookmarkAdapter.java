/*
 * Adapts a list of Bookmark objects to list rows. A new row is inflated from bookmark_item once,
 * and its three tagged child views are kept in a BookmarkViewHolder stored as the row's tag. A
 * recycled row only has the folder icon, name and path bound again. Automatic change notification
 * is turned off, so callers must call notifyDataSetChanged after changing the list.
 */
package org.dallatra.fileindex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public final class BookmarkAdapter extends ArrayAdapter {
	private final LayoutInflater inflater;
	private int layoutId;

	public BookmarkAdapter(final Context context, final List objects) {
		super(context, R.layout.bookmark_item, objects);
		this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
		this.layoutId = R.layout.bookmark_item;
		setNotifyOnChange(false);
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		final View view;
		final BookmarkViewHolder holder;

		final Bookmark bookmark = (Bookmark)getItem(position);

		if (convertView == null) {
			// The child views are found by tag rather than id, so the layout's icon, name and path
			// views must carry exactly these tags.
			view = inflater.inflate(layoutId, null);
			holder = new BookmarkViewHolder((ImageView)view.findViewWithTag("icon"),
					(TextView)view.findViewWithTag("name"),
					(TextView)view.findViewWithTag("path"));
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (BookmarkViewHolder)view.getTag();
		}

		holder.iconView.setImageDrawable(FileEntry.getFolderIcon(getContext()));
		holder.nameView.setText(bookmark.name);
		holder.pathView.setText(bookmark.path);

		return view;
	}
}
