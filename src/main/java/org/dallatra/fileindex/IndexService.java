/*
 * A service that sets a static running flag and hands three tasks to TaskRunner on each start
 * command. On destroy it stops every non-null watcher in its map, empties the map and clears the
 * flag. It offers no binding.
 */
package org.dallatra.fileindex;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.dallatra.commons.async.TaskRunner;

public class IndexService
extends Service
{
	public static boolean running = false;
	private final FileFilter fileFilter = new IndexFileFilter(this);
	HashMap watchers = new HashMap();
	/**
	 * Adds file, then walks depth first through the children the filter accepts; a null listing,
	 * as for a plain file, ends that branch.
	 */
	final void collectFiltered(File file, ArrayList list)
	{
		list.add(file);
		File[] children = file.listFiles(fileFilter);
		if(children != null)
			for(File f : children)
				collectFiltered(f, list);
	}
	/**
	 * The same walk without a filter: directories recurse, and plain files are added directly.
	 */
	final void collectAll(File file, ArrayList list)
	{
		list.add(file);
		File[] children = file.listFiles();
		if(children != null)
			for(File f : children)
			{
				if(f.isDirectory())
					collectAll(f, list);
				else
					list.add(f);
			}
	}
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	@Override
	public void onCreate()
	{
		super.onCreate();
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		for(DirectoryWatcher watcher : (Collection<DirectoryWatcher>)watchers.values())
			if(watcher != null)
				watcher.stopWatching();
		watchers.clear();
		running = false;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		IndexService.running = true;
		TaskRunner.run(new StorageWatchStarter(this), new IndexServiceIdleTask(this), new IndexServiceNoopTask(this));
		return super.onStartCommand(intent, flags, startId);
	}
}
