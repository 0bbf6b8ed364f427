package cz.dalnodex.iamdj;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;

import cz.dalnodex.iamdj.classes.MusicPackage;
import cz.dalnodex.iamdj.sqlite.PackagesDataSource;
import cz.dalnodex.iamdj.sqlite.ProjectsDataSource;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import packserver.PackServer;

/**
 * Starts the pack server stand-in once (the app's HTTP proxy setting points at it) and gives each
 * test a fresh app state: MyApp keeps its statics between tests, so they are set anew here.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    private static HttpServer server;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = PackServer.start(0);
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        MyApp.BASE_PATH = Environment.getExternalStorageDirectory() + "/IAMDJ";
        new File(MyApp.BASE_PATH).mkdirs();
        MyApp.mProducentName = null;
        MyApp.mIsMobileDataDownloadDisabled = false;
        MyApp.mIsOnlySluchatkaEnabled = false;
        MyApp.mProjectDataSource = new ProjectsDataSource(app);
        MyApp.mProjectDataSource.open();
        MyApp.mPackagesDataSource = new PackagesDataSource(app);
        MyApp.mPackagesDataSource.open();
        failRequests(null);
        // help overlays show by themselves only on a first run; tests open the screens as a returning user
        MyApp.mSharedPref.edit().putBoolean("isFirstRunMainActivity", false).putBoolean("isFirstRunProjects", false)
                .putBoolean("isFirstRunPackActivity", false).putBoolean("isFirstRunNewProject", false)
                .putBoolean("isFirstRunUpload", false).putBoolean("isFirstRunUploadLoop", false)
                .putBoolean("isFirstRunSettings", false).putBoolean("isFirstRunLoopsActivity", false)
                .putBoolean("isFirstRunNewLoopActivity", false).commit();
    }

    /** From now on the app's requests whose URL holds the given text fail as on a lost connection; null: none. */
    protected static void failRequests(final String urlPart) throws Exception {
        RequestQueue queue = null;
        if (urlPart != null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack() {
                @Override
                public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
                    if (request.getUrl().contains(urlPart)) {
                        throw new IOException("no connection");
                    }
                    return super.executeRequest(request, headers);
                }
            }));
            queue.start();
        }
        Field field = MyApp.class.getDeclaredField("mRequestQueue");
        field.setAccessible(true);
        field.set(null, queue);
    }

    /** Runs the main looper until the condition holds: network answers and background tasks land there. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(cls) : Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    /** The activity that the given one started last, started for real. */
    protected static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Downloads a pack of the given feed through PackageDetailActivity, as a user does from a grid. */
    protected static MusicPackage download(boolean loops, String id) throws Exception {
        String url = loops ? Globals.getAllLoopsUrl() : Globals.getAllPacksUrl();
        List<MusicPackage> packs = PacksActivity.getPackages(new String(fetch(url), "UTF-8"), true);
        for (MusicPackage pack : packs) {
            if (pack.getId().equals(id)) {
                final PackageDetailActivity detail = start(PackageDetailActivity.class, new Intent().putExtra("pack", pack));
                detail.downloadClick(null);
                waitFor(() -> detail.isFinishing());
                return pack;
            }
        }
        throw new AssertionError("no pack " + id);
    }

    /** An editor's sample tree keeps some height and its Play/Save/Export row lies wholly in the window. */
    protected static void assertRowsInWindow(Activity editor) {
        View buttons = editor.findViewById(R.id.imageButtonPlayOwnSong);
        int[] at = new int[2];
        buttons.getLocationInWindow(at);
        assertTrue(editor.findViewById(R.id.expandableListViewSamples).getHeight() > 0);
        assertTrue(at[1] + buttons.getHeight() <= editor.getWindow().getDecorView().getHeight());
    }

    protected static byte[] fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
