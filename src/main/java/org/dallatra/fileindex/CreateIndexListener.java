package org.dallatra.fileindex;

import android.content.DialogInterface;

/**
 * Starts building the index of the whole storage.
 */
final class CreateIndexListener implements DialogInterface.OnClickListener {
	final SDManager manager;

	CreateIndexListener(final SDManager manager) {
		this.manager = manager;
	}

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
  	this.manager.createIndexes();
  }
}
