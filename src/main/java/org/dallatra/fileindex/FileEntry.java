/*
 * Describes one file or folder by its path and fills in details lazily. Each getter computes its
 * value from the File on first call and keeps it in a field, where an empty string or -1 means not
 * yet known. Thumbnails come from the shared folder icon, from MediaStore micro thumbnails for
 * images and videos, or from a per-extension PNG, with ic_file as the fallback. Bitmaps sit behind
 * SoftReferences, so the collector may drop them, and the getters then build them again.
 */
package org.dallatra.fileindex;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.dallatra.commons.util.StringUtil;

public final class FileEntry {
	public boolean selected = false;
	/**
	 * Every getter derives from path, so changing it after a getter has run leaves the earlier
	 * cached values in place.
	 */
	public String path;

	private File file = null;

	public SoftReference thumbnail;
	/**
	 * Set by getThumbnail or getContentUri from the MediaStore row id; it stays empty until a
	 * lookup finds a row.
	 */
	private String contentUri = "";

	/**
	 * For these strings empty means not computed, so a value that really is empty is computed
	 * again on each call.
	 */
	private String modifiedDate = "";
	private String permissions = "";
	private String mimeType = "";
	private String name = "";
	/**
	 * Holds -1 until computed. A directory stores -1 again, so getSize rechecks isDirectory on
	 * each call.
	 */
	private long size = -1;
	private int childCount = -1;

	/**
	 * Shared by all entries, this maps an extension to an icon File in the files directory, e.g.
	 * txt maps to txt.png. Extensions are not lowercased, so TXT looks for TXT.png.
	 */
	private static final Map thumbnailFileCache = new HashMap();
	private static File folderIconFile = null;
	public static SoftReference folderIcon = null;
	private static final BitmapFactory.Options thumbnailOptions = new BitmapFactory.Options();

	static {
		thumbnailOptions.inPurgeable = true;

		// サムネイルの画質を下げる
		thumbnailOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	/**
	 * A custom .org.dallatra.sd.Folder.png in the app files directory takes precedence over the
	 * ic_folder resource. The icon is built once and shared until its SoftReference is cleared.
	 */
	public static final BitmapDrawable getFolderIcon(final Context context) {
		if (FileEntry.folderIcon == null || FileEntry.folderIcon.get() == null) {
			if (FileEntry.folderIconFile == null) {
				FileEntry.folderIconFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + ".org.dallatra.sd.Folder.png");
			}
			if (FileEntry.folderIconFile.exists()) {
				FileEntry.folderIcon = new SoftReference(new BitmapDrawable(context.getResources(),
						BitmapFactory.decodeFile(FileEntry.folderIconFile.getAbsolutePath(), FileEntry.thumbnailOptions)));
			} else {
				FileEntry.folderIcon =
						new SoftReference(context.getResources().getDrawable(R.drawable.ic_folder));
			}
		}

		return (BitmapDrawable)FileEntry.folderIcon.get();
	}

	public final File getFile() {
		if (this.file == null) {
			this.file = new File(this.path);
		}
		return this.file;
	}

	/**
	 * The count is taken once. File.list returns null for a regular file or an unreadable folder,
	 * and that case is stored as 0.
	 */
	public final int getChildCount() {
		if (this.childCount == -1) {
			final String[] fileList = getFile().list();
			if (fileList == null) {
				this.childCount = 0;
			} else {
				this.childCount = fileList.length;
			}
		}
		return this.childCount;
	}

	/**
	 * Builds the bitmap only when none is held. Any branch that leaves thumbnail unset or empty
	 * ends in the ic_file fallback at the bottom.
	 */
	public final Bitmap getThumbnail(final Context context) {
		if (this.thumbnail == null || this.thumbnail.get() == null) {
			if (getFile().isDirectory()) {
				this.thumbnail = new SoftReference(getFolderIcon(context).getBitmap());
			} else {
				// Caches the media store id of this file
				final File resultCache =
						new File(context.getCacheDir().getAbsolutePath() + File.separator + this.path.hashCode() + ".cache");
				// Both media branches first read the id cached in the file named after
				// path.hashCode(), which holds the id as decimal text. MediaStore is queried only
				// when that file does not exist.
				if (getMimeType().startsWith("image/")) {
					if (resultCache.exists()) {
						try {
							// A corrupt or unreadable cache file is only logged here, and the
							// ic_file fallback below supplies the bitmap.
							this.thumbnail = new SoftReference<Bitmap>(MediaStore.Images.Thumbnails.getThumbnail(
									context.getContentResolver(),
									Integer.valueOf(FileUtils.readFileToString(resultCache)).intValue(),
									MediaStore.Images.Thumbnails.MICRO_KIND,
									FileEntry.thumbnailOptions));
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					} else {
						// The path goes through FileIndexDatabase.escapeSql because it is placed
						// inside a single-quoted SQL literal in the DATA filter.
						Cursor mediaQuery = MediaStore.Images.Media.query(context.getContentResolver(),
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID },
								MediaStore.Images.ImageColumns.DATA + "='" + FileIndexDatabase.escapeSql(this.path) + "'",
								null);
						if (mediaQuery != null) {
							if (mediaQuery.moveToFirst()) {
								final int id = mediaQuery.getInt(mediaQuery.getColumnIndex(MediaStore.Images.ImageColumns._ID));
								this.contentUri =
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id;
								this.thumbnail = new SoftReference<Bitmap>(MediaStore.Images.Thumbnails.getThumbnail(
										context.getContentResolver(),
										id,
										MediaStore.Images.Thumbnails.MICRO_KIND,
										FileEntry.thumbnailOptions));
								try {
									FileUtils.writeStringToFile(resultCache, String.valueOf(id));
								} catch (final IOException e) {
									e.printStackTrace();
								}
							}
							mediaQuery.close();
						}
					}
				} else if (getMimeType().startsWith("video/")) {
					if (resultCache.exists()) {
						try {
							this.thumbnail = new SoftReference<Bitmap>(MediaStore.Video.Thumbnails.getThumbnail(
									context.getContentResolver(),
									Integer.valueOf(FileUtils.readFileToString(resultCache)).intValue(),
									MediaStore.Video.Thumbnails.MICRO_KIND,
									FileEntry.thumbnailOptions));
						} catch (final NumberFormatException e) {
							e.printStackTrace();
						} catch (final IOException e) {
							e.printStackTrace();
						}
					} else {
						final Cursor mediaQuery =
								context.getContentResolver()
										.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												new String[] { MediaStore.Video.Media._ID },
												MediaStore.Video.Media.DATA + "='" + FileIndexDatabase.escapeSql(this.path) + "'",
												null,
												null);
						if (mediaQuery.moveToFirst()) {
							final int id = mediaQuery.getInt(mediaQuery.getColumnIndex(MediaStore.Video.Media._ID));
							this.contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id;
							this.thumbnail = new SoftReference<Bitmap>(MediaStore.Video.Thumbnails.getThumbnail(
									context.getContentResolver(),
									id,
									MediaStore.Video.Thumbnails.MICRO_KIND,
									FileEntry.thumbnailOptions));
							try {
								FileUtils.writeStringToFile(resultCache, String.valueOf(id));
							} catch (final IOException e) {
								e.printStackTrace();
							}
						}
						mediaQuery.close();
					}
				} else {
					// A file with no extension maps to ".png".
					final String extension = FilenameUtils.getExtension(this.path);
					File iconFile;
					// Only the File is cached, not the bitmap, so exists() and decoding still run
					// on every rebuild.
					if (!FileEntry.thumbnailFileCache.containsKey(extension)) {
						iconFile =
								new File(context.getFilesDir().getAbsolutePath() + File.separator + extension + ".png");
						FileEntry.thumbnailFileCache.put(extension, iconFile);
					} else {
						iconFile = (File)FileEntry.thumbnailFileCache.get(extension);
					}
					if (iconFile.exists()) {
						this.thumbnail = new SoftReference(BitmapFactory.decodeFile(iconFile.getAbsolutePath(),
								FileEntry.thumbnailOptions));
					} else {
						this.thumbnail =
								new SoftReference(((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_file)).getBitmap());
					}
				}
			}

			if (this.thumbnail == null || this.thumbnail.get() == null) {
				this.thumbnail =
						new SoftReference(((BitmapDrawable)context.getResources().getDrawable(R.drawable.ic_file)).getBitmap());
			}
		}

		return (Bitmap)this.thumbnail.get();
	}

	/**
	 * Formatted once with the deprecated Date.toLocaleString in the default locale. A missing file
	 * has lastModified 0 and so shows the epoch.
	 */
	public final String getModifiedDate() {
		if (StringUtil.isEmpty(this.modifiedDate)) {
			this.modifiedDate = new Date(getFile().lastModified()).toLocaleString();
		}
		return this.modifiedDate;
	}

	/**
	 * Queries MediaStore by path only while nothing is stored. Other types and unmatched paths
	 * return the empty string and are queried again on the next call. Quotes are doubled, so
	 * it's.jpg becomes it''s.jpg in the SQL literal.
	 */
	public final String getContentUri(final Context context) {
		if (StringUtil.isEmpty(this.contentUri)) {
			Cursor mediaQuery = null;
			if (getMimeType().startsWith("image/")) {
				mediaQuery = MediaStore.Images.Media
						.query(context.getContentResolver(),
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID },
								MediaStore.Images.ImageColumns.DATA + "='" + this.path.replaceAll("'", "''") + "'",
								null);
				if (mediaQuery.moveToFirst()) {
					final int id = mediaQuery.getInt(mediaQuery.getColumnIndex(MediaStore.Images.ImageColumns._ID));
					this.contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id;
				}
				if (mediaQuery != null) {
					mediaQuery.close();
				}
			} else if (getMimeType().startsWith("video/")) {
				// Images.Media.query forwards to the content resolver, so the video URI decides
				// the table; _ID is the same column name in both.
				mediaQuery =
						MediaStore.Images.Media.query(context.getContentResolver(),
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								new String[] { MediaStore.Images.ImageColumns._ID },
								MediaStore.Video.Media.DATA + "='" + this.path.replaceAll("'", "''") + "'",
								null);
				if (mediaQuery != null) {
					if (mediaQuery.moveToFirst()) {
						final int id = mediaQuery.getInt(mediaQuery.getColumnIndex(MediaStore.Video.Media._ID));
						this.contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString() + "/" + id;
					}
					mediaQuery.close();
				}
			}
		}

		return this.contentUri;
	}

	/**
	 * Looks up the lowercased extension, e.g. photo.JPG gives image/jpeg; while the stored value
	 * is empty, the lookup runs again.
	 */
	public final String getMimeType() {
		if (StringUtil.isEmpty(this.mimeType)) {
			this.mimeType = StringUtil.nullToEmpty(MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(this.path).toLowerCase()));
		}
		return this.mimeType;
	}

	public final String getName() {
		if (StringUtil.isEmpty(this.name)) {
			this.name = getFile().getName();
		}
		return this.name;
	}

	/**
	 * Gives an ls-style summary of the directory, read and write flags for this process, e.g. a
	 * readable but not writable file gives -r-.
	 */
	public final String getPermissions() {
		if (StringUtil.isEmpty(this.permissions)) {
			this.permissions =
					(getFile().isDirectory() ? "d" : "-")
							+ (getFile().canRead() ? "r" : "-")
							+ (getFile().canWrite() ? "w" : "-");
		}
		return this.permissions;
	}

	/**
	 * Directories are not summed and report -1.
	 */
	public final long getSize() {
		if (this.size == -1) {
			this.size = getFile().isDirectory() ? -1 : FileUtils.sizeOf(getFile());
		}
		return this.size;
	}
}
