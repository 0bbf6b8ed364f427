/*
 * Drives the splash screen on Robolectric's paused main looper, checking when it opens the name
 * screen or the home screen and that a destroyed splash opens nothing. Whether the ProducentName
 * preference is stored decides which screen follows.
 */
package cz.dalnodex.iamdj;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

public class StartTest extends AppTestBase {

    @Test
    public void splashOpensNameScreenThenHomeOnceNamed() throws Exception {
        StartScreenActivity splash = start(StartScreenActivity.class, null);
        // Nothing starts at 1900 ms, but something has started by 2100 ms, so the delay lies
        // between those times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent intent = shadowOf(splash).peekNextStartedActivity();
        assertEquals(ProducentNameActivity.class.getName(), intent.getComponent().getClassName());

        ProducentNameActivity name = (ProducentNameActivity) next(splash);
        ((EditText) name.findViewById(R.id.editTextProducentName)).setText("DJ Test");
        // Saving stores ProducentName and opens MainActivity.
        name.saveProducentNameClick(null);
        assertEquals("DJ Test", MyApp.mSharedPref.getString("ProducentName", null));
        assertEquals(MainActivity.class.getName(), shadowOf(name).getNextStartedActivity().getComponent().getClassName());

        splash = start(StartScreenActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        // With the name stored, a later splash goes to MainActivity instead.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        // a splash closed before its time opens nothing
        ActivityController<StartScreenActivity> closed = Robolectric.buildActivity(StartScreenActivity.class).setup();
        // Destroying the splash before 2200 ms pass must cancel its delayed start.
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2200));
        assertEquals(null, shadowOf(closed.get()).getNextStartedActivity());
    }
}
