/*
 * Renders a loop project into one audio file and then hands it to the save/upload screen. onCreate
 * reads the Loop from the intent, sets temporary paths under MyApp.BASE_PATH, keeps the screen on
 * and starts TaskMergeAndConvert. The task prepares the temp folders on the UI thread and passes
 * the loop's non-empty part paths to FfmpegController.mixAudioFile in the background. It turns
 * ffmpeg's "time=" output lines into percentages for the progress bar. When it finishes, it
 * deletes the temporary OGG and either shows an error and finishes, or starts
 * SaveUploadSongActivity with the loop's name and output path.
 */
package cz.dalnodex.iamdj.loops;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.SaveUploadSongActivity;
import cz.dalnodex.iamdj.classes.loops.Loop;
import cz.dalnodex.iamdj.ffmpeg.FfmpegController;
import cz.dalnodex.iamdj.ffmpeg.ShellCallback;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RenderingLoopActivity extends Activity {

    public static final String LOOPS_DIRECTORY = Environment.getExternalStorageDirectory() + File.separator + "IAMDJ" + File.separator + "MyLoops";

    TextView mPercentage = null;
    ProgressBar mProgBar = null;
    private Loop mCurrentLoop;
    private String RESULT_DIR = null;

    private String OGG_TEMP = null;
    private String PROC_TEMP = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rendering_song);

        // These paths are set before the task starts, because initStorage and the task both read
        // them.
        RESULT_DIR = MyApp.BASE_PATH + "/temp";
        OGG_TEMP = RESULT_DIR + "/temp.ogg";
        PROC_TEMP = RESULT_DIR + "/proc";


        Intent intent = getIntent();
        // The intent must carry extras holding a serialized Loop under
        // NameLoopActivity.CURRENT_LOOP_PROJECT; otherwise this line throws.
        mCurrentLoop = (Loop) intent.getExtras().getSerializable(NameLoopActivity.CURRENT_LOOP_PROJECT);


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mPercentage = (TextView) findViewById(R.id.textViewPercentage);
        mProgBar = (ProgressBar) findViewById(R.id.progressBar);

        // The task starts after the views are looked up, because onProgressUpdate writes to them.
        new TaskMergeAndConvert().execute();
    }

    /**
     * The empty body ignores the back button, so the screen is left only through finish() on
     * failure or by starting the next activity on success.
     */
    @Override
    public void onBackPressed() {
    }


    /**
     * If listFiles returns null, RESULT_DIR is missing or unreadable, so it is created; otherwise
     * any stale temp.ogg is removed. The proc directory is then created if absent, and if it
     * already exists, the direct entries of RESULT_DIR are deleted.
     */
    private void initStorage() {
        File d = new File(RESULT_DIR);

        File[] f = d.listFiles();
        if (f == null) {
            d.mkdir();
        } else {
            File fo = new File(OGG_TEMP);
            if (fo.exists()) {
                fo.delete();
            }
        }

        File proc = new File(PROC_TEMP);
        if (!proc.exists()) {
            proc.mkdir();
        } else {
            // Clears the files of the result directory
            f = d.listFiles();
            // listFiles can return null on an I/O error, and in that case nothing is deleted.
            if (f == null)
                return;
            for (File fl : f) {
                fl.delete();
            }
        }

    }


    private class TaskMergeAndConvert extends AsyncTask<Void, Integer, Void> {

        /**
         * Written in doInBackground and in the ffmpeg callbacks, and read in onPostExecute to
         * choose between the error path and the save screen.
         */
        boolean m_bFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            m_bFailed = false;
            // Runs on the UI thread before doInBackground, so the temp directories are in place
            // before ffmpeg starts.
            initStorage();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<File> parts = new ArrayList<File>();


                for (String s : mCurrentLoop.getParts()) {
                    // TextUtils.isEmpty treats null as empty, so both null and blank part paths
                    // are left out of the mix.
                    if (!TextUtils.isEmpty(s)) {
                        File f = new File(s);
                        parts.add(f);
                    }
                }


                // PROC_TEMP is given to the controller as its working directory.
                FfmpegController ffControler = new FfmpegController(RenderingLoopActivity.this, new File(PROC_TEMP));
                // The mix is written straight to the loop's own path, which is the same path
                // passed to the save screen on success.
                File out = new File(mCurrentLoop.getPath());
                ffControler.mixAudioFile(parts, out, new ShellCallback() {

                    @Override
                    public void shellOut(String shellLine) {
                        Log.i("IAMDJ", shellLine);
                        // Example: "time=00:01:30.25" gives "00:01:30", which parses to minute 1
                        // and second 30. That makes 30*1000 + 60*1000 = 90000. With
                        // getTotalDuration() at 180000, the result is 50%. Only minutes and
                        // seconds are counted, and the ratio assumes getTotalDuration() uses the
                        // same millisecond unit.
                        if (shellLine.contains("time=")) {
                            int timeStart = shellLine.indexOf("time=") + 5;
                            int timeEnd = shellLine.indexOf(".", timeStart);
                            String time = shellLine.substring(timeStart, timeEnd);
                            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
                            Date date1;
                            try {
                                date1 = format.parse(time);
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date1);
                                int seconds = cal.get(Calendar.SECOND);
                                float current = seconds * 1000 + (cal.get(Calendar.MINUTE) * 60 * 1000);
                                int percentage = Math.round((current / mCurrentLoop.getTotalDuration()) * 100);
                                publishProgress(percentage);
                            } catch (Exception e) {
                                // A line whose time cannot be parsed is logged and yields no
                                // progress update.
                                Log.e("shellOut", e.getMessage());
                            }

                        }
                    }

                    @Override
                    public void processComplete(int exitValue) {
                        Log.i("needman", "Done");
                        // A non-zero exit value means ffmpeg made no usable loop.
                        if (exitValue != 0) {
                            m_bFailed = true;
                        }
                    }
                });
            } catch (Exception e) {
                // A thrown exception or a non-zero exit value marks failure.
                m_bFailed = true;
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the rounded percentage computed in shellOut.
            mPercentage.setText(values[0] + "%");
            mProgBar.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Delete the temporary OGG

            File fo = new File(OGG_TEMP);
            // The temporary OGG is removed on both success and failure.
            if (fo.exists()) {
                fo.delete();
            }

            if (m_bFailed) {
                // Show error and close, since back is ignored here
                Toast.makeText(RenderingLoopActivity.this, "Process failed!", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Move to the save/upload screen
                Intent myIntent = new Intent(RenderingLoopActivity.this, SaveUploadSongActivity.class);
                myIntent.putExtra("projectName", mCurrentLoop.getName());
                myIntent.putExtra("filePath", mCurrentLoop.getPath());
                myIntent.putExtra("isFromLoops", true);
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);
            }
        }
    }

}
