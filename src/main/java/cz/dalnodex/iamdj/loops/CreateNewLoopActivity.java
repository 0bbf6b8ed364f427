/*
 * Builds a loop from audio samples. A tree of downloaded packages lets the user pick and audition
 * one sample, then drag it onto one of seven slots that make up the song. The tree's group-click
 * listener fills the second root group with the part folders of the chosen package. A drop on the
 * sample area sets the loop's tester and reloads mpSample, and a long press on the sample waveform
 * starts a drag carrying that path. A drop on a slot stores the path in parts and starts
 * TaskMergeAndConvert, which mixes all filled parts into tempWavFile; playOwnSong plays that file
 * with a second player created on demand, two Handler runnables poll both players every POST_DELAY
 * ms to move their seek bars, and help pages are stacked as extra children of the root
 * FrameLayout.
 */
package cz.dalnodex.iamdj.loops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import cz.dalnodex.iamdj.MainActivity;
import cz.dalnodex.iamdj.MyApp;
import cz.dalnodex.iamdj.ProjectsActivity;
import cz.dalnodex.iamdj.R;
import cz.dalnodex.iamdj.SettingsActivity;
import cz.dalnodex.iamdj.adapters.RootAdapter;
import cz.dalnodex.iamdj.classes.ExpObject;
import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.classes.loops.Loop;
import cz.dalnodex.iamdj.ffmpeg.FfmpegController;
import cz.dalnodex.iamdj.ffmpeg.ShellCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class CreateNewLoopActivity extends Activity {
    /**
     * Waveform views of the seven song slots, added in slot order by loadDragAndDrop, so index i
     * here matches index i in parts and the position given to that slot's listeners.
     */
    List<ImageView> mImageViewWaveForms = null;
    /**
     * Loop being built; its tester holds the path of the sample loaded into mpSample, and
     * exportSong copies parts into it before handing it on.
     */
    Loop mCurrentLoop;
    /**
     * Player for the single sample being auditioned; created in onCreate, reset and prepared again
     * for each new sample, and set to null once released.
     */
    MediaPlayer mpSample;
    /**
     * Player for the mixed song in tempWavFile; null whenever no song is loaded, created by
     * playOwnSong and released by releaseAllMediaPlayers, so uses of it check for null.
     */
    MediaPlayer mMediaPlayerTracker1;
    private TextView textViewTracker;
    private ExpandableListView mExpandableListViewSamples = null;
    /**
     * Root of the two-group tree shown by the list: child 0 holds the downloaded packages and
     * child 1 the part folders of the row last clicked.
     */
    private ExpObject expandableListData = null;
    private RootAdapter mExpandableAdapter = null;
    private TextView mTextViewTrackDuration;
    private ImageView mPlaySampleButton = null;
    private ImageButton mPlayOwnSongButton = null;
    private ImageView mWaveformViewSample = null;
    private TextView mTextViewCurrentSongName;
    /**
     * Downloaded packages, loaded once in onCreate; isDownloadedLoop matches clicked paths against
     * their package paths.
     */
    private List<MusicPackage> mLoopsPackages;
    /**
     * Fixed-size list of seven sample paths, one per slot, where an empty string marks an unused
     * slot; Arrays.asList allows set but not add or remove.
     */
    private List<String> parts; // jednotivle casti pisnicek
    /**
     * Help pages shown one at a time over the main layout; each is tagged "1" to "5" so changeHelp
     * can find which one is attached.
     */
    private View mHelpView1, mHelpView2, mHelpView3, mHelpView4, mHelpView5;
    private SeekBar mSeekBarSong = null;
    private Handler seekSongHandler = new Handler();
    private SeekBar mSeekBarSample = null;
    private Handler seekSampleHandler = new Handler();
    /**
     * Mixed output of all filled slots; rewritten by each TaskMergeAndConvert run and read by
     * playOwnSong.
     */
    private File tempWavFile;
    /**
     * Root content view: a child count of 1 means only the main layout is shown, and more means a
     * help page lies on top of it.
     */
    private FrameLayout overlayFramelayout;
    /**
     * Progress overlay shown while a mix is running.
     */
    private FrameLayout frameLayoutProgress;
    /**
     * Line kept at the left edge of the song seek bar's thumb by onProgressChanged.
     */
    private View viewVerticalLineseekBar;

    /**
     * Polling interval in milliseconds for both seek bar updates.
     */
    public static final int POST_DELAY = 150;
    /**
     * Moves the sample seek bar to mpSample's position in ms and reposts itself only while the
     * player is playing, so the loop ends by itself once playback pauses or completes.
     */
    private final Runnable mUpdateSeekBarSample = new Runnable() {
        @Override
        public void run() {

            if (mpSample.isPlaying()) {
                Log.i("IamDJ", "********** mUpdateSeekBarSample: ");
                long currentDuration = mpSample.getCurrentPosition();
                mSeekBarSample.setProgress((int) currentDuration);
                seekSampleHandler.postDelayed(this, POST_DELAY);
            }
        }
    };

    /**
     * Same polling for the song player, with a null check because that player is released and
     * nulled when the song ends or a slot changes.
     */
    private final Runnable mUpdateSeekBarSong = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayerTracker1 != null && mMediaPlayerTracker1.isPlaying()) {
                long currentDuration = mMediaPlayerTracker1.getCurrentPosition();
                Log.i("IamDJ", "********** mUpdateSeekBarSong: " + currentDuration);
                mSeekBarSong.setProgress((int) currentDuration);
                seekSongHandler.postDelayed(this, POST_DELAY);
            }
        }
    };

    /**
     * Shared by both seek bars and told apart by view id: a touch pauses the matching player and
     * remembers whether it was playing, dragging only records the position, and release seeks
     * there and resumes if it had been playing.
     */
    private SeekBar.OnSeekBarChangeListener mySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Whether the player was playing when the current touch began; set in onStartTrackingTouch
        // and read in onStopTrackingTouch.
        private boolean wasPlaying = false;
        // Last position chosen by the finger; progress set by the polling runnables does not
        // change it because those calls are not from the user.
        private int mProgress = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.seekBarSong) {
                if (mMediaPlayerTracker1 != null) {
                    // The seek happens once on release, not at every step of the drag.
                    seekToMediaPlayers(mProgress);
                    if (wasPlaying) {
                        mMediaPlayerTracker1.start();
                        // Song polling is posted again here because onStartTrackingTouch removed
                        // it.
                        seekSongHandler.postDelayed(mUpdateSeekBarSong, POST_DELAY);
                    }
                }

            } else if (seekBar.getId() == R.id.seekBarSample) {
                mpSample.seekTo(mProgress);
                if (wasPlaying) {
                    mpSample.start();
                    // Sample polling needs no removal at touch start: after the pause the runnable
                    // finds the player stopped and does not repost, so it has to be posted again
                    // here.
                    seekSampleHandler.postDelayed(mUpdateSeekBarSample, POST_DELAY);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar.getId() == R.id.seekBarSong) {
                if (mMediaPlayerTracker1 != null) {
                    wasPlaying = mMediaPlayerTracker1.isPlaying();
                    // Polling stops before the pause so it does not move the thumb under the
                    // finger.
                    seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
                    pauseOrPlayNewSong(false);
                }
            } else if (seekBar.getId() == R.id.seekBarSample) {
                wasPlaying = mpSample.isPlaying();
                mpSample.pause();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                mProgress = progress;
            }
            // Runs for both user and programmatic changes, so the vertical line follows the thumb
            // during playback as well as while dragging.
            if (seekBar.getId() == R.id.seekBarSong) {
                Rect thumbRect = seekBar.getThumb().getBounds();
                viewVerticalLineseekBar.setX(thumbRect.left);
            }

        }
    };

    /**
     * True when a wired headset or Bluetooth A2DP output is on; together with
     * MyApp.mIsOnlySluchatkaEnabled it makes both play buttons refuse to start without headphones.
     */
    public static boolean isHeadPhonesConnected(Context con) {
        AudioManager audioManager = (AudioManager) con.getSystemService(AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * With no song player the seek is simply dropped.
     */
    private void seekToMediaPlayers(int progress) {
        if (mMediaPlayerTracker1 != null) {
            mMediaPlayerTracker1.seekTo(progress);
        }
    }

    /**
     * True when path equals a downloaded package's path, ignoring case; the tree click uses it to
     * tell a package row from any other row.
     */
    private boolean isDownloadedLoop(String path) {
        for (MusicPackage balicek : mLoopsPackages) {
            if (balicek.getPackagePath().equalsIgnoreCase(path)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProjectsActivity.LogScreenOpen("Create_New_Loop");

        // The main layout is the first child of this frame so help pages can be stacked over it,
        // and the child count shows whether help is open.
        overlayFramelayout = new FrameLayout(this);
        setContentView(overlayFramelayout);

        // Inflated with the frame as parent so its layout params apply, then added explicitly.
        View view = getLayoutInflater().inflate(R.layout.activity_create_new_loop,
                overlayFramelayout, false);
        overlayFramelayout.addView(view);

        mHelpView1 = getLayoutInflater().inflate(R.layout.activity_create_new_loop_help,
                overlayFramelayout, false);
        mHelpView2 = getLayoutInflater().inflate(R.layout.activity_create_new_loop_help_2,
                overlayFramelayout, false);
        mHelpView3 = getLayoutInflater().inflate(R.layout.activity_create_new_loop_help_3,
                overlayFramelayout, false);
        mHelpView4 = getLayoutInflater().inflate(R.layout.activity_create_new_loop_help_4,
                overlayFramelayout, false);
        mHelpView5 = getLayoutInflater().inflate(R.layout.activity_create_new_loop_help_5,
                overlayFramelayout, false);

        // Tags let changeHelp locate the attached page with findViewWithTag.
        mHelpView1.setTag("1");
        mHelpView2.setTag("2");
        mHelpView3.setTag("3");
        mHelpView4.setTag("4");
        mHelpView5.setTag("5");

        // Help opens by itself only on the first visit; the flag is cleared at once, so later
        // visits show help only from the menu.
        boolean isFirstRun = MyApp.mSharedPref.getBoolean("isFirstRunNewLoopActivity", true);
        if (isFirstRun) {
            showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunNewLoopActivity", false).apply();

        }
        // Must run before the seek bar and waveform listeners are attached below, since those
        // fields are null until then.
        loadViews();

        MainActivity.setPageTitle(this, R.string.create_a_new_project);

        mSeekBarSample.setOnSeekBarChangeListener(mySeekBarListener);
        mSeekBarSong.setOnSeekBarChangeListener(mySeekBarListener);
        mWaveformViewSample.setOnLongClickListener(new SampleTouchListener());

        // The list must exist before loadDragAndDrop fills it.
        mImageViewWaveForms = new ArrayList<ImageView>();
        loadDragAndDrop();

        // Drops on the sample area replace the auditioned sample; drops on the slot waveforms are
        // handled by MyDragSongPartListener.
        findViewById(R.id.relativeLayoutPlaySample).setOnDragListener(new MyDragListener());

        mCurrentLoop = new Loop();
        mCurrentLoop.setId(UUID.randomUUID());
        // A mix left from an earlier visit is deleted so playOwnSong cannot play audio that
        // belongs to no current slot.
        tempWavFile = new File(Environment.getExternalStorageDirectory() + File.separator
                + "IAMDJ" + File.separator + File.separator + "Temp" + File.separator + "temp.wav");
        // pokud uz existuje nahrajeme novou pisnicku
        if (tempWavFile.exists()) {
            tempWavFile.delete();
        }
        // Seven empty slots, matching the seven waveform views; an empty string marks a slot with
        // no sample.
        parts = Arrays.asList("", "", "", "", "", "", "");

        mLoopsPackages = MyApp.mPackagesDataSource.getAllDownloadedPackages(false);

        String[] titles = {getString(R.string.main_genre),
                getString(R.string.parts)};

        expandableListData = new ExpObject();

        ExpObject rootMainGenre = new ExpObject();
        rootMainGenre.setTitle(titles[0]);

        ExpObject rootParts = new ExpObject();
        rootParts.setTitle(titles[1]);

        // Each downloaded package becomes a row under the first root and keeps its path, so a
        // click can list that package's folders.
        for (MusicPackage balicek : mLoopsPackages) {

            ExpObject parent = new ExpObject();
            parent.setTitle(balicek.getName());
            parent.setPath(balicek.getPackagePath());
            parent.setId(balicek.getId());
            parent.setGenre("$LOOPS$");
            rootMainGenre.getChildren().add(parent);
        }

        this.expandableListData.getChildren().add(rootMainGenre);
        this.expandableListData.getChildren().add(rootParts);

        // Two roots were just added, so this branch runs on each create.
        if (!this.expandableListData.getChildren().isEmpty()) {

            // Rebuilds the second root on every click: a package row lists its own subfolders, and
            // any other row lists the subfolders of its parent, so a click inside the parts tree
            // re-lists the same package. Each subfolder becomes a group whose children are its
            // files except .png images and .nomedia.
            ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

                int index_parts_group = 1; // cislo v poradi

                @Override
                public boolean onGroupClick(final ExpandableListView eListView, View view,
                                            int groupPosition, long id) {

                    // The clicked row's path is read back from the tag on its name TextView.
                    RelativeLayout rl = (RelativeLayout) view;
                    TextView tv = (TextView) rl.findViewById(R.id.textViewName);

                    String path = (String) tv.getTag();

                    int groupPos;

                    if (isDownloadedLoop(path)) { //muj hlavni zanr..
                        groupPos = 0;
                    } else {
                        groupPos = 1;
                    }

                    File f = new File(path);

                    File[] dirs;
                    final ExpObject rootParts = expandableListData.getChildren()
                            .get(index_parts_group); // vzdy 1
                    // The earlier listing is cleared first, so only one package's parts are shown
                    // at a time.
                    rootParts.getChildren().clear();

                    if (groupPos == 0) {
                        dirs = f.listFiles(); // udelam list parts
                    } else { // pokud kliknu na nejaky sample
                        // Example: clicking the folder .../Pkg/Drums lists the folders of .../Pkg,
                        // so the sibling parts stay listed.
                        dirs = f.getParentFile().listFiles();
                    }

                    if (null != dirs) {
                        for (File dir : dirs) {
                            if (dir.isDirectory()) {
                                ExpObject parent = new ExpObject();
                                parent.setTitle(dir.getName());
                                parent.setPath(dir.getAbsolutePath());
                                File[] files = dir.listFiles();
                                for (File file : files) {
                                    // The .png files are the waveform images that createWaveForm
                                    // loads beside each sample, so they are not offered as
                                    // samples.
                                    if (!FilenameUtils.getExtension(
                                            file.getName()).equalsIgnoreCase("png") && !file.getName().equalsIgnoreCase(".nomedia")) {
                                        ExpObject child = new ExpObject();
                                        child.setTitle(file.getName());
                                        child.setPath(file.getAbsolutePath());
                                        parent.getChildren().add(child); // nastavim deti
                                    }

                                }
                                rootParts.getChildren().add(parent);
                            }
                        }
                        // Opens the parts group and notifies both the nested adapter and the root
                        // adapter so the new rows appear.
                        mExpandableListViewSamples.expandGroup(index_parts_group);
                        mExpandableAdapter.getSecondAdapter(index_parts_group).notifyDataSetChanged();
                        mExpandableAdapter.notifyDataSetChanged();
                    }

                    // Returning false lets the list view still expand or collapse the clicked
                    // group itself.
                    return false;
                }
            };

            // The click listener is handed to the adapter rather than set on the list view.
            mExpandableAdapter = new RootAdapter(this, expandableListData, groupClickListener);

            mExpandableListViewSamples.setAdapter(mExpandableAdapter);
            // The packages group starts expanded.
            mExpandableListViewSamples.expandGroup(0);
        }

        // One sample player serves the whole screen; setNewSample resets and prepares it for each
        // new sample.
        mpSample = new MediaPlayer();
        mpSample.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // On completion the button returns to the play image, polling stops and the bar rewinds to
        // the start.
        mpSample.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
                seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
                mSeekBarSample.setProgress(0);
            }
        });
    }

    /**
     * Binds the seven slot views in order; the number given to each listener is the slot's index
     * in parts and in mImageViewWaveForms, so all three must stay aligned.
     */
    private void loadDragAndDrop() {

        ImageView mWaveformViewSongPart1 = (ImageView) findViewById(R.id.waveFormViewSongPart1);
        mImageViewWaveForms.add(mWaveformViewSongPart1);
        ImageView mWaveformViewSongPart2 = (ImageView) findViewById(R.id.waveFormViewSongPart2);
        mImageViewWaveForms.add(mWaveformViewSongPart2);
        ImageView mWaveformViewSongPart3 = (ImageView) findViewById(R.id.waveFormViewSongPart3);
        mImageViewWaveForms.add(mWaveformViewSongPart3);
        ImageView mWaveformViewSongPart4 = (ImageView) findViewById(R.id.waveFormViewSongPart4);
        mImageViewWaveForms.add(mWaveformViewSongPart4);
        ImageView mWaveformViewSongPart5 = (ImageView) findViewById(R.id.waveFormViewSongPart5);
        mImageViewWaveForms.add(mWaveformViewSongPart5);
        ImageView mWaveformViewSongPart6 = (ImageView) findViewById(R.id.waveFormViewSongPart6);
        mImageViewWaveForms.add(mWaveformViewSongPart6);
        ImageView mWaveformViewSongPart7 = (ImageView) findViewById(R.id.waveFormViewSongPart7);
        mImageViewWaveForms.add(mWaveformViewSongPart7);

        mWaveformViewSongPart1.setOnDragListener(new MyDragSongPartListener(0));
        mWaveformViewSongPart2.setOnDragListener(new MyDragSongPartListener(1));
        mWaveformViewSongPart3.setOnDragListener(new MyDragSongPartListener(2));
        mWaveformViewSongPart4.setOnDragListener(new MyDragSongPartListener(3));
        mWaveformViewSongPart5.setOnDragListener(new MyDragSongPartListener(4));
        mWaveformViewSongPart6.setOnDragListener(new MyDragSongPartListener(5));
        mWaveformViewSongPart7.setOnDragListener(new MyDragSongPartListener(6));

        mWaveformViewSongPart1.setOnLongClickListener(new MySongClickListener(0));
        mWaveformViewSongPart2.setOnLongClickListener(new MySongClickListener(1));
        mWaveformViewSongPart3.setOnLongClickListener(new MySongClickListener(2));
        mWaveformViewSongPart4.setOnLongClickListener(new MySongClickListener(3));
        mWaveformViewSongPart5.setOnLongClickListener(new MySongClickListener(4));
        mWaveformViewSongPart6.setOnLongClickListener(new MySongClickListener(5));
        mWaveformViewSongPart7.setOnLongClickListener(new MySongClickListener(6));
    }

    /**
     * Looks up the views used across the class; runs after the main layout has been added to the
     * frame.
     */
    private void loadViews() {
        textViewTracker = (TextView) findViewById(R.id.textViewTracker);
        mSeekBarSample = (SeekBar) findViewById(R.id.seekBarSample);
        mSeekBarSong = (SeekBar) findViewById(R.id.seekBarSong);
        mTextViewTrackDuration = (TextView) findViewById(R.id.TextViewTrackDuration);
        mPlaySampleButton = (ImageView) findViewById(R.id.imageButtonPlay);
        mPlayOwnSongButton = (ImageButton) findViewById(R.id.imageButtonPlayOwnSong);
        mTextViewCurrentSongName = (TextView) findViewById(R.id.textViewCurrentSongName);
        mExpandableListViewSamples = (ExpandableListView) findViewById(R.id.expandableListViewSamples);
        mWaveformViewSample = (ImageView) findViewById(R.id.waveFormSample);
        viewVerticalLineseekBar = findViewById(R.id.viewVerticalLineseekBar);
        frameLayoutProgress = (FrameLayout) findViewById(R.id.frameLayoutProgress);
    }

    /**
     * Example: ".../Drums/beat1.wav" loads ".../Drums/beat1.png"; Glide loads the image
     * asynchronously into the view.
     */
    private void createWaveForm(String file, ImageView imageView) {
        // the waveform image lies next to the sample, with a .png extension
        File waveForm = new File(file.replace(".wav", ".png"));
        Glide.with(this).load(waveForm).into(imageView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Leaving by backToPreviousPage has released the players already; any other end of the
     * screen releases them here.
     */
    @Override
    protected void onDestroy() {
        // Releases the song player, then the sample player, whose field is nulled so it cannot be
        // released twice.
        releaseAllMediaPlayers();
        if (mpSample != null) {
            mpSample.release();
            mpSample = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the sample player needs the playing check here; pauseOrPlayNewSong handles a
        // missing song player itself.
        if (mpSample != null && mpSample.isPlaying()) {
            mpSample.pause();
        }

        pauseOrPlayNewSong(false);

        // Both buttons show the play image so they match the paused players when the screen comes
        // back.
        mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
        mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean isItemHandled = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent myIntent = new Intent(this, SettingsActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.action_help) {
            showHideHelp();
        } else if (id == android.R.id.home) {
            // Up navigation goes to the main screen instead of the loops list.
            CreateNewLoopActivity.this.backToPreviousPage(true);
        } else {
            isItemHandled = super.onOptionsItemSelected(item);
        }

        return isItemHandled;
    }

    /**
     * Toggles the sample: with no tester it asks for one; otherwise it first pauses the song so
     * only one player sounds, then pauses or starts the sample, refusing to start without
     * headphones when the app setting asks for them.
     */
    public void playSampleClick(View v) {
        if (TextUtils.isEmpty(mCurrentLoop.getTester())) { // zadna pisnicka na rohrani

            Toast.makeText(this, R.string.please_choose_a_sample, Toast.LENGTH_LONG)
                    .show();
        } else {

            mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
            seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
            pauseOrPlayNewSong(false);

            if (mpSample.isPlaying()) {
                mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
                mpSample.pause();
                seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
            } else if (MyApp.mIsOnlySluchatkaEnabled && !isHeadPhonesConnected(this)) {
                Toast.makeText(this, R.string.sluchatka,
                        Toast.LENGTH_LONG).show();

            } else {
                mPlaySampleButton.setImageResource(R.drawable.play_button_pause_background);
                mpSample.start();

                // The max is set to the duration on each start so positions polled in ms map
                // straight onto the bar.
                mSeekBarSample.setMax(mpSample.getDuration());

                seekSampleHandler.postDelayed(mUpdateSeekBarSample, POST_DELAY);
            }
        }
    }

    /**
     * Saving only leaves for the loops list; nothing is stored by this method.
     */
    public void saveProjectClick(View v) {
        backToPreviousPage(false);
    }

    @Override
    public void onBackPressed() {

        // Back closes an open help page first and leaves the screen only when the main layout is
        // alone.
        if (overlayFramelayout.getChildCount() == 1) {
            backToPreviousPage(false);
        } else {
            showHideHelp();
        }

    }

    /**
     * Releases both players and stops polling before opening the next screen; goToMainPage picks
     * the main screen over the loops list. No finish call is made here, so onDestroy can still run
     * later and finds mpSample already null.
     */
    private void backToPreviousPage(boolean goToMainPage) {
        releaseAllMediaPlayers();

        if (mpSample != null) {
            mpSample.release();
            mpSample = null;
        }

        // The runnables would otherwise run against released or null players.
        seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
        seekSongHandler.removeCallbacks(mUpdateSeekBarSong);

        Intent intent;
        if (goToMainPage) {
            intent = new Intent(CreateNewLoopActivity.this, MainActivity.class);
        } else {
            intent = new Intent(CreateNewLoopActivity.this, LoopsActivity.class);
        }
        // new task, clear the activities on top
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Loads the tester path into mpSample: the seek bar shows only when a path is set, the
     * waveform beside the sample is loaded, then the player is stopped, reset and prepared
     * synchronously and the name is shown with its length.
     */
    public void setNewSample() {
        if (!TextUtils.isEmpty(mCurrentLoop.getTester())) {
            mSeekBarSample.setVisibility(View.VISIBLE);
        } else {
            mSeekBarSample.setVisibility(View.INVISIBLE);
        }

        createWaveForm(mCurrentLoop.getTester(), mWaveformViewSample); // udelam waveform sampleu

        try {
            mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
            if (mpSample.isPlaying()) {
                mpSample.stop();
            }

            // reset is needed before setDataSource because the player may already hold an earlier
            // sample.
            mpSample.reset();
            mpSample.setDataSource(mCurrentLoop.getTester());
            mpSample.prepare();
            mSeekBarSample.setProgress(0);
            // Example caption: "beat1 (00:07)" for a seven-second beat1.wav.
            String time = formatDuration(mpSample.getDuration());
            mTextViewCurrentSongName.setText(
                    FilenameUtils.getBaseName(mCurrentLoop.getTester()) + " (" + time + ")"); // nastavim jmeno

        } catch (Exception e) {
            e.printStackTrace();
            // A sample the player can't open is not kept, so play asks for another one.
            mCurrentLoop.setTester(null);
        }
    }

    /**
     * Formats ms as mm:ss; example 125000 ms gives 2 minutes and 125 - 120 = 5 seconds, "02:05".
     * Minutes are not capped at 59, so 3600000 ms gives "60:00".
     */
    private String formatDuration(long dur) {
        return String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(dur),
                TimeUnit.MILLISECONDS.toSeconds(dur)
                        - TimeUnit.MINUTES
                        .toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur))
        );
    }

    /**
     * Mixes all filled slots into tempWavFile off the UI thread while the progress overlay shows;
     * a thrown exception or a nonzero exit code from the mixer marks the run as failed, and a
     * toast reports it.
     */
    private class TaskMergeAndConvert extends AsyncTask<Void, Integer, Void> {
        /**
         * Set by the mixer callback or the catch block and read in onPostExecute.
         */
        boolean m_bFailed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            frameLayoutProgress.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Empty slots are skipped, so the mix holds only the filled ones in slot order;
                // example: slots 0 and 3 filled give a two-file list.
                List<File> files = new ArrayList<>();
                for (String path : parts) {
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        files.add(file);
                    }
                }

                FfmpegController ffControler
                        = new FfmpegController(CreateNewLoopActivity.this, new File(""));

                // The Temp folder is created if missing and the old mix removed, so the mixer
                // writes a fresh file.
                tempWavFile.getParentFile().mkdirs();

                if (tempWavFile.exists()) {
                    tempWavFile.delete();
                }

                // Mixer output lines are only logged; the exit code is what decides failure.
                ffControler.mixAudioFile(files, tempWavFile, new ShellCallback() {
                    @Override
                    public void shellOut(String shellLine) {
                        Log.i("IAMDJ", shellLine);

                    }

                    @Override
                    public void processComplete(int exitValue) {
                        Log.i("needman", "Done");
                        if (exitValue != 0) {
                            m_bFailed = true;
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                m_bFailed = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The overlay is hidden whether or not the mix failed.
            frameLayoutProgress.setVisibility(View.GONE);
            if (m_bFailed) {
                Toast.makeText(CreateNewLoopActivity.this, "Process failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears one slot and its waveform and drops the current song player; with every slot empty it
     * hides the song bar and resets the duration text to "-", otherwise it remixes the remaining
     * slots.
     */
    private void deleteSongSample(int postion) {

        parts.set(postion, "");
        endOfSong();
        mImageViewWaveForms.get(postion).setImageResource(android.R.color.transparent);

        if (isPartsEmpty()) {
            // "-" is the marker MyDragSongPartListener checks to take the total duration from the
            // next dropped sample.
            mTextViewTrackDuration.setText("-");
            mSeekBarSong.setVisibility(View.GONE);
            viewVerticalLineseekBar.setVisibility(View.GONE);
        } else {
            new TaskMergeAndConvert().execute();
        }

    }

    /**
     * True when every slot is empty, as it is right after onCreate.
     */
    private boolean isPartsEmpty() {
        for (String p : parts) {
            if (!TextUtils.isEmpty(p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resets the song controls and releases its player, so the next play creates a fresh player
     * from tempWavFile; called on completion and whenever a slot changes.
     */
    private void endOfSong() {
        seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
        mSeekBarSong.setProgress(0);
        mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);

        releaseAllMediaPlayers();

    }

    /**
     * Copies the slots into the loop and hands the loop to NameLoopActivity as a Serializable
     * extra.
     */
    public void exportSong(View v) {

        mCurrentLoop.setParts(parts);

        Intent myIntent = new Intent(this, NameLoopActivity.class);

        Bundle bundle = new Bundle();
        bundle.putSerializable(NameLoopActivity.CURRENT_LOOP_PROJECT, mCurrentLoop);

        myIntent.putExtras(bundle);
        startActivity(myIntent);
    }

    /**
     * With a filled slot and headphones allowed, it pauses the sample, then either creates the
     * song player from tempWavFile and starts it, pauses it, or resumes it, keeping the button
     * image and polling in step. If MediaPlayer.create returns null nothing starts, and the next
     * press tries again.
     */
    public void playOwnSong(View v) throws IOException {

        if (isPartsEmpty()) {
            Toast.makeText(this, R.string.choose_sample, Toast.LENGTH_LONG).show();
        } else {
            if (MyApp.mIsOnlySluchatkaEnabled && !isHeadPhonesConnected(this)) {
                Toast.makeText(this, R.string.sluchatka,
                        Toast.LENGTH_LONG).show();
            } else {

                if (mpSample != null && mpSample.isPlaying()) {
                    mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
                    seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
                    mpSample.pause();
                }

                if (mMediaPlayerTracker1 == null) {
                    seekSongHandler.removeCallbacks(mUpdateSeekBarSong);

                    // A player is created on the first play after each release, so a file
                    // rewritten by a new mix is picked up.
                    mMediaPlayerTracker1 = MediaPlayer.create(this, Uri.fromFile(tempWavFile));
                    if (mMediaPlayerTracker1 != null) {
                        mMediaPlayerTracker1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // Completion releases the player, so the next press starts the
                                // song again from the top.
                                endOfSong();
                            }
                        });

                        mSeekBarSong.setProgress(0);

                        mSeekBarSong.setMax(mMediaPlayerTracker1.getDuration());
                        mMediaPlayerTracker1.start();

                        mPlayOwnSongButton.setImageResource(R.drawable.play_button_pause_background);
                        seekSongHandler.postDelayed(mUpdateSeekBarSong, POST_DELAY);
                    }
                } else if (mMediaPlayerTracker1.isPlaying()) {
                    mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
                    seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
                    pauseOrPlayNewSong(false);
                } else {
                    pauseOrPlayNewSong(true);
                    mPlayOwnSongButton.setImageResource(R.drawable.play_button_pause_background);
                    seekSongHandler.postDelayed(mUpdateSeekBarSong, POST_DELAY);
                }
            }
        }
    }

    /**
     * Stops and releases the song player and clears the field so later null checks treat the song
     * as unloaded; errors are only logged.
     */
    private void releaseAllMediaPlayers() {
        try {
            if (mMediaPlayerTracker1 != null) {
                mMediaPlayerTracker1.stop();
                mMediaPlayerTracker1.release();
            }

            mMediaPlayerTracker1 = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Does nothing when no song player exists.
     */
    private void pauseOrPlayNewSong(boolean play) {
        if (mMediaPlayerTracker1 != null) {
            if (play) {
                mMediaPlayerTracker1.start();
            } else {
                mMediaPlayerTracker1.pause();
            }
        }
    }

    /**
     * Toggles help: with only the main layout shown it adds page 1, otherwise it removes all five
     * pages, whichever of them is attached.
     */
    private void showHideHelp() {

        if (overlayFramelayout.getChildCount() == 1) {
            overlayFramelayout.addView(mHelpView1);
        } else {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.removeView(mHelpView3);
            overlayFramelayout.removeView(mHelpView4);
            overlayFramelayout.removeView(mHelpView5);
        }
    }

    /**
     * Advances help by finding the attached page through its tag and replacing it with the next
     * one; after page 5 it closes help.
     */
    public void changeHelp(View v) {

        View view = overlayFramelayout.findViewWithTag("1");

        if (view != null) {
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.addView(mHelpView2);
        } else {
            view = overlayFramelayout.findViewWithTag("2");
            if (view != null) {
                overlayFramelayout.removeView(mHelpView2);
                overlayFramelayout.addView(mHelpView3);
            } else {
                view = overlayFramelayout.findViewWithTag("3");
                if (view != null) {
                    overlayFramelayout.removeView(mHelpView3);
                    overlayFramelayout.addView(mHelpView4);
                } else {
                    view = overlayFramelayout.findViewWithTag("4");
                    if (view != null) {
                        overlayFramelayout.removeView(mHelpView4);
                        overlayFramelayout.addView(mHelpView5);
                    } else {
                        showHideHelp(); // close
                    }
                }
            }
        }
    }

    /**
     * Long press on the sample waveform starts a drag carrying the tester path as plain text,
     * which the slot and sample drop listeners read back; with no tester nothing starts.
     */
    private class SampleTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            if (!TextUtils.isEmpty(mCurrentLoop.getTester())) {
                ClipData data = ClipData.newPlainText("path", mCurrentLoop.getTester());
                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
            }
            return false;

        }
    }

    /**
     * Drop target for one slot; postion is the slot's index in parts and mImageViewWaveForms.
     */
    class MyDragSongPartListener implements View.OnDragListener {

        int postion;

        public MyDragSongPartListener(int position) {
            postion = position;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Returning true for every event, including ACTION_DRAG_STARTED which no case names,
            // keeps this view receiving the later drop.
            int dragEvent = event.getAction();
            switch (dragEvent) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:

                ClipData data = event.getClipData();

                // The first clip item holds the sample path put there by SampleTouchListener.
                String filePath = data.getItemAt(0).getText().toString();
                parts.set(postion, filePath); // ulozim novy soubor
                mSeekBarSong.setVisibility(View.VISIBLE);
                viewVerticalLineseekBar.setVisibility(View.VISIBLE);

                // The current song player is dropped because its file is about to be mixed again.
                endOfSong();

                // The total duration comes only from a sample dropped while the text shows "-", so
                // later drops keep it; example: a first drop of an 8000 ms sample shows "00:08"
                // and sets totalDuration to 8000.
                if (mTextViewTrackDuration.getText().toString()
                        .equalsIgnoreCase("-")) {
                    MediaPlayer mp = MediaPlayer.create(CreateNewLoopActivity.this,
                            Uri.fromFile(new File(filePath)));
                    int cas = mp.getDuration();
                    mp.release();
                    mTextViewTrackDuration.setText(formatDuration(cas));
                    mCurrentLoop.setTotalDuration(cas);
                }

                createWaveForm(filePath, mImageViewWaveForms.get(postion));

                new TaskMergeAndConvert().execute();

                releaseAllMediaPlayers();
                break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
            }

            return true;
        }
    }

    /**
     * Long press on a filled slot opens a dialog naming the sample and the folder two levels above
     * it, with buttons to delete the slot or go back; an empty slot does nothing.
     */
    class MySongClickListener implements View.OnLongClickListener {

        int postion;

        public MySongClickListener(int position) {
            postion = position;
        }

        @Override
        public boolean onLongClick(View v) {

            if (!(TextUtils.isEmpty(parts.get(postion)))) {

                File f = new File(parts.get(postion));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                        CreateNewLoopActivity.this);

                // Setting Dialog Title
                alertDialog.setTitle("Informace");

                // Example: ".../Pkg/Drums/beat1.wav" shows "beat1" and "Pkg".
                alertDialog.setMessage(getString(R.string.sample)
                        + FilenameUtils.getBaseName(f.getName())
                        + getString(R.string.genre)
                        + f.getParentFile().getParentFile().getName());
                alertDialog
                        .setPositiveButton(R.string.smazat, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                deleteSongSample(postion);
                            }
                        });

                alertDialog.setNegativeButton(R.string.zpet,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // Showing Alert Message
                alertDialog.show();

            }
            return false;
        }
    }

    /**
     * Drop target of the sample area: the dropped path becomes the tester and setNewSample loads
     * it into mpSample.
     */
    private class MyDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int dragEvent = event.getAction();
            switch (dragEvent) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    ClipData data = event.getClipData();
                    String path = data.getItemAt(0).getText().toString();
                    mCurrentLoop.setTester(path);
                    setNewSample();
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    break;
            }
            // True for every event so this view keeps receiving the drag through to the drop.
            return true;
        }
    }

}
