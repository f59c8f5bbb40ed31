/*
 * An activity that carries out one file operation chosen by its intent action (copy, cut, delete,
 * zip or unzip) while it shows a progress dialog, and then reports the result to its caller.
 * onCreate picks the window features, and onStart builds the dialog and hands the work to
 * TaskRunner. The static helpers read paths from intent extras, work on the given instance, and
 * record created paths in copiedPaths and failed ones in errorPaths. Progress is stored in a field
 * and applied by a runnable posted to a handler created with the activity. deliverResult turns
 * errorPaths and a failure flag into the result intent.
 */
package org.dallatra.fileindex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.dallatra.commons.async.TaskRunner;

public class FileOperation
extends Activity
{
	/**
	 * Holds the absolute path of each copy or move target that was created, after it was renamed
	 * to a free name.
	 */
	public ArrayList copiedPaths = new ArrayList();
	/**
	 * Holds each source that did not exist at transfer time and each zip source that was not a
	 * directory; any entry makes deliverResult report failure.
	 */
	public ArrayList errorPaths = new ArrayList();
	private Handler handler = new Handler();
	int progress = 0;
	ProgressDialog progressDialog = null;
	private final Runnable progressUpdater = new FileOperationProgressTask(this);
	/**
	 * Puts each path on its own line followed by a newline, so two paths give two lines with a
	 * trailing newline, and an empty list gives an empty string.
	 */
	final String joinErrors()
	{
		StringBuffer buffer = new StringBuffer();
		for(String path : (ArrayList<String>)errorPaths)
			buffer.append(path + "\n");
		return new String(buffer);
	}
	/**
	 * Appends the copy suffix until no file with that name and the original extension exists,
	 * then adds the original extension again. With a suffix of "_copy", "a.txt" becomes
	 * "a.txt_copy.txt" when "a.txt" is already taken.
	 */
	private final String uniqueName(String path)
	{
		StringBuffer buffer = new StringBuffer();
		String suffix = getString(R.string.copy_suffix);
		boolean matches = false;
		String extension = FilenameUtils.getExtension(path);
		// When there is no extension this stays empty, so the suffix is simply appended again and
		// again: if "a" and "a_copy" both exist, the result is "a_copy_copy".
		extension = extension.length() == 0 ? "" : "." + extension;
		buffer.append(path);
		// The first check is on the bare path, and only after a collision are candidates tested
		// with the extension added back.
		while(new File(new String(buffer) + (matches ? extension : "")).exists())
		{
			matches = true;
			buffer.append(suffix);
		}
		String name;
		if(matches)
		{
			name = new String(buffer) + extension;
		}
		else
			name = new String(buffer);
		return name;
	}
	/**
	 * Stores the value and posts the updater, so the dialog changes on the handler's thread and
	 * not on the caller's.
	 */
	private void updateProgress(int value)
	{
		progress = value;
		handler.post(progressUpdater);
	}
	/**
	 * Copies a file or directory into dir under a free name, logs it and records the target; for
	 * the cut action it then deletes the source.
	 */
	final void transfer(File from, File dir)
	throws IOException
	{
		// A missing source is recorded here, and because it is then neither a directory nor a
		// file, nothing is copied.
		if(!from.exists())
			errorPaths.add(from.getAbsolutePath());
		if(from.isDirectory())
		{
			File result = new File(dir.getAbsolutePath() + File.separator + from.getName());
			result = new File(uniqueName(result.getAbsolutePath()));
			FileUtils.copyDirectory(from, result);
			Log.d("FileOperation", "To ->" + from.getAbsolutePath() + ", From ->" + dir.getAbsolutePath());
			copiedPaths.add(result.getAbsolutePath());
			// The equality check stops a move onto itself from deleting the only copy, and the
			// delete is reached only when the copy call returned without throwing.
			if("org.dallatra.sd.CUT".equals(getIntent().getAction()) && !from.equals(result))
				FileUtils.deleteDirectory(from);
		}
		else
			if(from.isFile())
			{
				File result = new File(dir.getAbsolutePath() + File.separator + from.getName());
				result = new File(uniqueName(result.getAbsolutePath()));
				FileUtils.copyFile(from, result);
				Log.d("FileOperation", "To ->" + from.getAbsolutePath() + ", From ->" + dir.getAbsolutePath());
				copiedPaths.add(result.getAbsolutePath());
				if("org.dallatra.sd.CUT".equals(getIntent().getAction()) && !from.equals(result))
					from.delete();
			}
	}
	/**
	 * Success is true only when no path failed and failed is false; otherwise the joined error
	 * paths are added. Both branches set RESULT_OK, so only the success extra carries the outcome.
	 */
	static void deliverResult(FileOperation operation, boolean failed)
	{
		if(operation.errorPaths.isEmpty() && !failed)
		{
			Intent intent = new Intent();
			intent.putExtra("org.dallatra.sd.extra.SUCSESS", true);
			operation.setResult(RESULT_OK, intent);
		}
		else
		{
			Intent intent = new Intent();
			intent.putExtra("org.dallatra.sd.extra.SUCSESS", false);
			intent.putExtra("org.dallatra.sd.extra.ERRORS", operation.joinErrors());
			operation.setResult(RESULT_OK, intent);
		}
	}
	/**
	 * Cuts dir's absolute path off the front of file's and keeps the leading separator, so dir
	 * /sd/a and file /sd/a/b/c.txt give /b/c.txt.
	 */
	static String relativePath(File dir, File file)
	{
		return file.getAbsolutePath().substring(dir.getAbsolutePath().length());
	}
	/**
	 * True for copy, cut or delete of one path, meaning not zip or unzip and with the multi extra
	 * absent or false; it picks the indeterminate dialog in onStart and skips the title spinner in
	 * onCreate.
	 */
	private boolean isSingleTransfer()
	{
		return !"org.dallatra.sd.ZIP".equals(getIntent().getAction()) &&
				!"org.dallatra.sd.UNZIP".equals(getIntent().getAction()) &&
				(!getIntent().hasExtra("org.dallatra.sd.extra.MULTI") || !getIntent().getBooleanExtra("org.dallatra.sd.extra.MULTI", false));
	}
	/**
	 * With the multi flag set, it transfers each path in FROM into TO and reports progress after
	 * each one; otherwise it handles the single FROM path. An IOException from any transfer ends
	 * the loop and propagates.
	 */
	static void copyFiles(FileOperation operation)
	throws IOException
	{
		if(operation.getIntent().hasExtra("org.dallatra.sd.extra.MULTI") && operation.getIntent().getBooleanExtra("org.dallatra.sd.extra.MULTI", false))
		{
			String[] paths = operation.getIntent().getStringArrayExtra("org.dallatra.sd.extra.FROM");
			File dir = new File(operation.getIntent().getStringExtra("org.dallatra.sd.extra.TO"));
			// overall progress runs from 0 to 10000 across all entries
			float step = 10000.0F / paths.length;
			int index = 0;
			for(String path : paths)
			{
				operation.transfer(new File(path), dir);
				// Progress is index times step, so four paths report 0, 2500, 5000 and 7500.
				operation.updateProgress((int)(index * step));
				index++;
			}
			return;
		}
		operation.transfer(new File(operation.getIntent().getStringExtra("org.dallatra.sd.extra.FROM")),
				new File(operation.getIntent().getStringExtra("org.dallatra.sd.extra.TO")));
	}
	/**
	 * Deletes each listed path, or the single FROM path, and removes directories recursively;
	 * progress uses the same scheme as copyFiles.
	 */
	static void deleteFiles(FileOperation operation)
	throws IOException
	{
		if(operation.getIntent().hasExtra("org.dallatra.sd.extra.MULTI") && operation.getIntent().getBooleanExtra("org.dallatra.sd.extra.MULTI", false))
		{
			String[] paths = operation.getIntent().getStringArrayExtra("org.dallatra.sd.extra.FROM");
			float step = 10000.0F / paths.length;
			int index = 0;
			for(String path : paths)
			{
				File file = new File(path);
				if(file.isDirectory())
					FileUtils.deleteDirectory(file);
				else
					file.delete();
				operation.updateProgress((int)(index * step));
				Log.d("FileOperation", "Delete ->" + file.getAbsolutePath());
				index++;
			}
			return;
		}
		File file = new File(operation.getIntent().getStringExtra("org.dallatra.sd.extra.FROM"));
		if(file.isDirectory())
			FileUtils.deleteDirectory(file);
		else
			file.delete();
		Log.d("FileOperation", "Delete ->" + file.getAbsolutePath());
	}
	/**
	 * Writes the FROM directory into a new zip beside it, under a free name that ends in .zip; a
	 * FROM that is not a directory is recorded in errorPaths instead.
	 */
	static void zipFiles(FileOperation operation)
	throws IOException
	{
		File from = new File(operation.getIntent().getStringExtra("org.dallatra.sd.extra.FROM"));
		Log.d("FileOperation", "Zip ->" + from.getAbsolutePath());
		if(from.isDirectory())
		{
			String zipPath = operation.uniqueName(from.getAbsolutePath() + ".zip");
			try(ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipPath)))
			{
				Iterator iterator = FileUtils.iterateFilesAndDirs(from, TrueFileFilter.INSTANCE, TrueFileFilter.INSTANCE);
				while(iterator.hasNext())
				{
					File file = (File)iterator.next();
					if(file.isDirectory())
					{
						// A directory becomes an entry whose name ends in a slash, which is how
						// the zip format marks directories, and it holds no data.
						zip.putNextEntry(new ZipEntry(relativePath(from, file) + "/"));
						zip.closeEntry();
						Log.d("FileOperation", "Zip add to dir ->" + file.getAbsolutePath());
						continue;
					}
					try(FileInputStream input = new FileInputStream(file))
					{
						ZipEntry entry = new ZipEntry(relativePath(from, file));
						byte[] buffer = new byte[1024];
						// per-file progress runs from 0 to 10000
						double bytesPerStep = file.length() / 10000.0;
						// Progress goes back to 0 for each file, so the bar tracks the current
						// file and not the whole archive.
						operation.updateProgress(0);
						zip.putNextEntry(entry);
						int done = 0;
						int read;
						while((read = input.read(buffer)) != -1)
						{
							zip.write(buffer, 0, read);
							done = (int)(done + read / bytesPerStep);
							operation.updateProgress(done);
						}
						zip.closeEntry();
					}
					Log.d("FileOperation", "Zip add to file ->" + file.getAbsolutePath());
				}
			}
			return;
		}
		operation.errorPaths.add(from.getAbsolutePath());
	}
	/**
	 * Extracts the FROM archive into a directory beside it, named after the archive without its
	 * extension, and creates folders for directory entries and for the parents of files.
	 */
	static void unzipFile(FileOperation operation)
	throws IOException
	{
		File zipFile = new File(operation.getIntent().getStringExtra("org.dallatra.sd.extra.FROM"));
		try(ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile))))
		{
			File target = new File(zipFile.getParent() + File.separator + FilenameUtils.getBaseName(zipFile.getAbsolutePath()));
			target.mkdirs();
			ZipEntry entry;
			while((entry = zip.getNextEntry()) != null)
			{
				File file = new File(target.getAbsolutePath() + File.separator + entry.getName());
				// skip entries that would be written outside the target directory
				if(!file.getCanonicalPath().startsWith(target.getCanonicalPath() + File.separator))
					continue;
				if(entry.isDirectory())
				{
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				Log.d("FileOperation", "Unzip ->" + file.getAbsolutePath());
				double bytesPerStep = entry.getSize() / 10000.0;
				if(entry.getSize() == -1L)
				{
					// the stream does not know the size; read it from the archive's directory
					ZipFile archive = new ZipFile(zipFile);
					ZipEntry indexed = archive.getEntry(entry.getName());
					if(indexed != null)
						bytesPerStep = indexed.getSize() / 10000.0;
					archive.close();
				}
				// A file already at the target path is overwritten, because FileOutputStream
				// truncates it.
				try(BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(file)))
				{
					int done = 0;
					operation.updateProgress(0);
					byte[] buffer = new byte[1024];
					int read;
					while((read = zip.read(buffer)) != -1)
					{
						output.write(buffer, 0, read);
						done = (int)(done + read / bytesPerStep);
						operation.updateProgress(done);
					}
					output.flush();
				}
				zip.closeEntry();
			}
		}
	}
	/**
	 * Window features must be requested before setContentView, which is why they come first here.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(getIntent().hasExtra("org.dallatra.sd.extra.SHORTCUT"))
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		requestWindowFeature(android.view.Window.FEATURE_PROGRESS);
		if(!isSingleTransfer())
		{
			requestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
			setProgressBarIndeterminateVisibility(true);
		}
		setContentView(R.layout.blank);
	}
	/**
	 * Picks the dialog message from the action, leaving it empty for an unknown action, then shows
	 * an indeterminate dialog for single transfers or a horizontal bar for multi, zip and unzip.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		String message = "";
		if("org.dallatra.sd.COPY".equals(getIntent().getAction()))
			message = getString(R.string.info_copying_files);
		else
			if("org.dallatra.sd.CUT".equals(getIntent().getAction()))
				message = getString(R.string.info_moving_files);
			else
				if("org.dallatra.sd.DELETE".equals(getIntent().getAction()))
					message = getString(R.string.info_deleting_files);
				else
					if("org.dallatra.sd.ZIP".equals(getIntent().getAction()))
						message = getString(R.string.info_create_zip);
					else
						if("org.dallatra.sd.UNZIP".equals(getIntent().getAction()))
							message = getString(R.string.info_unzip);
		if(isSingleTransfer())
			progressDialog = ProgressDialog.show(this, "", message, true);
		else
		{
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(message);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setIndeterminate(false);
			progressDialog.show();
		}
		// The first task does the work, the second runs the media scan and the third reports a
		// failure; their threading is set by TaskRunner.
		TaskRunner.run(new OperationRunnable(this), new MediaScanRunnable(this), new FinishRunnable(this));
	}
}
