package cz.dalnodex.iamdj;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.classes.Sample;
import cz.dalnodex.iamdj.ffmpeg.Clip;
import cz.dalnodex.iamdj.ffmpeg.FfmpegController;
import cz.dalnodex.iamdj.ffmpeg.ShellCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RenderingSongActivity extends Activity {

    private Project mProject;
    
    LinearLayout m_layoutParent;
    String m_strResultMp3 = "";

    //controls
    TextView mPercentage = null;
    ProgressBar mProgBar = null;
    private String mProjectName = "";

    //results
    private String RESULT_DIR = null;
    private String OGG_TEMP = null;
    private String PROC_TEMP = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_rendering_song);
	
	//get data form calling acitivity
	Intent intent = getIntent();
	mProject = (Project) intent.getSerializableExtra("project");
	
	//setup environment
	RESULT_DIR = MyApp.BASE_PATH + "/temp";
	OGG_TEMP = RESULT_DIR + "/temp.ogg";
	PROC_TEMP = RESULT_DIR + "/proc";

	// Keeps the screen on for the whole render.
	this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	
	// Display percentage and Progressbar
	mPercentage = (TextView) findViewById(R.id.textViewPercentage);
	
	mProgBar = (ProgressBar) findViewById(R.id.progressBar);

	mProjectName = getIntent().getStringExtra("projectName");

	// Merge and convert the samples in the background
	new TaskMergeAndConvert().execute();
    }
    
    /**
     * Back is ignored so rendering can't be left part-way through.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }
    
    /**
     * Appends the raw bytes of each existing file, in list order, into mergedFile. Missing files
     * are skipped. An IOException stops the merge and is passed on, so the render fails.
     */
    private void mergeSongs(File mergedFile, List<File> files) throws IOException {

	FileOutputStream fos = null;
	FileInputStream mergedInput = null;
	//sequential sequentialinputstream
	SequenceInputStream sequenceInputStream = null;
	
	try {
	    fos = new FileOutputStream(mergedFile);
	    mergedInput = new FileInputStream(mergedFile);

	    for(File mp3File : files) {
	        if(mp3File.exists()) {
	            FileInputStream fisSong = new FileInputStream(mp3File);
	            sequenceInputStream = new SequenceInputStream(mergedInput, fisSong);

	            byte[] buf = new byte[1024];
	            int readNum;
	            try {
	                while( (readNum = fisSong.read(buf) ) != -1) {
	                    fos.write(buf,0, readNum);
	                }
	            } finally {
	                if(fisSong != null) { fisSong.close(); }
	                if(sequenceInputStream != null) { sequenceInputStream.close(); }
	            }
	        }
	    }
	} finally {
	    try {
		
		if(fos != null) { fos.flush(); fos.close(); }
		if(mergedInput != null) { mergedInput.close(); }
	    } catch(IOException ioe) {
		ioe.printStackTrace();
	    }
	}		
    }	
    
    /**
     * Create directories to store the mp3 and the result mp3
     */
    private void initStorage() {
	//Directory where to save all mp3s
	File file = new File(RESULT_DIR);
	File[] files = file.listFiles();

	// listFiles returns null when RESULT_DIR does not exist, so it is created. Otherwise any
	// leftover temp.ogg is removed.
	if (files == null) {//like if doesn't exist
	    file.mkdir();
	} else {
	    File fileTempOgg = new File(OGG_TEMP);
	    if (fileTempOgg.exists())
		fileTempOgg.delete();
	}

	//Directory where to save processed mp3s
	File proc = new File(PROC_TEMP);
	if (!proc.exists()) {
	    proc.mkdir();
	}else{
	    // clear the entries of the result directory
	    files = proc.listFiles();
	    if (files != null)
		for (File f : files)
		    f.delete();
	}
    }
    
    
    private class TaskMergeAndConvert extends AsyncTask<Void, Integer, Void> {
	
	boolean m_bFailed = false;
	
	@Override
	protected void onPreExecute() {
	    super.onPreExecute();
	    m_bFailed = false;
	    // onPreExecute runs on the UI thread before doInBackground, so the directories are ready
	    // first.
	    initStorage();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
	    try {
		//create the directory where the project will be stored
		m_strResultMp3 = String.format("%s/%s.mp3", PROC_TEMP, mProjectName);
		File result = new File(m_strResultMp3);
		if (!result.getParentFile().exists())
		    result.getParentFile().mkdirs();

		File fileOggResult = new File(OGG_TEMP);

		List<File> files = new ArrayList<File>();
		//add files to array
		for(Sample sample : mProject.getTracker().getSamples()) {
		    File file = new File(sample.getPath());
		    files.add(file);
		}

		//merge the samples intro result ogg file
		mergeSongs(fileOggResult, files);

		//do conversion to mp3
		FfmpegController ffControler = new FfmpegController(RenderingSongActivity.this, new File(PROC_TEMP));
		Clip clipIn = new Clip(OGG_TEMP);
		Clip clipOut = new Clip(m_strResultMp3);

		ffControler.convertToMp3Audio(clipIn, clipOut, new ShellCallback() {
		    @Override
		    public void shellOut(String shellLine) {

			Log.i("IAMDJ", shellLine);
			
			// Parses encoder lines such as "time=00:01:23.45". The text between "time=" and the
			// first "." becomes "00:01:23", which is 83 seconds, and with a 120 s project that
			// gives 69%. Only minutes and seconds are counted.
			if(shellLine.contains("time=")) {
			    //Current project progress on encoding 
			    int timeStart = shellLine.indexOf("time=");
			    timeStart += 5;// jump to the first number

			    int timeEnd = shellLine.indexOf(".", timeStart);//get the first time occurence 
			    String time = shellLine.substring(timeStart, timeEnd);
			    
			    SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
			    try {
				Date date1 = dateFormat.parse(time);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date1);
				
				//calculate current seconds
				float seconds = calendar.get(Calendar.SECOND);
				seconds += calendar.get(Calendar.MINUTE)*60;
				
				//calculate percantage to show - progressbar
				int percentage = Math.round(seconds / mProject.getSeconds() * 100);
				
				publishProgress(percentage);

			    } catch (Exception e) {
			    }
			}
		    }

		    @Override
		    public void processComplete(int exitValue) {
			Log.i("needman", "Done");
			// A non-zero exit value means ffmpeg made no usable mp3.
			if (exitValue != 0)
			    m_bFailed = true;
		    }
		});

		
		
	    } catch (Exception e) {
		// Any exception during merge or conversion marks the task failed, and onPostExecute
		// reports it and closes the screen.
		m_bFailed = true;
	    }
	    return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
	    super.onProgressUpdate(values);
	    mPercentage.setText(values[0] + "%");
	    mProgBar.setProgress(values[0]);
	}
	
	@Override
	protected void onPostExecute(Void result) {
	    super.onPostExecute(result);

	    //clean up the temp
	    File fileTempOgg = new File(OGG_TEMP);
	    // The temporary ogg is deleted whether or not the render succeeded.
	    if (fileTempOgg.exists())
		fileTempOgg.delete();
	    
	    if (m_bFailed) {
		Toast.makeText(RenderingSongActivity.this, "Process failed!", Toast.LENGTH_SHORT)
			.show();
		finish();
	    } else {
		File file = new File(m_strResultMp3);
		// The save screen opens only for an existing, non-empty mp3.
		if (file.exists() && file.length() > 0) {
		    Intent myIntent = new Intent(RenderingSongActivity.this, SaveUploadSongActivity.class);
		    myIntent.putExtra("projectName", mProjectName);
		    myIntent.putExtra("filePath", m_strResultMp3);
		    myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(myIntent);
		}
	    }
	}
	
    }
}
