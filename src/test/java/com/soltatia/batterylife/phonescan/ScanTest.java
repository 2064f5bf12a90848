/*
 * Robolectric tests that open fast_scan and MainActivity from the menu, run a scan to its end and
 * check the progress, ticks, toast and saved preferences. Each test swaps the activity's rnd for a
 * Random that returns fixed steps, so a bar fills in two ticks of the timer. runScan clicks start
 * and then alternates real sleeps with idling the main looper until the button is enabled again.
 * The menu from setUp stays alive, so its views can be read to confirm that the saved times reach
 * it.
 */
package com.soltatia.batterylife.phonescan;

import static com.soltatia.batterylife.phonescan.MainMenuTest.launch;
import static com.soltatia.batterylife.phonescan.MainMenuTest.open;
import static com.soltatia.batterylife.phonescan.MainMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    /** Steps of 60 end each bar in two ticks of the scan's 400 ms timer. */
    private static final Random BIG_STEPS = new Random() {
        @Override
        public int nextInt(int bound) {
            // The bound is ignored, so each step is 60 whatever range the scan asks for: 60, then
            // 120, which fills a bar of 100.
            return 60;
        }
    };

    private Context context;
    private SharedPreferences preferences;
    /**
     * Kept from setUp so the tests can read the menu's labels after the scan activity has run.
     */
    private main_menu menu;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("j", 0);
        menu = launch(context);
    }

    /** Runs the main looper while the scan's timer posts to it, until the button is enabled again. */
    private static void runScan(Button button) throws InterruptedException {
        button.performClick();
        // A disabled button is the sign that a scan is running; it is enabled again only at the
        // end.
        assertFalse(button.isEnabled());
        // The 10 second limit makes a stuck scan fail at the assert below instead of hanging the
        // run.
        long end = System.currentTimeMillis() + 10000;
        while (!button.isEnabled() && System.currentTimeMillis() < end) {
            // The timer works in real time and posts its updates to the main looper, so the loop
            // sleeps and then runs whatever was posted.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(button.isEnabled());
    }

    @Test
    public void fastScanRunsToTheEndAndSavesItsTime() throws InterruptedException {
        fast_scan scan = open(menu, R.id.button_fast, fast_scan.class);
        // The replacement must be in place before the click, because the steps are drawn while the
        // scan runs.
        scan.rnd = BIG_STEPS;
        Button start = scan.findViewById(R.id.button_repair);

        runScan(start);

        // The percent sign comes before the number in the status text.
        assertEquals("%100", text(scan.findViewById(R.id.textView_ProgStatus)));
        assertEquals(View.VISIBLE, scan.findViewById(R.id.imageView_repair_ok).getVisibility());
        assertEquals("Start", text(start));
        assertEquals("Scan complete", ShadowToast.getTextOfLatestToast());
        String log = preferences.getString("My_log", "");
        // A fresh log holds exactly one started line and one completed line, each after a newline
        // and holding only a timestamp.
        assertTrue(log, log.matches("\nScan started: [0-9. :]+\nScan completed: [0-9. :]+"));
        String time = preferences.getString("fast_repair_time", "");
        assertFalse(time.isEmpty());
        assertEquals(time, text(menu.findViewById(R.id.textView_last_fast_scan)));
        assertEquals("Last Scan Type: Fast Scan", text(menu.findViewById(R.id.textView_lastScanType)));
    }

    @Test
    public void deepScanRunsThreeBarsAndCanRunAgain() throws InterruptedException {
        MainActivity scan = open(menu, R.id.button_deep, MainActivity.class);
        scan.rnd = BIG_STEPS;
        Button start = scan.findViewById(R.id.button_repair);

        runScan(start);

        // All three bars must reach 100, not just the first one.
        for (int bar : new int[] {R.id.progressBar_system, R.id.progressBar_boot, R.id.progressBar_fileSystem}) {
            assertEquals(100, ((ProgressBar) scan.findViewById(bar)).getProgress());
        }
        for (int tick : new int[] {R.id.imageView_repair_ok, R.id.imageView_boot_ok, R.id.imageView_file_ok}) {
            assertEquals(View.VISIBLE, scan.findViewById(tick).getVisibility());
        }
        assertEquals("Scan complete", ShadowToast.getTextOfLatestToast());
        String time = preferences.getString("deep_repair_time", "");
        assertFalse(time.isEmpty());
        assertEquals(time, text(menu.findViewById(R.id.textView_last_deep_scan)));
        assertEquals("Last Scan Type: Deep Scan", text(menu.findViewById(R.id.textView_lastScanType)));
        String log = preferences.getString("My_log", "");
        // The log still holds one start and one end, even though three bars ran.
        assertTrue(log, log.matches("\nScan started: [0-9. :]+\nScan completed: [0-9. :]+"));
        // last_scan gets a line of its own, not a copy of My_log
        assertTrue(preferences.getString("last_scan", ""), preferences.getString("last_scan", "").matches("\n[^\n]+"));

        // A second run proves the button and its state reset after the first scan.
        runScan(start);

        // After two runs last_scan is "\nA\nB"; splitting on newlines gives "", A and B, so 3
        // minus 1 makes 2 lines.
        assertEquals(2, preferences.getString("last_scan", "").split("\n").length - 1);
        assertEquals("Start", text(start));
    }
}
