/*
 * Binds each FileEntry to a list row for SDManager, reusing row views through a view holder kept
 * in each view's tag. A directory gets its folder icon at once, while each file row starts a
 * ThumbnailTask that fills in the icon later if the row still shows the same item. The checkbox
 * follows SDManager.currentMode and each entry's selected flag, and paths in the manager's
 * selectedPaths are drawn dimmed. Automatic change notification is off, so the list redraws only
 * after an explicit notifyDataSetChanged.
 */
package org.dallatra.fileindex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.apache.commons.io.FileUtils;

public final class FileListAdapter extends ArrayAdapter
{
  private final LayoutInflater inflater;
  private SDManager manager;
  private int layoutRes;
  /**
   * Applied to the title, info and size text on every bind; -1 is the ARGB value 0xFFFFFFFF, which
   * is opaque white.
   */
  public int textColor = -1;

  public FileListAdapter(SDManager paramSDManager, int paramInt, List paramList)
  {
    super(paramSDManager, paramInt, paramList);
    this.inflater = ((LayoutInflater)paramSDManager.getSystemService("layout_inflater"));
    this.layoutRes = paramInt;
    this.manager = paramSDManager;
    // With this off, changes to the backing list do not reach the screen until
    // notifyDataSetChanged is called.
    setNotifyOnChange(false);
  }

  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    FileEntry localFileEntry = (FileEntry)getItem(paramInt);
    FileViewHolder localHolder;
    if (paramView == null)
    {
      paramView = this.inflater.inflate(this.layoutRes, null);
      // A new row's child views are looked up by tag once and cached in the holder; info and size
      // can be null when the layout has no view with that tag, which the checks below allow for.
      localHolder = new FileViewHolder((ImageView)paramView.findViewWithTag("check"), (ImageView)paramView.findViewWithTag("icon"), (TextView)paramView.findViewWithTag("title"), (TextView)paramView.findViewWithTag("info"), (TextView)paramView.findViewWithTag("size"));
      paramView.setTag(localHolder);
    }
    else
    {
      localHolder = (FileViewHolder)paramView.getTag();
    }
    // the item id on the icon lets a finished thumbnail task detect a recycled view
    localHolder.icon.setTag(Long.valueOf(getItemId(paramInt)));
    if (localFileEntry.getFile().isDirectory())
      localHolder.icon.setImageDrawable(FileEntry.getFolderIcon(getContext()));
    else
      new ThumbnailTask(this, localHolder.icon, localFileEntry).execute((Object[])null);
    localHolder.title.setText(localFileEntry.getName());
    localHolder.title.setTextColor(this.textColor);
    if (localHolder.info != null)
    {
      localHolder.info.setText(localFileEntry.getModifiedDate() + " | " + localFileEntry.getPermissions());
      localHolder.info.setTextColor(this.textColor);
    }
    if (localHolder.size != null)
    {
      // Files show a readable byte count, so 2048 bytes appears as "2 KB"; anything else shows its
      // child count.
      if (localFileEntry.getFile().isFile())
        localHolder.size.setText(FileUtils.byteCountToDisplaySize(localFileEntry.getSize()));
      else
        localHolder.size.setText(getContext().getString(R.string.info_items, new Object[] { Integer.valueOf(localFileEntry.getChildCount()) }));
      localHolder.size.setTextColor(this.textColor);
    }
    // Only NORMAL and MULTI set the checkbox, so in any other mode a recycled view keeps its earlier
    // state.
    if (SDManager.currentMode == SDManager.NORMAL)
    {
      localHolder.check.setVisibility(View.GONE);
    }
    else if (SDManager.currentMode == SDManager.MULTI)
    {
      localHolder.check.setVisibility(View.VISIBLE);
      if (localFileEntry.selected)
        localHolder.check.setImageResource(android.R.drawable.checkbox_on_background);
      else
        localHolder.check.setImageResource(android.R.drawable.checkbox_off_background);
    }
    // Alpha goes back to 255 on every other row, because a recycled view would otherwise keep the
    // dimmed value of 128.
    if ((!this.manager.selectedPaths.isEmpty()) && (this.manager.selectedPaths.contains(localFileEntry.path)))
      localHolder.icon.setAlpha(128);
    else
      localHolder.icon.setAlpha(255);
    return paramView;
  }
}
