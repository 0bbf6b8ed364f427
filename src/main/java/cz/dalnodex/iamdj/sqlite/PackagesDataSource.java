/*
 * Stores and reads music package rows in the packages table through SQLiteHelper and maps them to
 * MusicPackage objects. open() must be called before any insert or query, since the database field
 * is null until then. close() closes the helper. Rows are read by column position, so
 * cursorToPackage depends on the order of allColumns.
 */
package cz.dalnodex.iamdj.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cz.dalnodex.iamdj.classes.MusicPackage;

import java.util.ArrayList;
import java.util.List;

public class PackagesDataSource {

	// Database fields
	private SQLiteDatabase database;
	private SQLiteHelper dbHelper;
	/**
	 * Query results list columns in this order, and the index numbers in cursorToPackage rely on
	 * it. Index 0 (_id) is fetched but not mapped.
	 */
	private String[] allColumns = { SQLiteHelper.COLUMN_ID,
			SQLiteHelper.COLUMN_PACKAGE_TEXT, SQLiteHelper.COLUMN_PACKAGE_ID,
			SQLiteHelper.COLUMN_PACKAGE_PATH,
			SQLiteHelper.COLUMN_PACKAGE_DOWNLOADED,
			SQLiteHelper.COLUMN_PACKAGE_DESC,
			SQLiteHelper.COLUMN_PACKAGE_PRICE_USD,
			SQLiteHelper.COLUMN_PACKAGE_SC, SQLiteHelper.COLUMN_PACKAGE_IMAGE,
			SQLiteHelper.COLUMN_PACKAGE_IN_APP_ID,
			SQLiteHelper.COLUMN_PACKAGE_GENRE,
			SQLiteHelper.COLUMN_PACKAGE_POSITION };

	public PackagesDataSource(Context context) {
		dbHelper = new SQLiteHelper(context);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * SQLiteDatabase.insert returns -1 on failure, so false here covers cases such as a null name,
	 * id, path, desc, soundCloud or image, which the table declares not null.
	 */
	public boolean cratePackage(String name, String id,
			String path, int downloaded, String desc, Double price_usd,
			String soundCloud, String image, String inAppID, String genre, int position) {

		ContentValues values = new ContentValues();
		values.put(SQLiteHelper.COLUMN_PACKAGE_TEXT, name);
		values.put(SQLiteHelper.COLUMN_PACKAGE_ID, id);
		values.put(SQLiteHelper.COLUMN_PACKAGE_PATH, path);
		values.put(SQLiteHelper.COLUMN_PACKAGE_DOWNLOADED, downloaded);
		values.put(SQLiteHelper.COLUMN_PACKAGE_DESC, desc);
		values.put(SQLiteHelper.COLUMN_PACKAGE_PRICE_USD, price_usd);
		values.put(SQLiteHelper.COLUMN_PACKAGE_SC, soundCloud);
		values.put(SQLiteHelper.COLUMN_PACKAGE_IMAGE, image);
		values.put(SQLiteHelper.COLUMN_PACKAGE_IN_APP_ID, inAppID);
		values.put(SQLiteHelper.COLUMN_PACKAGE_GENRE, genre);
		values.put(SQLiteHelper.COLUMN_PACKAGE_POSITION, position);

		long insertId = database.insert(SQLiteHelper.TABLE_PACKAGES, null,
				values);
		return insertId != -1;
	}

	/**
	 * The whole table is read and filtered in memory, keeping only rows with downloaded > 0. A
	 * path containing "/SAMPLES/" counts as a package. For example, with packs=true, a downloaded
	 * row at ".../SAMPLES/x" is kept and one at ".../LOOPS/y" is dropped; packs=false does the
	 * reverse.
	 */
	public List<MusicPackage> getAllDownloadedPackages(boolean packs) {
		List<MusicPackage> packages = new ArrayList<>();

		Cursor cursor = database.query(SQLiteHelper.TABLE_PACKAGES, allColumns,
				null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MusicPackage p = cursorToPackage(cursor);
			if (p.getDownloaded() > 0) {
				boolean isPackage = p.getPackagePath().contains("/SAMPLES/");
				if (packs && isPackage) {
					packages.add(p);
				} else if (!packs && !isPackage) {
					packages.add(p);
				}
			}
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return packages;
	}

    public MusicPackage getPackageByID(String id) {
        MusicPackage pack = null;
        // A null id matches no row
        if (id == null)
            return null;

        // Only the first row with a matching package_id is used, and null is returned when none
        // matches.
        Cursor cursor = database.query(SQLiteHelper.TABLE_PACKAGES, allColumns,
                SQLiteHelper.COLUMN_PACKAGE_ID + " = ?", new String[]{id}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            pack = cursorToPackage(cursor);
        }
        // Make sure to close the cursor
        cursor.close();
        return pack;
    }


	private MusicPackage cursorToPackage(Cursor cursor) {
		MusicPackage pack = new MusicPackage();
		// Indexes follow allColumns: 1 is the name, 2 the package id, and 3 to 11 the remaining
		// fields in declared order.
		pack.setId(cursor.getString(2));
		pack.setName(cursor.getString(1));
		pack.setPackagePath(cursor.getString(3));
		pack.setDownloaded(cursor.getInt(4));
		pack.setDesc(cursor.getString(5));
		pack.setPriceUsd(cursor.getDouble(6));
		pack.setSoundcloud(cursor.getString(7));
		pack.setImage(cursor.getString(8));
		pack.setInAppID(cursor.getString(9));
		pack.setGenre(cursor.getString(10));
		pack.setPosition(cursor.getInt(11));
		return pack;
	}

}
