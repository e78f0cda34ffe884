package com.renvinor.datasources.raster;

import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * An MBTiles SQLite file: tables tiles, metadata, and for UTF-grids grids and grid_data.
 */
public class MBTilesDatabase {
	private final SQLiteDatabase db;

	/**
	 * Opens the file. A file that is not an SQLite database with a tiles table throws
	 * SQLiteException; the file is left as it is.
	 */
	public MBTilesDatabase(String path, boolean writable) {
		// NO_LOCALIZED_COLLATORS stops Android adding its android_metadata table, so a file made
		// elsewhere is not modified and opens read-only.
		db = SQLiteDatabase.openDatabase(path, null, (writable ? SQLiteDatabase.OPEN_READWRITE
				: SQLiteDatabase.OPEN_READONLY) | SQLiteDatabase.NO_LOCALIZED_COLLATORS, new DatabaseErrorHandler() {
			// Left empty: Android's default handler would delete the file on corruption.
			@Override
			public void onCorruption(SQLiteDatabase dbObj) {
			}
		});
		try {
			// Querying tiles now makes a file without that table fail here; the database is closed
			// before rethrowing so it does not stay open.
			getZoomRange();
		} catch (RuntimeException e) {
			db.close();
			throw e;
		}
	}

	/**
	 * @return a cursor over the names of the tables and views, in column 0
	 */
	public Cursor getTables() {
		return db.rawQuery("SELECT name FROM sqlite_master WHERE type IN ('table', 'view')", null);
	}

	/**
	 * @return the metadata table as name to value
	 */
	public HashMap<String, String> getMetadata() {
		HashMap<String, String> metadata = new HashMap<String, String>();
		Cursor c = db.rawQuery("SELECT name, value FROM metadata", null);
		while (c.moveToNext()) {
			// A repeated name keeps the value of the last row read.
			metadata.put(c.getString(0), c.getString(1));
		}
		c.close();
		return metadata;
	}

	/**
	 * @return lowest and highest zoom_level of the tiles
	 */
	public int[] getZoomRange() {
		Cursor c = db.rawQuery("SELECT MIN(zoom_level), MAX(zoom_level) FROM tiles", null);
		c.moveToFirst();
		int[] range = { c.getInt(0), c.getInt(1) };
		c.close();
		return range;
	}

	/**
	 * @return the compressed UTF-grid of a tile (tile_row counted from the south), or null
	 */
	public byte[] getGrid(int zoom, int column, int row) {
		Cursor c = db.rawQuery("SELECT grid FROM grids WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
				new String[] { "" + zoom, "" + column, "" + row });
		// No matching row gives null.
		byte[] grid = c.moveToFirst() ? c.getBlob(0) : null;
		c.close();
		return grid;
	}

	/**
	 * @return the JSON data of a grid key of a tile, or null
	 */
	public String getGridData(int zoom, int column, int row, String key) {
		Cursor c = db.rawQuery("SELECT key_json FROM grid_data WHERE zoom_level = ? AND tile_column = ? AND tile_row = ? AND key_name = ?",
				new String[] { "" + zoom, "" + column, "" + row, key });
		String json = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return json;
	}
}
