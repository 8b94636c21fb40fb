package com.mibeza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the app's game.db, seeding it from the bundled asset of the same name when no database
 * file exists yet.
 */
public class DBHelper {
	private static final String TAG = "DBHelper.java";

	private static String DATABASE_PATH = null;
	private static String DATABASE_FILENAME = "game.db";
	private static String VERSION = "v1.0";

	Context context;
	public SQLiteDatabase db;
	private String databaseFilename = null;

	/**
	 * DATABASE_PATH is static and rebuilt from the context's databases folder here, so it always
	 * follows the last context passed to a constructor.
	 */
	public DBHelper(Context mcontext) {
		DATABASE_PATH = mcontext.getDatabasePath(DATABASE_FILENAME).getParent();
		this.open(mcontext);
		// an outdated database file is deleted and copied again from the assets
		if (!this.getVersion().equals(VERSION)) {
			// Closing first is what makes open() reopen, since it returns early while db is still
			// open; with the file deleted, that reopen copies the asset again. db is null when the
			// copy or the open failed, and then the file, perhaps a partial copy, goes too.
			if (this.db != null) {
				this.db.close();
			}
			File file = new File(databaseFilename);
			file.delete();
			this.open(mcontext);
		}
	}

	/**
	 * Returns the version of the sysconfig row with the highest _id. It returns "-1" when the
	 * query throws (for example when there is no sysconfig table) or finds no rows, and "-1" never
	 * equals VERSION, so the file is copied again.
	 */
	public String getVersion() {
		String[] cols = new String[] { "_id", "version" };
		Cursor mCursor = null;
		int total = 0;
		try {
			mCursor = this.db.query("sysconfig", cols, null, null, null, null,
					"_id desc");
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		}
		if (mCursor != null) {
			total = mCursor.getCount();
		} else {
			total = -1;
		}
		if (total > 0) {
			for (int i = 0; i < total; i++) {
				// Only the first row is read, because the loop returns on its first pass.
				mCursor.moveToNext();
				String version = mCursor.getString(1);
				mCursor.close();
				return version;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}
		return "-1";
	}

	private void createTable() {
		try {
			String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS rank "
					+ "   (ID INTEGER PRIMARY KEY autoincrement, " + " NAME TEXT, "
					+ " SEX TEXT," + " AGES INTEGER" + ")";
			this.db.execSQL(TABLE_CREATE);
			Log.v(TAG, "Create Table TestUser ok");
		} catch (Exception e) {
			Log.v(TAG, "Create Table TestUser fail");
		} finally {
			Log.v(TAG, "Create Table TestUser ");
		}

	}

	public boolean save(float score) {
		List<Map<String, String>> myLocallist = new ArrayList<Map<String,String>>();
		String[] cols = new String[] { "_id", "score" };
		Cursor mCursor = null;
		int total = 0;
		// Reopens the database if close() was called since construction.
		this.open(this.context);
		mCursor = this.db.query("rank", cols, null, null, null, null, null);
		if (mCursor != null) {
			total = mCursor.getCount();
		} else {
			total = -1;
		}
		if (total > 0) {
			for (int i = 0; i < total && i < 20; i++) {
				mCursor.moveToNext();
				String id=mCursor.getString(0);
				String sco=mCursor.getString(1);
				HashMap<String, String> hashMap=new HashMap<String, String>();
				hashMap.put("id", id);
				hashMap.put("score", sco);
				myLocallist.add(hashMap);
			}
		}
		mCursor.close();
		// The value list has null for the first column and the score second, so it fits only a
		// two-column rank table; a score of 12.5 gives "insert into rank values(null, 12.5)".
		String SQL = "insert into rank values(null, " + score + ")";
		try {
			this.db.execSQL(SQL);
			Log.v(TAG, "insert  Table Rank 1 record ok");
		} catch (Exception e) {
			Log.v(TAG, "insert  Table Rank 1 record fail");
			// Only a failed insert returns false; a failed query throws to the caller.
			return false;
		} finally {
			Log.v(TAG, "insert  Table TestUser ");
		}
		return true;
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor loadAll() {
		return this.db.query("city", new String[] { "_id", "nameZH",
				"pyname" }, null, null, null, null, null);
	}

	/**
	 * Does nothing while the current connection is open, so a different context passed here is
	 * then ignored.
	 */
	public void open(Context context) {
		if (this.db == null || !this.db.isOpen()) {
			this.context = context;
			this.db = openDatabase();
			Log.v(TAG, "create  or Open DataBase");
		}
	}

	private SQLiteDatabase openDatabase() {
		try {
			this.databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
			File dir = new File(DATABASE_PATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The asset is copied only when no file exists, so an existing file is replaced only
			// through the version check in the constructor.
			if (!(new File(databaseFilename)).exists()) {
				try (InputStream is = this.context.getAssets().open(DATABASE_FILENAME); // 欲导入的数据库
						FileOutputStream fos = new FileOutputStream(this.databaseFilename)) {
					byte[] buffer = new byte[8192];
					int count = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}
			// The bare name resolves against the context's database directory, which is the
			// directory DATABASE_PATH names, so the copied file is the one opened.
			return this.context.openOrCreateDatabase(DATABASE_FILENAME, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
            e.printStackTrace();
		}
		// Any failure, including a missing asset, yields null, and later calls on db then fail.
		return null;
	}

	public void close() {
		db.close();
	}
}
