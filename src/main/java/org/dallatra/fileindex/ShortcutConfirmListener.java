/*
 * Handles confirmation of the shortcut-name dialog by building a home-screen shortcut whose intent
 * starts FileOperation. In modes 1 and 2 that intent is the pending clipboard intent, aimed at the
 * current directory; in mode 3 it deletes the long-pressed entry. The shortcut becomes the
 * activity result when the activity was launched to create one, and is otherwise broadcast to the
 * launcher; either way the clipboard and the selection are cleared. An empty name closes the
 * dialog and builds nothing.
 */
package org.dallatra.fileindex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.dallatra.commons.util.StringUtil;

final class ShortcutConfirmListener
  implements DialogInterface.OnClickListener
{
  private final EditText input;
  private final int mode;
  final SDManager manager;

  ShortcutConfirmListener(SDManager manager, EditText input, int mode)
  {
    this.manager = manager;
    this.input = input;
    this.mode = mode;
  }

  public final void onClick(DialogInterface dialog, int which)
  {
    if (StringUtil.isEmpty(this.input.getText().toString()))
    {
      dialog.dismiss();
      return;
    }
    Intent shortcut = new Intent();
    // modes 1 and 2 wrap the pending clipboard operation, mode 3 deletes the long-clicked item
    switch (this.mode)
    {
    case 1:
    case 2:
      {
        FileEntry source = new FileEntry();
        // The icon comes from the first selected path, so selectedPaths must not be empty here.
        source.path = (String)this.manager.selectedPaths.get(0);
        // The SHORTCUT extra makes FileOperation show a toast when it is done instead of
        // delivering a result.
        this.manager.clipboardIntent.putExtra("org.dallatra.sd.extra.SHORTCUT", true);
        // The target is fixed to the directory shown now, however much later the shortcut is used.
        this.manager.clipboardIntent.putExtra("org.dallatra.sd.extra.TO", this.manager.currentDir);
        this.manager.clipboardIntent.setClass(this.manager, FileOperation.class);
        this.manager.clipboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.manager.clipboardIntent.addCategory("android.intent.category.DEFAULT");
        shortcut.putExtra("android.intent.extra.shortcut.ICON", source.getThumbnail(this.manager));
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", this.manager.clipboardIntent);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", this.input.getText().toString());
        break;
      }
    case 3:
      {
        Intent delete = new Intent("org.dallatra.sd.DELETE");
        // selectedPosition was set by the last long press on the list.
        FileEntry entry = (FileEntry)this.manager.files.get(this.manager.selectedPosition);
        delete.setClass(this.manager, FileOperation.class);
        delete.putExtra("org.dallatra.sd.extra.MULTI", false);
        delete.putExtra("org.dallatra.sd.extra.SHORTCUT", true);
        delete.putExtra("org.dallatra.sd.extra.FROM", entry.path);
        shortcut.putExtra("android.intent.extra.shortcut.ICON", entry.getThumbnail(this.manager));
        shortcut.putExtra("android.intent.extra.shortcut.INTENT", delete);
        shortcut.putExtra("android.intent.extra.shortcut.NAME", this.input.getText().toString());
        break;
      }
    default:
      break;
    }
    if (this.manager.isShortcutIntent())
    {
      this.manager.setResult(Activity.RESULT_OK, shortcut);
      this.manager.finish();
    }
    else
    {
      shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
      this.manager.sendBroadcast(shortcut);
    }
    this.manager.clearClipboard();
    this.manager.selectedPaths.clear();
    dialog.dismiss();
  }
}
