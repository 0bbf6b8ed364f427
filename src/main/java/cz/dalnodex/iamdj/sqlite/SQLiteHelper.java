/*
 * Defines the database file, schema version, and table and column names for the projects and
 * packages tables, and creates both tables. SQLiteOpenHelper calls onCreate for a new database and
 * onUpgrade when the stored version is below DATABASE_VERSION. The data sources use these
 * constants for every query.
 */
package cz.dalnodex.iamdj.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

	public static final String TABLE_PROJECTS = "projects";
	/**
	 * The same _id column name is used as the autoincrement key in both tables.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PROJECT_TEXT = "text";
	public static final String COLUMN_PROJECT_GENRE = "genre";
	public static final String COLUMN_PROJECT_SAMPLE_1 = "sample1";
	public static final String COLUMN_PROJECT_SAMPLE_2 = "sample2";
	public static final String COLUMN_PROJECT_SAMPLE_3 = "sample3";
	public static final String COLUMN_PROJECT_SAMPLE_4 = "sample4";
	public static final String COLUMN_PROJECT_SAMPLE_5 = "sample5";
	public static final String COLUMN_PROJECT_SAMPLE_6 = "sample6";
	public static final String COLUMN_PROJECT_SAMPLE_7 = "sample7";
	public static final String COLUMN_PROJECT_SAMPLE_8 = "sample8";
	public static final String COLUMN_PROJECT_TESTER = "tester";

	// Added in database version 3, see onUpgrade
	public static final String COLUMN_PROJECT_SAMPLE_9 = "sample9";
	public static final String COLUMN_PROJECT_SAMPLE_10 = "sample10";
	public static final String COLUMN_PROJECT_SAMPLE_11 = "sample11";
	public static final String COLUMN_PROJECT_SAMPLE_12 = "sample12";

	private static final String DATABASE_NAME = "iamdj.db";
	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade on existing databases the next time
	 * they are opened.
	 */
	private static final int DATABASE_VERSION = 3;

	/**
	 * IF NOT EXISTS lets onUpgrade call onCreate on a database that already has these tables.
	 * Column order here does not affect reads, because the queries name their columns.
	 */
	private static final String DATABASE_ACTIVITIES_CREATE = "CREATE TABLE IF NOT EXISTS projects("
			+ COLUMN_ID
			+ " integer primary key autoincrement, "
			+ COLUMN_PROJECT_TEXT
			+ " text , "
			+ COLUMN_PROJECT_GENRE
			+ " text , "
			+ COLUMN_PROJECT_SAMPLE_1
			+ " text  , "
			+ COLUMN_PROJECT_SAMPLE_2
			+ " text  , "
			+ COLUMN_PROJECT_SAMPLE_3
			+ " text  , "
			+ COLUMN_PROJECT_SAMPLE_4
			+ " text  , "
			+ COLUMN_PROJECT_SAMPLE_5
			+ " text  , "
			+ COLUMN_PROJECT_SAMPLE_6
			+ " text  , "
			+ COLUMN_PROJECT_SAMPLE_7
			+ " text, "
			+ COLUMN_PROJECT_SAMPLE_8
			+ " text, "
			+ COLUMN_PROJECT_TESTER
			+ " text, "
			+ COLUMN_PROJECT_SAMPLE_9
			+ " text, "
			+ COLUMN_PROJECT_SAMPLE_10
			+ " text, "
			+ COLUMN_PROJECT_SAMPLE_11
			+ " text, " + COLUMN_PROJECT_SAMPLE_12 + " text);";

	public static final String TABLE_PACKAGES = "packages";
	public static final String COLUMN_PACKAGE_TEXT = "text";
	public static final String COLUMN_PACKAGE_ID = "package_id";
	public static final String COLUMN_PACKAGE_PATH = "package_path";
	public static final String COLUMN_PACKAGE_DOWNLOADED = "downloaded";
	public static final String COLUMN_PACKAGE_DESC = "description";
	public static final String COLUMN_PACKAGE_PRICE_USD = "price_usd";
	public static final String COLUMN_PACKAGE_SC = "sound_cloud";
	public static final String COLUMN_PACKAGE_IMAGE = "image";
	public static final String COLUMN_PACKAGE_IN_APP_ID = "in_app_id";
	public static final String COLUMN_PACKAGE_GENRE = "genre";
    public static final String COLUMN_PACKAGE_POSITION = "position";

	/**
	 * Text, package_id, package_path, description, sound_cloud and image are not null, so an
	 * insert missing any of them fails. in_app_id, genre and position may be null.
	 */
	private static final String DATABASE_PACKAGE_CREATE = "CREATE TABLE IF NOT EXISTS packages("
			+ COLUMN_ID + " integer primary key autoincrement, "
			+ COLUMN_PACKAGE_TEXT + " text not null, " + COLUMN_PACKAGE_ID
			+ " text not null, " + COLUMN_PACKAGE_PATH + " text not null, "
			+ COLUMN_PACKAGE_DOWNLOADED + " integer, " + COLUMN_PACKAGE_DESC
			+ " text not null, " + COLUMN_PACKAGE_PRICE_USD + " real, "
			+ COLUMN_PACKAGE_SC + " text not null, " + COLUMN_PACKAGE_IMAGE
			+ " text not null, " + COLUMN_PACKAGE_IN_APP_ID + " text null, "
			+ COLUMN_PACKAGE_GENRE + " text null, "
            + COLUMN_PACKAGE_POSITION + " integer null);";

	public SQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_ACTIVITIES_CREATE);
		database.execSQL(DATABASE_PACKAGE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// sample9 to sample12 are added when upgrading from a version below 3. Their '' default is
		// read back as an empty slot and skipped.
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE " + TABLE_PROJECTS + " ADD COLUMN "
					+ COLUMN_PROJECT_SAMPLE_9 + " text DEFAULT ''");
			db.execSQL("ALTER TABLE " + TABLE_PROJECTS + " ADD COLUMN "
					+ COLUMN_PROJECT_SAMPLE_10 + " text DEFAULT ''");
			db.execSQL("ALTER TABLE " + TABLE_PROJECTS + " ADD COLUMN "
					+ COLUMN_PROJECT_SAMPLE_11 + " text DEFAULT ''");
			db.execSQL("ALTER TABLE " + TABLE_PROJECTS + " ADD COLUMN "
					+ COLUMN_PROJECT_SAMPLE_12 + " text DEFAULT ''");
		}
		// Because both CREATE statements use IF NOT EXISTS, this leaves existing tables untouched
		// and only creates a table that is missing.
		onCreate(db);
	}

}
