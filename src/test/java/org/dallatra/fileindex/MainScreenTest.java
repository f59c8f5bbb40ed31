package org.dallatra.fileindex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import host.MediaStoreProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	File root;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		root = Environment.getExternalStorageDirectory();
		new File(root, "docs").mkdir();
		new File(root, "a.txt").createNewFile();
		SDManager.currentMode = SDManager.NORMAL;
	}

	@Test
	public void startListsHomeAndAsksForIndex() {
		SDManager manager = Robolectric.buildActivity(SDManager.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		assertEquals(root.getAbsolutePath(), manager.currentDir);
		assertEquals(2, manager.files.size());
		assertTrue(manager.currentView instanceof ListView);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
	}
}
