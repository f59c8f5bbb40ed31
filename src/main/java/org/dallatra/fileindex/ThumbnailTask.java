/*
 * AsyncTask that loads the thumbnail for one file row. onPreExecute shows the generic file icon,
 * and doInBackground calls getThumbnail. onPostExecute sets the bitmap only if the ImageView still
 * carries the item id captured at construction.
 */
package org.dallatra.fileindex;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public final class ThumbnailTask extends AsyncTask
{
  private Bitmap bitmap;
  final FileListAdapter adapter;
  private ImageView imageView;
  private FileEntry item;
  private long viewTag;

  public ThumbnailTask(FileListAdapter paramFileListAdapter, ImageView paramImageView, FileEntry paramFileEntry)
  {
    this.adapter = paramFileListAdapter;
    this.imageView = paramImageView;
    this.item = paramFileEntry;
    // The view's tag must already hold a Long item id, which FileListAdapter sets before it
    // creates this task.
    this.viewTag = ((Long)this.imageView.getTag()).longValue();
  }

  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    this.bitmap = this.item.getThumbnail(this.adapter.getContext());
    return Boolean.valueOf(true);
  }

  protected final void onPostExecute(Object paramObject)
  {
    // skip if the view has been reused for another item meanwhile
    if (((Long)this.imageView.getTag()).longValue() != this.viewTag)
      return;
    this.imageView.setImageBitmap(this.bitmap);
  }

  protected final void onPreExecute()
  {
    this.imageView.setImageResource(R.drawable.ic_file);
  }
}
