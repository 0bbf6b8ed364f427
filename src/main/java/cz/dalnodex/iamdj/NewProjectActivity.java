/*
 * Builds a song from up to twelve tracker slots and previews single samples, keeping two ExoPlayer
 * instances side by side. mpSample plays the project's tester file, which is picked by dropping a
 * path onto the preview area, and mTracker plays every filled slot joined into one concatenated
 * source. Samples are browsed in an expandable list of packages and their part folders;
 * long-pressing the preview waveform starts a drag that a slot layout accepts, and long-pressing a
 * slot offers to delete it. Each change to the slot list must be followed by updateSongSeekBar and
 * then prepareMediaSourceTracker, so durations, the song seek bar and the player stay in step. Two
 * Handler runnables poll the players every POST_DELAY ms to move the seek bars.
 */
package cz.dalnodex.iamdj;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import cz.dalnodex.iamdj.adapters.RootAdapter;
import cz.dalnodex.iamdj.classes.ExpObject;
import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.classes.Project;
import cz.dalnodex.iamdj.classes.Sample;
import cz.dalnodex.iamdj.helpers.Utils;
import cz.dalnodex.iamdj.loops.RenderingLoopActivity;
import cz.dalnodex.iamdj.sqlite.PackagesDataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FilenameUtils;

public class NewProjectActivity extends Activity {

    /**
     * Polling interval in milliseconds for both seek-bar runnables and the delay before the first
     * poll after playback starts.
     */
    private static final int POST_DELAY = 150;
    DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Built in onCreate rather than here because DefaultDataSourceFactory needs the activity as a
     * Context; it feeds every ExtractorMediaSource made for either player.
     */
    DataSource.Factory dataSourceFactory = null;
    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
    /**
     * Waveform views of the twelve slots, held so that list index equals slot position, as
     * createWaveFormSong and deleteSongSample expect.
     */
    List<ImageView> mImageViewWaveForms = null;
    /**
     * Current help overlay step: 0 when no help is shown, 1 to 5 while one of the five help views
     * is on top.
     */
    int indexHelp = 0;
    private Project mProject;
    private FrameLayout overlayFramelayout;
    private View mHelpView1;
    private View mHelpView2;
    private View mHelpView3;
    private View mHelpView4;
    private View mHelpView5;
    private ExpandableListView mExpandableListViewSamples = null;
    private ExpObject expandableListData = null;
    private RootAdapter mExpandableAdapter = null;
    private ImageView mPlaySampleButton = null;
    private ImageButton mPlayOwnSongButton = null;
    private LinearLayout linearLayoutSongPart1 = null;
    private LinearLayout linearLayoutSongPart2 = null;
    private LinearLayout linearLayoutSongPart3 = null;
    private LinearLayout linearLayoutSongPart4 = null;
    private LinearLayout linearLayoutSongPart5 = null;
    private LinearLayout linearLayoutSongPart6 = null;
    private LinearLayout linearLayoutSongPart7 = null;
    private LinearLayout linearLayoutSongPart8 = null;
    private LinearLayout linearLayoutSongPart9 = null;
    private LinearLayout linearLayoutSongPart10 = null;
    private LinearLayout linearLayoutSongPart11 = null;
    private LinearLayout linearLayoutSongPart12 = null;
    private ImageView mWaveformViewSample = null;
    private SeekBar mSeekBarSong = null;
    private Handler seekSongHandler = new Handler();
    private SeekBar mSeekBarSample = null;
    private Handler seekSampleHandler = new Handler();
    private TextView mTextViewCurrentSongName;
    private View mSeekBarSongView = null;
    private TextView mTextViewTrackDuration;
    private TextView textViewTracker;
    /**
     * Moves the sample seek bar to mpSample's position and posts itself again while zbyva, the
     * milliseconds left to the end, is positive, so polling stops on its own at the end of the
     * file.
     */
    private Runnable mUpdateSeekBarSample = new Runnable() {
        public void run() {

            int zbyva = (int) (mpSample.getDuration() - mpSample.getCurrentPosition());
            mSeekBarSample.setProgress((int) mpSample.getCurrentPosition());
            if (zbyva > 0) {
                seekSampleHandler.postDelayed(this, POST_DELAY);
            }
        }
    };
    /**
     * Song seek-bar poller. The bar spans all slots, so progress is the current slot's offset from
     * getSeekBarOffset plus the position inside that window scaled by the slot's zrychleni; the
     * check skips a window index equal to the sample count.
     */
    private Runnable mUpdateSeekBarSong = new Runnable() {
        public void run() {

            // if jsem ve trackeru a ne na konci(tam to nastavuju na 0)
            if (mTracker.getCurrentWindowIndex() != mProject.getTracker().getSamples().size()) {
                double zrychleni = mProject.getTracker().getSamples().get(mTracker.getCurrentWindowIndex()).getZrychleni();
                mSeekBarSong.setProgress(mProject.getTracker().getSeekBarOffset(mTracker.getCurrentWindowIndex()) + (int) (getCurrentPositionTracker() * zrychleni));
            }

            // Reposting only while mTracker wants to play lets pausing end the loop without an
            // explicit removeCallbacks.
            if (mTracker.getPlayWhenReady()) {
                seekSongHandler.postDelayed(this, POST_DELAY);
            }
        }
    };
    SimpleExoPlayer mpSample;
    /**
     * Sample preview bar listener. A drag pauses the preview and remembers whether it was playing;
     * the user's last progress value is kept and applied on release.
     */
    private SeekBar.OnSeekBarChangeListener mySeekBarSampleListener = new SeekBar.OnSeekBarChangeListener() {
        private boolean wasPlaying = false;
        private int mProgress = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek happens once on release rather than on every progress change, and playback
            // and polling resume only if the preview was playing when the drag began.
            mpSample.seekTo(mProgress);
            if (wasPlaying) {
                mpSample.setPlayWhenReady(true);
                seekSampleHandler.postDelayed(mUpdateSeekBarSample, POST_DELAY);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            wasPlaying = mpSample.getPlayWhenReady();
            mpSample.setPlayWhenReady(false);
            // The polling stops during the drag; release starts it again if it was playing.
            seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by code, such as the poller or a reset to 0, is ignored so only the
            // user's drag decides the seek target.
            if (fromUser) {
                mProgress = progress;
            }
        }
    };
    /**
     * Song bar listener. While dragging it turns a bar position into a slot index and a
     * millisecond offset inside that slot; release hands both to changeSong.
     */
    private SeekBar.OnSeekBarChangeListener mySeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public int index;
        public double vyslednePosunuti;
        private boolean wasPlaying;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Playback resumes only if it was on when the drag started, and the poller is
            // restarted because pausing ended its reposting.
            changeSong(index, (int) vyslednePosunuti, wasPlaying);

            if (wasPlaying) {
                seekSongHandler.postDelayed(mUpdateSeekBarSong, POST_DELAY);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The tracker is paused during the drag; its previous state is kept for
            // onStopTrackingTouch.
            wasPlaying = mTracker.getPlayWhenReady();
            pauseTrackerMediaPlayers();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            try {
                if (fromUser && seekBar.getId() == R.id.seekBarSong) {
                    double d = progress / mProject.getTracker().getMaxDuration();

                    // Every slot takes maxDuration units of the bar. With maxDuration 8000 and
                    // three slots (max 24000), progress 10000 gives d 1.25 and index 1.
                    index = (int) Math.floor(d);
                    // During the drag the player jumps to the start of the touched slot; the exact
                    // offset is applied only on release.
                    mTracker.seekTo(index, 0);

                    Sample sample = mProject.getTracker().getSamples().get(index);
                    // Continuing the example: offset 8000 and songOffset 2000; for a slot whose
                    // sample is as long as maxDuration, rozdil is 1 and vyslednePosunuti is 2000
                    // ms into that sample.
                    double offset = index * mProject.getTracker().getMaxDuration();
                    double songOffset = progress - offset;
                    double rozdil = sample.getDuration() / mProject.getTracker().getMaxDuration();
                    vyslednePosunuti = songOffset * rozdil;
                }
            } catch (Exception ex) {
                // Any exception here, for example from an index past the last sample, is only
                // logged, and index and vyslednePosunuti keep whatever was set before it.
                Log.e("IAMDJ", "onProgressChanged: " + ex.getMessage());
            }
        }
    };
    SimpleExoPlayer mTracker;

    /**
     * Both players are made with a default track selector and load control; each call returns a
     * new, separate instance.
     */
    private SimpleExoPlayer createExoPlayer() {
        TrackSelector trackSelector = new DefaultTrackSelector();
        LoadControl loadControl = new DefaultLoadControl();
        return ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ProjectsActivity.LogScreenOpen("Create_New_Project");

        indexHelp = 0;
        // The user agent string is passed to the data source factory used for local file playback.
        dataSourceFactory =
                new DefaultDataSourceFactory(
                        this, Util.getUserAgent(this, "IamTheDJ"), bandwidthMeter);

        Intent startIntent = getIntent();
        // The project arrives as a serializable extra; when it is missing, the rest of setup is
        // skipped and the user is sent back to ProjectsActivity.
        mProject = (Project) startIntent.getSerializableExtra("project");

        // The main layout sits in a FrameLayout so help views can be stacked on it; a child count
        // of 1 is used elsewhere to mean no help is showing.
        overlayFramelayout = new FrameLayout(this);
        setContentView(overlayFramelayout);

        View view = getLayoutInflater().inflate(R.layout.activity_new_project, overlayFramelayout, false);
        overlayFramelayout.addView(view);

        mHelpView1 = getLayoutInflater().inflate(R.layout.activity_new_project_help, overlayFramelayout, false);
        mHelpView2 = getLayoutInflater().inflate(R.layout.activity_new_project_help_2, overlayFramelayout, false);
        mHelpView3 = getLayoutInflater().inflate(R.layout.activity_new_project_help_3, overlayFramelayout, false);
        mHelpView4 = getLayoutInflater().inflate(R.layout.activity_new_project_help_4, overlayFramelayout, false);
        mHelpView5 = getLayoutInflater().inflate(R.layout.activity_new_project_help_5, overlayFramelayout, false);

        // Help opens by itself only on the first visit; the flag is written at once, so later
        // visits open without it.
        if (MyApp.mSharedPref.getBoolean("isFirstRunNewProject", true)) {
            showHideHelp();
            MyApp.mSharedPref.edit().putBoolean("isFirstRunNewProject", false).apply();
        }

        // The screen stays on while the activity is in front, so it does not sleep during
        // playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.action_bar_layout, null);
        actionBar.setCustomView(v);

        TextView textViewHeader = (TextView) findViewById(R.id.textViewHeader);
        textViewHeader.setText(R.string.create_a_new_project);

        mSeekBarSongView = findViewById(R.id.seekBarSongView);

        textViewTracker = (TextView) findViewById(R.id.textViewTracker);

        mSeekBarSample = (SeekBar) findViewById(R.id.seekBarSample);
        mSeekBarSample.setOnSeekBarChangeListener(mySeekBarSampleListener);
        mSeekBarSample.setVisibility(View.INVISIBLE);

        mSeekBarSong = (SeekBar) findViewById(R.id.seekBarSong);
        mSeekBarSong.setOnSeekBarChangeListener(mySeekBarListener);
        mTextViewTrackDuration = (TextView) findViewById(R.id.TextViewTrackDuration);

        linearLayoutSongPart1 = (LinearLayout) findViewById(R.id.linearLayoutSongPart1);
        linearLayoutSongPart2 = (LinearLayout) findViewById(R.id.linearLayoutSongPart2);
        linearLayoutSongPart3 = (LinearLayout) findViewById(R.id.linearLayoutSongPart3);
        linearLayoutSongPart4 = (LinearLayout) findViewById(R.id.linearLayoutSongPart4);
        linearLayoutSongPart5 = (LinearLayout) findViewById(R.id.linearLayoutSongPart5);
        linearLayoutSongPart6 = (LinearLayout) findViewById(R.id.linearLayoutSongPart6);
        linearLayoutSongPart7 = (LinearLayout) findViewById(R.id.linearLayoutSongPart7);
        linearLayoutSongPart8 = (LinearLayout) findViewById(R.id.linearLayoutSongPart8);
        linearLayoutSongPart9 = (LinearLayout) findViewById(R.id.linearLayoutSongPart9);
        linearLayoutSongPart10 = (LinearLayout) findViewById(R.id.linearLayoutSongPart10);
        linearLayoutSongPart11 = (LinearLayout) findViewById(R.id.linearLayoutSongPart11);
        linearLayoutSongPart12 = (LinearLayout) findViewById(R.id.linearLayoutSongPart12);

        // Each slot layout accepts drops for its own zero-based position, 0 to 11.
        linearLayoutSongPart1.setOnDragListener(new MyDragSongPartListener(0));
        linearLayoutSongPart2.setOnDragListener(new MyDragSongPartListener(1));
        linearLayoutSongPart3.setOnDragListener(new MyDragSongPartListener(2));
        linearLayoutSongPart4.setOnDragListener(new MyDragSongPartListener(3));
        linearLayoutSongPart5.setOnDragListener(new MyDragSongPartListener(4));
        linearLayoutSongPart6.setOnDragListener(new MyDragSongPartListener(5));
        linearLayoutSongPart7.setOnDragListener(new MyDragSongPartListener(6));
        linearLayoutSongPart8.setOnDragListener(new MyDragSongPartListener(7));
        linearLayoutSongPart9.setOnDragListener(new MyDragSongPartListener(8));
        linearLayoutSongPart10.setOnDragListener(new MyDragSongPartListener(9));
        linearLayoutSongPart11.setOnDragListener(new MyDragSongPartListener(10));
        linearLayoutSongPart12.setOnDragListener(new MyDragSongPartListener(11));

        // Long-pressing a slot opens the delete dialog for that position.
        linearLayoutSongPart1.setOnLongClickListener(new MySongClickListener(0));
        linearLayoutSongPart2.setOnLongClickListener(new MySongClickListener(1));
        linearLayoutSongPart3.setOnLongClickListener(new MySongClickListener(2));
        linearLayoutSongPart4.setOnLongClickListener(new MySongClickListener(3));
        linearLayoutSongPart5.setOnLongClickListener(new MySongClickListener(4));
        linearLayoutSongPart6.setOnLongClickListener(new MySongClickListener(5));
        linearLayoutSongPart7.setOnLongClickListener(new MySongClickListener(6));
        linearLayoutSongPart8.setOnLongClickListener(new MySongClickListener(7));
        linearLayoutSongPart9.setOnLongClickListener(new MySongClickListener(8));
        linearLayoutSongPart10.setOnLongClickListener(new MySongClickListener(9));
        linearLayoutSongPart11.setOnLongClickListener(new MySongClickListener(10));
        linearLayoutSongPart12.setOnLongClickListener(new MySongClickListener(11));

        mWaveformViewSample = (ImageView) findViewById(R.id.waveFormSample);
        // Long-pressing the preview waveform starts the drag that carries the tester path to a
        // slot.
        mWaveformViewSample.setOnLongClickListener(new SampleTouchListener());

        // Filled in slot order so index 0 is slot 1's waveform view.
        mImageViewWaveForms = new ArrayList<>();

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

        ImageView mWaveformViewSongPart8 = (ImageView) findViewById(R.id.waveFormViewSongPart8);
        mImageViewWaveForms.add(mWaveformViewSongPart8);

        ImageView mWaveformViewSongPart9 = (ImageView) findViewById(R.id.waveFormViewSongPart9);
        mImageViewWaveForms.add(mWaveformViewSongPart9);

        ImageView mWaveformViewSongPart10 = (ImageView) findViewById(R.id.waveFormViewSongPart10);
        mImageViewWaveForms.add(mWaveformViewSongPart10);

        ImageView mWaveformViewSongPart11 = (ImageView) findViewById(R.id.waveFormViewSongPart11);
        mImageViewWaveForms.add(mWaveformViewSongPart11);

        ImageView mWaveformViewSongPart12 = (ImageView) findViewById(R.id.waveFormViewSongPart12);
        mImageViewWaveForms.add(mWaveformViewSongPart12);

        // Dropping a path on the preview area makes it the new tester sample.
        View viewRelativeLayout = findViewById(R.id.relativeLayoutPlaySample);
        viewRelativeLayout.setOnDragListener(new MyDragListener());

        mPlaySampleButton = (ImageView) findViewById(R.id.imageButtonPlay);

        mPlayOwnSongButton = (ImageButton) findViewById(R.id.imageButtonPlayOwnSong);

        mTextViewCurrentSongName = (TextView) findViewById(R.id.textViewCurrentSongName);

        mExpandableListViewSamples = (ExpandableListView) findViewById(R.id.expandableListViewSamples);

        // otevritu si datasource
        if (MyApp.mPackagesDataSource == null) {
            // The shared packages data source is opened once and kept on MyApp for reuse.
            MyApp.mPackagesDataSource = new PackagesDataSource(this);
            MyApp.mPackagesDataSource.open();
        }

        // pokud nemam zadny projekt
        if (mProject == null) {

            // NEW_TASK with CLEAR_TOP brings ProjectsActivity to the front, and this activity also
            // finishes itself.
            Intent intent = new Intent(NewProjectActivity.this, ProjectsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        } else {
            // data do seznamu zadani
            List<MusicPackage> packages = MyApp.mPackagesDataSource.getAllDownloadedPackages(true);

            // The three roots are added in this order, which makes the parts root group index 2,
            // the value the group click listener relies on.
            String[] titles = {getString(R.string.main_genre), getString(R.string.other_genres), getString(R.string.parts)};

            expandableListData = new ExpObject();

            ExpObject rootMainGenre = new ExpObject();
            rootMainGenre.setTitle(titles[0]);

            ExpObject rootOtherGenres = new ExpObject();
            rootOtherGenres.setTitle(titles[1]);

            ExpObject rootParts = new ExpObject();
            rootParts.setTitle(titles[2]);

            // Each downloaded package becomes a node carrying its name, folder path, id and genre,
            // sorted into the main or other genres root.
            for (MusicPackage balicek : packages) {
                ExpObject parent = new ExpObject();
                parent.setTitle(balicek.getName());
                parent.setPath(balicek.getPackagePath());
                parent.setId(balicek.getId());
                parent.setGenre(balicek.getGenre());

                // The package goes under main genre when its genre text contains the project's
                // genre, ignoring case; for example project genre "pop" matches package genre "Pop
                // Rock".
                if (isValidPackage(balicek.getGenre())) {
                    rootMainGenre.getChildren().add(parent);
                } else {
                    rootOtherGenres.getChildren().add(parent);
                }
            }

            // A fixed MyLoops entry pointing at the rendered loops folder is always added to other
            // genres, with a random id.
            addMyLoopsPackage(rootOtherGenres);

            expandableListData.getChildren().add(rootMainGenre);
            expandableListData.getChildren().add(rootOtherGenres);

            expandableListData.getChildren().add(rootParts);

            if (!expandableListData.getChildren().isEmpty()) {

                ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

                    // Index of the parts root in expandableListData, set by the order the roots
                    // were added.
                    final int index_parts_group = 2;

                    @Override
                    public boolean onGroupClick(ExpandableListView eListView, View view,
                                                int groupPosition, long id) {

                        try {

                            // The clicked row's name TextView carries the folder path in its tag;
                            // that folder's subfolders become the part groups.
                            RelativeLayout rel = (RelativeLayout) view;
                            TextView tv = (TextView) rel.findViewById(R.id.textViewName);
                            String path = (String) tv.getTag();

                            File f = new File(path);

                            // nactu znova parts
                            ExpObject rootParts = expandableListData.getChildren().get(index_parts_group);
                            rootParts.getChildren().clear();

                            // listFiles returns null when the path is not a readable directory;
                            // the code then lists the parent folder instead.
                            File[] dirs = f.listFiles();

                            // pokud nemam subslozky(=POP,POP ROCK), vezmu parents
                            if (dirs == null) {
                                // If the parent cannot be listed either, a toast is shown and
                                // false is returned; the finally block still refreshes the
                                // adapters.
                                dirs = f.getParentFile().listFiles();

                                if (dirs == null) {
                                    Toast.makeText(NewProjectActivity.this, "No files found!", Toast.LENGTH_LONG).show();
                                    return false;
                                }

                            }

                            // Only subdirectories become part groups; plain files at this level
                            // are skipped.
                            for (File dir : dirs) {

                                if (dir.isDirectory()) {

                                    ExpObject parent = new ExpObject();
                                    parent.setTitle(dir.getName());
                                    // The group's path is its containing folder, while each child
                                    // keeps the full path of one file.
                                    parent.setPath(dir.getParentFile().getAbsolutePath());

                                    File[] files = dir.listFiles();

                                    for (File file : files) {
                                        // Waveform images (.png) and the .nomedia marker are
                                        // hidden, so only playable files are listed; comparison
                                        // ignores case.
                                        if (!FilenameUtils.getExtension(file.getName()).equalsIgnoreCase("png")
                                                && !file.getName().equalsIgnoreCase(".nomedia")) {
                                            ExpObject child = new ExpObject();
                                            child.setTitle(file.getName());
                                            child.setPath(file.getAbsolutePath());

                                            parent.getChildren().add(child);
                                        }
                                    }

                                    rootParts.getChildren().add(parent);

                                }
                            }

                            // The rebuilt parts group is expanded so the new entries show at once.
                            mExpandableListViewSamples.expandGroup(index_parts_group);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs even after an exception, so the list always redraws, including
                            // after a partly built or cleared parts group.
                            mExpandableAdapter.getSecondAdapter(index_parts_group).notifyDataSetChanged();
                            mExpandableAdapter.notifyDataSetChanged();
                        }
                        // Returning false leaves the list view's own expand and collapse behavior
                        // in place for the clicked group.
                        return false;
                    }
                };

                // The listener is handed to RootAdapter, which decides where group clicks are
                // wired.
                mExpandableAdapter = new RootAdapter(this, expandableListData, groupClickListener);

                // setting list adapter
                mExpandableListViewSamples.setAdapter(mExpandableAdapter);

                // Group 0 is the main genre root, so packages matching the project genre open
                // expanded.
                mExpandableListViewSamples.expandGroup(0);
            }

            // prehravac samplu
            mpSample = createExoPlayer();
            mTracker = createExoPlayer();

            // tracker listener
            mTracker.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // When the song finishes, endOfSong rewinds the tracker to slot 0 and resets
                    // the bar and button.
                    if (playbackState == ExoPlayer.STATE_ENDED) endOfSong();
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

                @Override
                public void onPositionDiscontinuity() {
                }
            });

            // At the end of the preview the player is stopped and rewound; when it becomes ready,
            // the bar's max and the name label with its duration are set from the loaded file.
            mpSample.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

                    if (playbackState == ExoPlayer.STATE_ENDED) {
                        stopSampleMediaPlayer();
                        mpSample.seekTo(0);
                        mSeekBarSample.setProgress(0);
                    }

                    if (playbackState == ExoPlayer.STATE_READY) {
                        String time = formatDuration(mpSample.getDuration());
                        mSeekBarSample.setMax((int) mpSample.getDuration());
                        mTextViewCurrentSongName.setText(FilenameUtils.getBaseName(mProject.getTester().getName()) + " (" + time + ")");
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

                @Override
                public void onPositionDiscontinuity() {
                }
            });

            // Order matters: durations and maxDuration are computed first, then waveforms are
            // drawn, then the tracker source is built from the same slot list.
            updateSongSeekBar();

            actualizeSongWaveForm();

            prepareMediaSourceTracker();

            // A tester saved with the project is loaded into the preview player right away.
            if (mProject.getTester() != null) {
                setNewSample();
            }
        }
    }

    /**
     * Adds the user's rendered loops folder as a pseudo package so it can be browsed like any
     * other.
     */
    private void addMyLoopsPackage(ExpObject rootOtherGenres) {
        ExpObject myLoops = new ExpObject();
        myLoops.setTitle("MyLoops");
        myLoops.setPath(RenderingLoopActivity.LOOPS_DIRECTORY);
        myLoops.setId(UUID.randomUUID().toString());
        myLoops.setGenre("MyLoops");
        rootOtherGenres.getChildren().add(myLoops);
    }

    /**
     * Advances the help overlay one step, swapping the current view for the next; on step 5 it
     * closes help. It has the public void(View) shape used for layout click handlers.
     */
    public void changeHelp(View v) {
        if (indexHelp == 1) {
            indexHelp = 2;
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.addView(mHelpView2);
        } else if (indexHelp == 2) {
            indexHelp = 3;
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.addView(mHelpView3);
        } else if (indexHelp == 3) {
            indexHelp = 4;
            overlayFramelayout.removeView(mHelpView3);
            overlayFramelayout.addView(mHelpView4);
        } else if (indexHelp == 4) {
            indexHelp = 5;
            overlayFramelayout.removeView(mHelpView4);
            overlayFramelayout.addView(mHelpView5);
        } else if (indexHelp == 5) {
            showHideHelp();
        }
    }

    /**
     * Toggles help. With only the main content present it shows step 1; otherwise all five help
     * views are removed so whichever step is showing goes.
     */
    private void showHideHelp() {
        if (overlayFramelayout.getChildCount() == 1) { // The helpview isn't shown yet.
            indexHelp = 1;
            overlayFramelayout.addView(mHelpView1);
        } else { // The helpview is already shown.
            indexHelp = 0;
            overlayFramelayout.removeView(mHelpView1);
            overlayFramelayout.removeView(mHelpView2);
            overlayFramelayout.removeView(mHelpView3);
            overlayFramelayout.removeView(mHelpView4);
            overlayFramelayout.removeView(mHelpView5);
        }
    }

    /**
     * True when a wired headset or a Bluetooth A2DP output is active; used to block playback when
     * MyApp.mIsOnlySluchatkaEnabled is set.
     */
    private boolean isHeadPhonesConnected() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn();
    }

    /**
     * Loads the tester's waveform image into the preview area, or an image from
     * Utils.getRandomLoopImage when no matching .png exists.
     */
    private void createWaveFormSample() {
        // The image path is the sample path with ".ogg" replaced by ".png", for example "beat.ogg"
        // becomes "beat.png"; String.replace changes every occurrence in the path.
        File waveForm = new File(mProject.getTester().getAbsolutePath().replace(".ogg", ".png"));

        if (waveForm.exists()) {
            String uri = Uri.fromFile(waveForm).toString();
            String decodedUri = Uri.decode(uri);

            Glide.with(this).load(decodedUri).crossFade().into(mWaveformViewSample);
        } else {

            Glide.with(this).load(Utils.getRandomLoopImage(this)).crossFade().into(mWaveformViewSample);

        }
    }

    /**
     * Seeks the tracker to window index at vyslednePosunuti milliseconds and sets whether it
     * plays; seek errors are printed and otherwise ignored.
     */
    protected void changeSong(int index, int vyslednePosunuti, boolean wasPlaying) {
        try {
            mTracker.setPlayWhenReady(wasPlaying);
            mTracker.seekTo(index, vyslednePosunuti);
        } catch (IllegalSeekPositionException ex) {

            ex.printStackTrace();
        } catch (Exception ex) {

            ex.printStackTrace();
        }
    }

    // pokud jsem otevetel new project, chci zobrazit drivejsi waveformy
    private void actualizeSongWaveForm() {

        // index advances for every entry, including ones with an empty path, so each waveform
        // lands in the view of its own slot.
        int index = 0;

        for (Sample sample : mProject.getTracker().getSamples()) {
            if (!TextUtils.isEmpty(sample.getPath())) {
                createWaveFormSong(sample.getPath(), index);
            }
            index++;
        }
    }

    /**
     * Same waveform lookup as the preview, but the target is the slot view at position.
     */
    private void createWaveFormSong(String file, int position) {

        File waveForm = new File(file.replace(".ogg", ".png"));

        if (waveForm.exists()) {

            String uri = Uri.fromFile(waveForm).toString();
            String decodedUri = Uri.decode(uri);

            Glide.with(this).load(decodedUri).crossFade().into(mImageViewWaveForms.get(position));
        } else {

            Glide.with(this).load(Utils.getRandomLoopImage(this)).crossFade().into(mImageViewWaveForms.get(position));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Leaving the screen pauses both players and resets the song button to its play icon.
     */
    @Override
    public void onPause() {
        super.onPause();

        pauseTrackerMediaPlayers();
        stopSampleMediaPlayer();
        mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
    }

    /**
     * The players are released once the screen is gone. With no project they were never made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mpSample != null) {
            mpSample.release();
            mTracker.release();
        }
    }

    /**
     * Pausing only clears playWhenReady; the position is kept so playback can resume from there.
     */
    private void pauseTrackerMediaPlayers() {
        mTracker.setPlayWhenReady(false);
    }

    private void startTrackerMediaPlayers(int index) {
    }

    /**
     * Settings opens its activity, help toggles the overlay, and the home button saves before
     * leaving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = true;
        int id = item.getItemId();

        if (id == R.id.action_settings) {

            Intent myIntent = new Intent(NewProjectActivity.this, SettingsActivity.class);
            NewProjectActivity.this.startActivity(myIntent);

        } else if (id == R.id.action_help) {
            showHideHelp();
        } else if (id == android.R.id.home) {

            saveProjectClick(null);
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    /**
     * Toggles the preview player. The song is paused first and its poller removed, so only one
     * player sounds at a time.
     */
    public void playSampleClick(View v) {

        if (mProject.getTester() == null) {
            Toast.makeText(this, R.string.please_choose_a_sample, Toast.LENGTH_LONG).show();
        } else {

            mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
            seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
            pauseTrackerMediaPlayers();

            if (mpSample.getPlayWhenReady()) {
                stopSampleMediaPlayer();
            } else {

                // With the headphone-only option on and no headphones connected, a toast is shown
                // and nothing plays.
                if (MyApp.mIsOnlySluchatkaEnabled && !isHeadPhonesConnected()) {
                    Toast.makeText(this, R.string.sluchatka, Toast.LENGTH_LONG).show();
                } else {
                    mPlaySampleButton.setImageResource(R.drawable.play_button_pause_background);
                    mpSample.setPlayWhenReady(true);
                    mSeekBarSample.setMax((int) mpSample.getDuration());
                    seekSampleHandler.postDelayed(mUpdateSeekBarSample, POST_DELAY);
                }
            }
        }
    }

    /**
     * Pauses the preview, resets its button and stops the sample poller.
     */
    private void stopSampleMediaPlayer() {
        mPlaySampleButton.setImageResource(R.drawable.play_button_playing_background);
        mpSample.setPlayWhenReady(false);

        seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
    }

    /**
     * Saves the project, then returns to the project list.
     */
    public void saveProjectClick(View v) {

        saveProject();
        backToHome();
    }

    /**
     * Back leaves without saving when no help is shown; with help showing it only closes the help.
     */
    @Override
    public void onBackPressed() {
        if (overlayFramelayout.getChildCount() == 1) {
            backToHome();
        } else {
            showHideHelp();
        }
    }

    /**
     * Stops both pollers, then writes the slot list and the tester path to the project data
     * source; a missing tester is stored as an empty path.
     */
    private void saveProject() {

        seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
        seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);


        String testerPath = "";

        File f = mProject.getTester();
        if (f != null) {
            testerPath = f.getAbsolutePath();
        }

        MyApp.mProjectDataSource.updateProject(mProject.getId(), mProject.getTracker().getSamples(), testerPath);
    }

    /**
     * Stops both pollers and brings ProjectsActivity forward; FLAG_ACTIVITY_CLEAR_TOP clears
     * activities above an existing instance of it.
     */
    private void backToHome() {

        seekSampleHandler.removeCallbacks(mUpdateSeekBarSample);
        seekSongHandler.removeCallbacks(mUpdateSeekBarSong);

        Intent intent = new Intent(NewProjectActivity.this, ProjectsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Prepares mpSample with the tester file, paused, so READY fills in the duration without
     * playback starting.
     */
    private void createSamplePlayer() {

        MediaSource videoSource = new ExtractorMediaSource(Uri.fromFile(new File(mProject.getTester().getAbsolutePath())),
                dataSourceFactory, extractorsFactory, null, null);

        mpSample.setPlayWhenReady(false);
        mpSample.prepare(videoSource);
    }

    /**
     * pokud vyberu novy sample, puvodni away
     */
    public void setNewSample() {

        // The waveform and bar are shown before loading; the old preview is stopped before the new
        // source is prepared, and any error is printed.
        createWaveFormSample();
        mSeekBarSample.setVisibility(View.VISIBLE);

        try {
            stopSampleMediaPlayer();
            createSamplePlayer();

            mSeekBarSample.setProgress(0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats milliseconds as minutes and remaining seconds, each padded to two digits; 125000 ms
     * gives "02:05", and a length of 100 minutes or more prints three minute digits.
     */
    private String formatDuration(long dur) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(dur), TimeUnit.MILLISECONDS.toSeconds(dur) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dur)));
    }

    /**
     * True only when the list holds a null and nothing non-null comes after the first one, meaning
     * the nulls are all at the end. [A, null] gives true, [A, null, B] false, [A] and an empty
     * list false.
     */
    public boolean canDelete(List<Sample> array) {
        boolean canDelete = false;
        for (Sample element : array) {
            if (canDelete && element != null) {
                canDelete = false;
                break;
            }
            if (element == null) canDelete = true;
        }
        return canDelete;
    }

    /**
     * Removes the sample at postion; the result keeps every other sample at its own slot index.
     */
    private void deleteSongSample(int postion) {

        pauseTrackerMediaPlayers();

        //pokud jsem na posledni pozici, muzu jenom smazat, pokud je pred mnou 'mezera', tak tam musim dat null, abych na to "nahml", tim pak nemuzu zkratit mProject.getTracker().getSamples()
        if (postion + 1 == mProject.getTracker().getSamples().size()) {
            // The last slot can simply be removed, as no later slot moves.
            mProject.getTracker().getSamples().remove(postion);

            // testnu zda jsem nesmazal posledni prvek a nepokazil tim indexy u songseekbaru!
            if (canDelete(mProject.getTracker().getSamples())) {
                // After removing the last slot, nulls left at the end are dropped too: [A, null,
                // C] with slot 2 deleted becomes [A, null] and then [A].
                mProject.getTracker().getSamples().removeAll(Collections.singleton(null));
            }

        } else {
            // pokud existuje za mnou zaznam, nastavim ho na null, abych vytvoril mezni zaznam mezi trackerem a smazanym
            mProject.getTracker().getSamples().set(postion, null);
        }

        // The tracker is rewound and the bar, waveform and player source are rebuilt from the
        // edited list.
        endOfSong();

        updateSongSeekBar();

        // The cleared slot shows nothing in place of its old waveform.
        mImageViewWaveForms.get(postion).setImageResource(android.R.color.transparent);

        prepareMediaSourceTracker();
    }

    /**
     * Resets song playback: poller removed, tracker paused at the start of window 0, bar at 0 and
     * play icon restored.
     */
    private void endOfSong() {

        Log.i("IAMDJ", "endOfSong");

        seekSongHandler.removeCallbacks(mUpdateSeekBarSong);
        mTracker.setPlayWhenReady(false);
        mTracker.seekTo(0, 0);
        mSeekBarSong.setProgress(0);

        mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
    }

    /**
     * Export needs at least one sample and no empty slot between samples; the project is saved,
     * then passed to NameSongActivity.
     */
    public void exportSong(View v) {

        if (mProject.getTracker().getSamples().size() > 0) {

            // Any null slot stops the export with a toast asking the user to fill the gap.
            for (Sample sample : mProject.getTracker().getSamples()) {
                if (sample == null) {
                    Toast.makeText(this, R.string.cannot_export_song_please_fill_empty_places_between_samples, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            saveProject();


            Intent myIntent = new Intent(NewProjectActivity.this, NameSongActivity.class);
            myIntent.putExtra("project", mProject);
            NewProjectActivity.this.startActivity(myIntent);
        } else {

            Toast.makeText(this, R.string.you_have_to_add_some_sample_to_tracker, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toggles song playback; the preview is stopped first so the two players never play together.
     */
    public void playOwnSong(View v) {

        if (mProject.getTracker().getSamples().size() <= 0) {

            Toast.makeText(this, R.string.choose_sample, Toast.LENGTH_LONG).show();
        } else {


            if (mpSample != null && mpSample.getPlayWhenReady()) {
                stopSampleMediaPlayer();
            }

            if (mTracker.getPlayWhenReady()) {
                mPlayOwnSongButton.setImageResource(R.drawable.play_button_playing_background);
                seekSongHandler.removeCallbacks(mUpdateSeekBarSong);

                pauseTrackerMediaPlayers();
            } else {

                if (MyApp.mIsOnlySluchatkaEnabled && !isHeadPhonesConnected()) {
                    Toast.makeText(this, R.string.sluchatka, Toast.LENGTH_LONG).show();
                } else {
                    // Durations are refreshed right before playback. False means a null slot or
                    // an unreadable sample, so the song cannot be played.
                    if (!updateSongSeekBar()) {
                        Toast.makeText(this, R.string.this_song_can_t_play, Toast.LENGTH_LONG).show();
                    } else {

                        mPlayOwnSongButton.setImageResource(R.drawable.play_button_pause_background);

                        mTracker.setPlayWhenReady(true);
                        seekSongHandler.postDelayed(mUpdateSeekBarSong, POST_DELAY);
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the tracker's source from the slots in order; null and empty-path slots are left
     * out, so window numbers match slot positions only when there are no gaps, which playOwnSong
     * checks before playing.
     */
    private void prepareMediaSourceTracker() {
        ArrayList<MediaSource> ms = new ArrayList<>();

        for (Sample s : mProject.getTracker().getSamples()) {
            if (s != null && !TextUtils.isEmpty(s.getPath())) {
                MediaSource videoSource = new ExtractorMediaSource(Uri.fromFile(new File(s.getPath())),
                        dataSourceFactory, extractorsFactory, null, null);

                ms.add(videoSource);
            }
        }

        // Preparing a new source resets the tracker, so the callers rewind it to the start through
        // endOfSong.
        ConcatenatingMediaSource concatenatedSource = new ConcatenatingMediaSource(ms.toArray(new MediaSource[ms.size()]));

        mTracker.prepare(concatenatedSource);
    }

    /**
     * Position in milliseconds inside the current window, not inside the whole song.
     */
    private int getCurrentPositionTracker() {
        return (int) mTracker.getCurrentPosition();
    }

    /**
     * Recomputes every sample's duration and zrychleni and the song bar's max. It returns false
     * when a slot is null or an exception is thrown (after a toast), which playOwnSong takes as
     * "cannot play".
     */
    private boolean updateSongSeekBar() {

        try {
            long songsDuration = 0;

            // With samples present, the track hint is hidden and the bar's width is sized to the
            // number of filled slots.
            if (mProject.getTracker().getSamples().size() > 0) {

                textViewTracker.setVisibility(View.GONE);

                // Layout weights: the bar's container gets the sample count and the bar gets
                // twelve minus it; with 5 samples that is 5 and 7.
                mSeekBarSongView.setLayoutParams(new TableLayout.LayoutParams
                        (TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, mProject.getTracker().getSamples().size()));

                mSeekBarSong.setLayoutParams(new TableLayout.LayoutParams
                        (TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 12 - mProject.getTracker().getSamples().size()));

                Resources r = getResources();
                // Right margin in dp is the sample count minus 23, plus 1 above three samples: 5
                // samples gives -17 dp, 2 samples gives -21 dp.
                int dp = mProject.getTracker().getSamples().size() - 23;
                if (mProject.getTracker().getSamples().size() > 3) {
                    dp++;
                }
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSeekBarSong.getLayoutParams();
                params.setMargins(0, 0, px, 0);
                mSeekBarSong.setLayoutParams(params);

                // Retrieve the specified metadata from media files

                for (Sample sample : mProject.getTracker().getSamples()) {

                    // A null slot hides the bar and makes the call return false before any
                    // duration is read.
                    if (sample == null) {
                        mSeekBarSong.setVisibility(View.GONE);
                        mTextViewTrackDuration.setText("-");
                        return false;
                    }

                    // The retriever is released in finally even when setDataSource throws; a
                    // missing duration makes parseInt throw, and the outer catch shows the error
                    // toast.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    String duration;
                    try {
                        metaRetriever.setDataSource(sample.getPath());
                        duration =
                                metaRetriever.
                                        extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    } finally {
                        metaRetriever.release();
                    }

                    int durationMs = Integer.parseInt(duration);

                    // maxDuration keeps the largest duration seen, and it is the width each slot
                    // gets on the bar.
                    if (mProject.getTracker().getMaxDuration() < durationMs) {
                        mProject.getTracker().setMaxDuration(durationMs);
                    }

                    sample.setDuration(durationMs);

                    songsDuration += durationMs;
                }

                // zrychleni is maxDuration over the sample's duration; with samples of 4000 and
                // 8000 ms, they get 2 and 1.
                for (Sample sample : mProject.getTracker().getSamples()) {
                    double zrychleni = mProject.getTracker().getMaxDuration() / sample.getDuration();
                    sample.setZrychleni(zrychleni);
                }

                // Same example: two slots of 8000 give a bar max of 16000, the total is 12000 ms,
                // shown as "00:12" and stored as 12 seconds.
                int seekBarMax = (int) (mProject.getTracker().getMaxDuration() * mProject.getTracker().getSamples().size());
                mSeekBarSong.setMax(seekBarMax);

                Log.i("IAMDJ", "mSeekBarSong.getMax: " + mSeekBarSong.getMax());

                mProject.setSeconds(TimeUnit.MILLISECONDS.toSeconds(songsDuration));
                mTextViewTrackDuration.setText(formatDuration(songsDuration));
                mSeekBarSong.setVisibility(View.VISIBLE);

            } else { // Pokud nemam zadny sample pro stopu, skryjeme seekbar
                // No samples: the bar is hidden, the duration shows "-" and the tracker hint is
                // shown.
                mSeekBarSong.setVisibility(View.GONE);
                mTextViewTrackDuration.setText("-");

                textViewTracker.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            Toast.makeText(this, "Error: " + ex.getMessage() + " Try open this page again!", Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    /**
     * Case-insensitive containment test of the project's genre inside the package's genre.
     */
    private boolean isValidPackage(String genrePackage) {
        String genre = mProject.getGenre().toLowerCase();
        return genrePackage.toLowerCase().contains(genre);
    }

    /**
     * Drag source for the preview waveform: with a tester set, the drag carries its absolute path
     * as plain text labelled "path", and the view is passed as local state.
     */
    class SampleTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            if (mProject.getTester() != null) {
                ClipData data = ClipData.newPlainText("path", mProject.getTester().getAbsolutePath());

                View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                v.startDrag(data, shadowBuilder, v, 0);
            }
            return false;
        }
    }

    /**
     * Drop target for one slot. A path can replace a filled or null slot, or be appended right
     * after the last one; a position further out is refused with a toast.
     */
    class MyDragSongPartListener implements View.OnDragListener {

        int postion;

        public MyDragSongPartListener(int position) {
            postion = position;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // Returning true for every event, including DRAG_STARTED, keeps the view receiving the
            // later events of the drag, so the drop arrives.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Obdrzel jsem nejakemu view string(path)

                    ClipData data = event.getClipData();
                    String filePath = data.getItemAt(0).getText().toString();


                    // With two slots filled, a drop on slot 2 appends and a drop on slot 3 or
                    // later is refused.
                    if (postion > mProject.getTracker().getSamples().size()) {
                        Toast.makeText(NewProjectActivity.this, R.string.you_cannot_add_sample_here, Toast.LENGTH_LONG).show();
                        break;
                    } else if (postion == mProject.getTracker().getSamples().size()) {
                        // A new Sample starts with zeroes for its numeric fields;
                        // updateSongSeekBar fills in the duration and zrychleni.
                        mProject.getTracker().getSamples().add(postion, new Sample(filePath, 0, 0));
                    } else {
                        mProject.getTracker().getSamples().set(postion, new Sample(filePath, 0, 0));
                    }

                    // Playback stops and rewinds before the list-dependent views and the tracker
                    // source are rebuilt.
                    pauseTrackerMediaPlayers();
                    endOfSong();

                    // Waveform first, then durations and the bar, then the player source, matching
                    // the order used in onCreate.
                    createWaveFormSong(mProject.getTracker().getSamples().get(postion).getPath(), postion);
                    updateSongSeekBar();

                    prepareMediaSourceTracker();

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }

            return true;
        }

    }

    /**
     * Long-press handler of one slot; it does nothing unless the slot holds a sample with a path.
     */
    class MySongClickListener implements View.OnLongClickListener {

        int postion;

        public MySongClickListener(int position) {
            postion = position;
        }

        @Override
        public boolean onLongClick(View v) {

            // neni co smazat....
            if (mProject.getTracker().getSamples() == null || mProject.getTracker().getSamples().size() < postion + 1 ||
                    mProject.getTracker().getSamples().get(postion) == null || TextUtils.isEmpty(mProject.getTracker().getSamples().get(postion).getPath()))
                return false;

            File f = new File(mProject.getTracker().getSamples().get(postion).getPath());
            // The dialog shows the sample's base file name and the name of the folder two levels
            // above the file; the positive button deletes the slot.
            new AlertDialog.Builder(NewProjectActivity.this)
                    .setTitle("Informace")
                    .setMessage(getString(R.string.sample) + FilenameUtils.getBaseName(f.getName()) + getString(R.string.genre) + f.getParentFile().getParentFile().getName())
                    .setPositiveButton(R.string.smazat, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // continue with delete

                            deleteSongSample(postion);
                        }
                    })
                    .setNegativeButton(R.string.zpet, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // do nothing
                        }
                    })
                    .show();

            // Returning false leaves the long press not consumed, even after the dialog has been
            // shown.
            return false;
        }

    }

    /**
     * Drop target of the preview area: any dropped path becomes the project's tester and is loaded
     * paused.
     */
    class MyDragListener implements View.OnDragListener {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // do nothing
                    break;

                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    // Obdrzel jsem nejakemu view string(path)

                    ClipData data = event.getClipData();
                    String filePath = data.getItemAt(0).getText().toString();

                    // The tester is replaced in the project object right away; it is stored only
                    // when saveProject runs.
                    mProject.setTester(new File(filePath));

                    setNewSample();

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                default:
                    break;
            }

            return true;
        }

    }
}
