/*
 * Holds process-wide state as static fields that activities read directly: preferences, a Jackson
 * mapper, the two SQLite data sources, one Volley queue, the image loader, the storage path and a
 * few settings. onCreate starts crash reporting, Firebase and app event logging, then builds these
 * shared objects so they exist before any activity runs. Other code that opens a data source
 * checks for null first. MainActivity later overwrites the path and the flags from preferences.
 */
package cz.dalnodex.iamdj;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.sqlite.PackagesDataSource;
import cz.dalnodex.iamdj.sqlite.ProjectsDataSource;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {
    /**
     * Assigned in onCreate; getInstance returns null before that.
     */
    private static MyApp singleton;
    public static MyApp getInstance() {
        return singleton;
    }

    /**
     * BASE_PATH and both flags below stay at these defaults until MainActivity.initGlobals reads
     * them from preferences.
     */
    public static String BASE_PATH = null;
    public static ObjectMapper jsonObjectMapper = null;
    public static ProjectsDataSource mProjectDataSource = null;
    public static PackagesDataSource mPackagesDataSource = null;
    public static SharedPreferences mSharedPref = null;
    public static String mProducentName = null;
    public static boolean mIsMobileDataDownloadDisabled = false;
    public static boolean mIsOnlySluchatkaEnabled = false;
    private static RequestQueue mRequestQueue;
    public static ImageLoader mImageLoader = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static String getBASE_PATH() {
        return BASE_PATH;
    }


    public static SharedPreferences getmSharedPref() {
        return mSharedPref;
    }

    public static void setmSharedPref(SharedPreferences mSharedPref) {
        MyApp.mSharedPref = mSharedPref;
    }


    public static String getmProducentName() {
        return mProducentName;
    }


    /**
     * Collects each distinct genre of the downloaded packages in first-seen order; for example,
     * packages with genres House, Techno, House give [House, Techno]. It needs mPackagesDataSource
     * to be open, and the contains check scans the list once per package.
     */
    public static List<String> getAllGenres() {
        List<String> genres = new ArrayList<String>();
        List<MusicPackage> packs = mPackagesDataSource.getAllDownloadedPackages(true);
        for (MusicPackage musicPackage : packs) {
            if (!genres.contains(musicPackage.getGenre())) {
                genres.add(musicPackage.getGenre());
            }
        }
        return genres;
    }

    /**
     * Created lazily on the application context, so the queue holds no reference to the activity
     * passed in; later calls return the same queue.
     */
    public static RequestQueue getRequestQueue(Context con) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(con.getApplicationContext());
        }
        return mRequestQueue;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        AppEventsLogger.activateApp(this);
        // getRequestQueue stores the queue itself, so this line only forces creation at startup.
        mRequestQueue = getRequestQueue(this);
        jsonObjectMapper = new ObjectMapper();
        // A preference file named after the package and private to this app; MainActivity reads
        // its keys.
        mSharedPref = getSharedPreferences("cz.dalnodex.iamdj", Context.MODE_PRIVATE);
        // RGB_565 stores 2 bytes per pixel instead of 4, and the memory cache below may use 35% of
        // the app's available memory.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext()).defaultDisplayImageOptions(defaultOptions).memoryCacheSizePercentage(35)
                .build();
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);

        // Null when no ProducentName has been saved.
        mProducentName = mSharedPref.getString("ProducentName", null);
        if (mProjectDataSource == null) {
            mProjectDataSource = new ProjectsDataSource(this);
            mProjectDataSource.open();
        }
        if (mPackagesDataSource == null) {
            mPackagesDataSource = new PackagesDataSource(this);
            mPackagesDataSource.open();
        }
    }
}
