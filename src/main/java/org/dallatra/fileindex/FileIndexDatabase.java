/*
 * SQLite index of file names in which each row holds a name, its parent directory and its absolute
 * path. The database file sits in external files storage or in the internal database folder,
 * depending on a boolean shared preference. Writers open the writable database, do their work in a
 * transaction and end it in finally, so an exception rolls the change back and is logged rather
 * than thrown. searchFiles returns pages of up to 100 rows and deletes rows whose files are gone
 * as it reads them. countFiles counts matches without that check.
 */
package org.dallatra.fileindex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;

import org.dallatra.commons.database.BaseDatabaseHelper;
import org.dallatra.commons.util.StringUtil;

public final class FileIndexDatabase extends BaseDatabaseHelper
{   
    /**
     * IF NOT EXISTS lets both onCreate and onUpgrade run these same statements without failing on
     * an index that already exists.
     */
    private static final String[] INDEX_STATEMENTS = new String[]{
        "create index IF NOT EXISTS dir_path_index on file_index (dir_path,name);",
        "create index IF NOT EXISTS name_index on file_index (name);"
    };
    
    /**
     * The file is chosen once, here: when the move_index_key boolean (default false) is set,
     * file_index.db under getExternalFilesDir(null), otherwise the internal database path. A later
     * change to the preference does not affect an instance already built.
     */
    public FileIndexDatabase(Context context) {
    	super(context, PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.move_index_key), false) ?
    			new File(context.getExternalFilesDir(null), "file_index.db").getAbsolutePath() : context.getDatabasePath("file_index.db").getAbsolutePath());
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so inserting a path twice gives two rows; callers
        // delete by path or directory before inserting.
        db.execSQL("create table file_index (name text, dir_path text, file_path text)");
        for (String statement : INDEX_STATEMENTS)
        {
            db.execSQL(statement);
        }
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    	// Only the step from version 1 to 2 adds the indexes; any other pair of versions leaves
    	// the schema as it is.
    	if((oldVersion == 1) && (newVersion == 2))
    	{
    		for (String statement : INDEX_STATEMENTS)
    		{
    			db.execSQL(statement);
    		}
    	}
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. O'Neil
     * becomes O''Neil; a null input throws NullPointerException.
     */
    public static final String escapeSql(String input)
    {
        return input.replaceAll("'", "''");
    }
    
    /**
     * Removes rows whose file_path equals the given string exactly, bound as a parameter; rows for
     * a directory's contents are left to deleteByDirectory.
     */
    public final void deleteByPath(String path)
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            // If delete throws, setTransactionSuccessful is skipped and endTransaction in finally
            // rolls the transaction back.
            db.beginTransaction();
            db.delete("file_index", "file_path = ?", new String[]{path});
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
            // db stays null when getWritableDatabase itself throws, and then no transaction exists
            // to end.
            if(db != null)
            {
                db.endTransaction();
            }
        }        
    }
    
    /**
     * Deletes the rows of the directory's contents but not the row for the directory itself, whose
     * dir_path is its parent; DirectoryWatcher calls deleteByPath for that row.
     */
    public final void deleteByDirectory(String path)
    {
        SQLiteDatabase db = null;
        try
        {
            db = getWritableDatabase();
            db.beginTransaction();
            // Rows in the folder itself or in any folder below it; "/a/b" leaves "/a/bc" and "/a/B".
            int count = db.delete("file_index", "dir_path = ?1 or substr(dir_path, 1, length(?2)) = ?2", new String[]{path, path + File.separator});
            Log.d("Index", "Delete Index => " + count);
            db.setTransactionSuccessful();
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
            if(db != null)
            {
                db.endTransaction();
            }
        }        
    }
    
    /**
     * Creates a new entry in the file index database. */
    public final void insertFile(File file)
    {
        SQLiteDatabase wdb = null;
        SQLiteStatement ps = null;
        try
        {
            wdb = getWritableDatabase();
            ps = wdb.compileStatement("insert into file_index values (?, ?, ?)");
            wdb.beginTransaction();

            ps.bindString(1, file.getName());
            // getParent returns null for a path without a parent part, and bindString rejects
            // null, so such a file ends in the catch and nothing is written.
            ps.bindString(2, file.getParent());
            ps.bindString(3, file.getAbsolutePath());
            ps.executeInsert();
            wdb.setTransactionSuccessful();
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
            if(wdb != null)
            {
                wdb.endTransaction();
            }
            if(ps != null)
            {
                ps.close();
            }
        }
    }
    
    /**
     * Creates an entry in the file index database for each file in the list. */
    public final void insertFiles(ArrayList list)
    {
    	SQLiteDatabase wdb = null;
        SQLiteStatement ps = null;
        try
        {
            wdb = getWritableDatabase();
            ps = wdb.compileStatement("insert into file_index values (?, ?, ?)");
            // Every row goes into one transaction: a failure on any file rolls back all the
            // inserts made before it, and an empty list commits nothing.
            wdb.beginTransaction();
            
            // The list is raw, so an element that is not a File makes the cast throw and rolls the
            // batch back.
            Iterator fit = list.iterator();
            File file = null;
            while(fit.hasNext())
            {
            	file = (File)fit.next();
		        ps.bindString(1, file.getName());
		        ps.bindString(2, file.getParent());
		        ps.bindString(3, file.getAbsolutePath());
		        ps.executeInsert();
            }
            wdb.setTransactionSuccessful();
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
            if(wdb != null)
            {
                wdb.endTransaction();
            }
            if(ps != null)
            {
                ps.close();
            }
        }
    }
    
    /**
     * Returns true when the table has at least one row; on an empty table or any database error it
     * returns false.
     */
    public final boolean hasIndex()
    {
        SQLiteDatabase rdb = null;
        boolean result = false;
        Cursor cursor= null;
        try
        {
            rdb = this.getReadableDatabase();
            cursor = rdb.query("file_index", new String[]{"name", "dir_path", "file_path"}, null, null, null, null, null);
            // moveToFirst succeeds only when a row exists, so result becomes true exactly in that
            // case.
            if(cursor.moveToFirst())
            {
                if(cursor.getCount() > 0)
                {
                    result = true;
                }
            }
            else
            {
                // close the cursor.
                cursor.close();
            }
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Empties the table in one transaction and keeps the table and its indexes; if the delete
     * fails, the rows stay.
     */
    public final void clearIndex()
    {
        SQLiteDatabase wdb = null;
        try
        {
            wdb = this.getWritableDatabase();
            wdb.beginTransaction();
            wdb.delete("file_index", null, null);
            wdb.setTransactionSuccessful();
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
            if(wdb != null)
            {
                wdb.endTransaction();
            }
        }
    }
    
    /**
     * Copies the whole file through channels, then deletes the source. The destination is created
     * or truncated first. If the copy throws, the streams are closed and the source is kept.
     */
    public static void moveFile(String source, String destination) throws IOException
    {
    	File src = new File(source);
        File dst = new File(destination);
        
        // try-with-resources closes the output stream first and then the input stream, both before
        // the source is deleted.
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst))
        {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();

            // One transferTo call may move fewer bytes than asked, so it runs until all are moved.
            long done = 0;
            // size() is read again on each pass: for a 10-byte file whose first transfer moves 6
            // bytes, the second call asks for 4 bytes starting at position 6.
            while (done < inChannel.size())
            {
                done += inChannel.transferTo(done, inChannel.size() - done, outChannel);
            }
        }

        // This line is reached only after the copy completes; the boolean returned by delete is
        // not checked.
        src.delete();
    }
    
    /**
     * Delegates to the four-argument search with a null path.
     */
    public final ArrayList searchFiles(String name, String offset, boolean caseSensitive)
    {
    	return this.searchFiles(name, null, offset, caseSensitive);
    }
        
    /**
     * Returns all files and directories with a filename that matches the given name.
     * 
     * @param name    The filename to search for.
     * @param path    The path to use for the search.
     * @param offset  The number of items which are skipped, useful for splitting the result into multiple parts when the user scrolls.
     * @param caseSensitive Whether the name is matched with glob instead of like.
     * 
     * @return The entries.
     */
    public final ArrayList searchFiles(String name, String path, String offset, boolean caseSensitive)
    {
        Cursor cursor = null;
        SQLiteDatabase rdb = null;
        try
        {
        	rdb = this.getReadableDatabase();
            // An empty path searches the whole table; otherwise only rows whose dir_path equals
            // the path exactly, so subfolders are not searched. offset is concatenated into the
            // clause as is, so it must be numeric: "rowid limit 100 offset 200" returns rows 201
            // to 300 in rowid order.
            if(StringUtil.isEmpty(path))
            {
            	if(caseSensitive)
            	{
            		// glob is case-sensitive and uses * wildcards: the name "Doc" matches Docs.txt
            		// but not docs.txt. Only quotes are escaped, so *, ? and [ in name still act
            		// as pattern characters.
            		cursor = rdb.query("file_index", new String[]{"name", "dir_path", "file_path"}, "name glob '*" + escapeSql(name) + "*'", null, null, null, "rowid limit 100 offset " + offset);
            	}
            	else
            	{
                	// SQLite's like ignores ASCII case; % and _ in name still act as wildcards.
                	cursor = rdb.query("file_index", new String[]{"name", "dir_path", "file_path"}, "name like '%" + escapeSql(name) + "%'", null, null, null, "rowid limit 100 offset " + offset);
            	}
            }
            else
            { 
            	if(caseSensitive)
            	{
                	cursor = rdb.query("file_index", new String[]{"name", "dir_path", "file_path"}, "dir_path = '" + escapeSql(path) + "' and name glob '*" + escapeSql(name) + "*'", null, null, null, "rowid limit 100 offset " + offset);
            	}
            	else
            	{
            		cursor = rdb.query("file_index", new String[]{"name", "dir_path", "file_path"}, "dir_path = '" + escapeSql(path) + "' and name like '%" + escapeSql(name) + "%'", null, null, null, "rowid limit 100 offset " + offset);
            	}
            }
            
            if(cursor.moveToFirst())
            {
                ArrayList result = new ArrayList(cursor.getCount());
                FileEntry entry = null;
                
                do
                {
                    entry = new FileEntry();
                    entry.path = cursor.getString(cursor.getColumnIndex("file_path"));
                    
                    // Rows whose file no longer exists are deleted and skipped, so a page can hold
                    // fewer than 100 entries even when more matches follow.
                    if(!entry.getFile().exists())
                    {
                        deleteByPath(entry.path);
                        continue;
                    }
                    
                    result.add(entry);
                }
                while(cursor.moveToNext());
                return result;
            }
                        
            cursor.close();
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
        	if(cursor != null)
        	{
        		cursor.close();
        	}
        }
        // Errors and empty pages both lead here, so callers always get a list, never null.
        return new ArrayList();
    }
    
    /**
     * Returns the number of files matching the search pattern with the given name and path. */
    public final int countFiles(String name, String path)
    {
        int count = 0;
        Cursor cursor= null;
        SQLiteDatabase rdb = null;
        try
        {
        	rdb = this.getReadableDatabase();
            // Always uses case-insensitive like. With a path, 'path%' also counts rows in deeper
            // folders and in sibling folders that share the prefix (path /a/b counts /a/bc),
            // unlike searchFiles, which needs an exact dir_path match. Rows for missing files are
            // counted too.
            if(StringUtil.isEmpty(path))
            {
                cursor = rdb.query("file_index", new String[]{"rowid"}, "name like '%" + escapeSql(name) + "%'", null, null, null, null);
            }
            else
            {
                cursor = rdb.query("file_index", new String[]{"rowid"}, "dir_path like '" + escapeSql(path) + "%' and name like '%" + escapeSql(name) + "%'", null, null, null, null);
            }
            if(cursor.moveToFirst())
            {
                // count stays 0 when nothing matches or the query fails.
                count = cursor.getCount();
            }
            else
            {
                cursor.close();
            }
        }
        catch(Exception e)
        {
			e.printStackTrace();
			android.util.Log.e("SD Manager", "Database error occurred.");
        }
        finally
        {
        	if(cursor != null)
        	{
        		cursor.close();
        	}
        }
        return count;
    }
    
}
