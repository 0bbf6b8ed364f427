/*
 * Creates, updates, deletes and lists rows of the projects table and rebuilds Project objects from
 * them. open() must come before any other call, because the database field is only set there. A
 * project is first inserted with just a name and genre. updateProject later stores up to twelve
 * sample paths in fixed slots plus a tester path. Reading back, cursorToProject turns each
 * non-empty slot into a Sample, in slot order.
 */
package cz.dalnodex.iamdj.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.classes.Sample;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectsDataSource {

    // Database fields
    private SQLiteDatabase database;
    private SQLiteHelper dbHelper;
    /**
     * The tester column sits at index 11, between sample8 and sample9, and cursorToProject reads
     * by these positions.
     */
    private String[] allColumns = {SQLiteHelper.COLUMN_ID,
            SQLiteHelper.COLUMN_PROJECT_TEXT, SQLiteHelper.COLUMN_PROJECT_GENRE, SQLiteHelper.COLUMN_PROJECT_SAMPLE_1,
            SQLiteHelper.COLUMN_PROJECT_SAMPLE_2, SQLiteHelper.COLUMN_PROJECT_SAMPLE_3,
            SQLiteHelper.COLUMN_PROJECT_SAMPLE_4, SQLiteHelper.COLUMN_PROJECT_SAMPLE_5,
            SQLiteHelper.COLUMN_PROJECT_SAMPLE_6, SQLiteHelper.COLUMN_PROJECT_SAMPLE_7,
            SQLiteHelper.COLUMN_PROJECT_SAMPLE_8,
            SQLiteHelper.COLUMN_PROJECT_TESTER,
            SQLiteHelper.COLUMN_PROJECT_SAMPLE_9, SQLiteHelper.COLUMN_PROJECT_SAMPLE_10,
            SQLiteHelper.COLUMN_PROJECT_SAMPLE_11, SQLiteHelper.COLUMN_PROJECT_SAMPLE_12};

    public ProjectsDataSource(Context context) {
        dbHelper = new SQLiteHelper(context);
    }

    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Returns the new row id cast to int, or -1 when the insert fails. Sample and tester columns
     * stay null until updateProject runs.
     */
    public int createProject(String name, String genre) {
        ContentValues values = new ContentValues();
        values.put(SQLiteHelper.COLUMN_PROJECT_TEXT, name);
        values.put(SQLiteHelper.COLUMN_PROJECT_GENRE, genre);

        long insertId = database.insert(SQLiteHelper.TABLE_PROJECTS, null,
                values);

        return (int) insertId;
    }

    /**
     * Returns true only if a row with that _id was removed.
     */
    public boolean deleteProject(int id) {
        int deleted = database.delete(SQLiteHelper.TABLE_PROJECTS,
                SQLiteHelper.COLUMN_ID + "=" + id, null);
        return deleted > 0;
    }

    public boolean updateProject(int id, List<Sample> samples, String tester) {
        ContentValues values = new ContentValues();

        // Every slot is blanked first, so a shorter sample list clears slots filled by an earlier
        // update.
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_1, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_2, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_3, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_4, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_5, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_6, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_7, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_8, "");

        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_9, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_10, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_11, "");
        values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_12, "");

        values.put(SQLiteHelper.COLUMN_PROJECT_TESTER, tester);

        // i counts every list entry, including null ones, so a null keeps its slot empty. For
        // example, [A, null, B] stores sample1=A, sample2='', sample3=B, and reading it back gives
        // [A, B]. Entries past the twelfth are not stored.
        int i = 0;
        for (Sample s : samples) {
            if (s != null && s.getPath() != null) {
                if (i == 0)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_1, s.getPath());
                else if (i == 1)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_2, s.getPath());
                else if (i == 2)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_3, s.getPath());
                else if (i == 3)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_4, s.getPath());
                else if (i == 4)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_5, s.getPath());
                else if (i == 5)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_6, s.getPath());
                else if (i == 6)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_7, s.getPath());
                else if (i == 7)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_8, s.getPath());
                else if (i == 8)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_9, s.getPath());
                else if (i == 9)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_10, s.getPath());
                else if (i == 10)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_11, s.getPath());
                else if (i == 11)
                    values.put(SQLiteHelper.COLUMN_PROJECT_SAMPLE_12, s.getPath());
            }
            i++;
        }

        int result = database.update(SQLiteHelper.TABLE_PROJECTS, values,
                SQLiteHelper.COLUMN_ID + "=" + id, null);

        // True when at least one row was updated, false when the id matches no row.
        return !(result <= 0);
    }

    public List<Project> getAllProject() {
        List<Project> projects = new ArrayList<>();

        // No ORDER BY is given, so the list follows SQLite's row order.
        Cursor cursor = database.query(SQLiteHelper.TABLE_PROJECTS, allColumns,
                null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Project project = cursorToProject(cursor);
            projects.add(project);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return projects;
    }

    /**
     * Each non-empty sample slot becomes a Sample with fixed 0 and 0.0 arguments, so only paths
     * survive a save and load. An empty or null tester path becomes a null tester.
     */
    private Project cursorToProject(Cursor cursor) {
        Project proj = new Project();
        proj.setId(cursor.getInt(0));
        proj.setName(cursor.getString(1));
        proj.setGenre(cursor.getString(2));

        String sample = cursor.getString(3);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(4);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(5);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(6);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(7);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(8);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(9);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(10);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        String path = cursor.getString(11);
        if (TextUtils.isEmpty(path))
            proj.setTester(null);
        else
            proj.setTester(new File(path));

        sample = cursor.getString(12);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(13);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(14);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        sample = cursor.getString(15);
        if (!TextUtils.isEmpty(sample))
            proj.getTracker().getSamples().add(new Sample(sample, 0, 0.0));

        // The Samples added above are never null, so this only removes null entries already
        // present in the new Project's tracker list.
        proj.getTracker().getSamples().removeAll(Collections.singleton(null));
        return proj;
    }

}
