/*
 * Robolectric tests that start main_menu from the package's launch intent and check what it shows.
 * They cover the last scan times and type read from shared preferences, the battery status filled
 * in from a sticky battery broadcast, the process list in TaskManager, and the logs and info
 * dialogs. Each test writes preferences before launching, so the menu's start-up reads them. The
 * static helpers launch, open and text are shared with ScanTest.
 */
package com.soltatia.batterylife.phonescan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Preferences "j" in mode 0 (MODE_PRIVATE) are the file the tests seed before launch and
        // read back afterwards.
        context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences("j", 0);
    }

    static main_menu launch(Context context) {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checking the component also proves that main_menu is the manifest's launcher activity,
        // not just a class that can be built.
        assertEquals(main_menu.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(main_menu.class, launcher).setup().get();
    }

    /** Clicks the menu's button and starts the activity it asked for. */
    static <T extends Activity> T open(main_menu menu, int button, Class<T> activity) {
        menu.findViewById(button).performClick();
        // Robolectric records the started intent without running it, so the target activity is
        // built and set up from that intent here.
        return Robolectric.buildActivity(activity, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void startShowsLastScansAndBatteryStatus() {
        // These values are committed before launch because the menu reads them while it starts.
        preferences.edit().putString("fast_repair_time", "2026.12.01 10:00:00")
                .putString("deep_repair_time", "2026.12.02 11:00:00")
                .putString("last_scan_type", "Deep Scan").commit();
        main_menu menu = launch(context);

        assertEquals("2026.12.01 10:00:00", text(menu.findViewById(R.id.textView_last_fast_scan)));
        assertEquals("2026.12.02 11:00:00", text(menu.findViewById(R.id.textView_last_deep_scan)));
        // The stored type is shown after the prefix "Last Scan Type: ".
        assertEquals("Last Scan Type: Deep Scan", text(menu.findViewById(R.id.textView_lastScanType)));

        // A sticky broadcast also reaches receivers that register later; delivery waits until the
        // main looper is idled below.
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 4000)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        shadowOf(Looper.getMainLooper()).idle();

        String status = text(menu.findViewById(R.id.textView_systemStatus));
        // The OS version 15 matches the emulated SDK 35 that the info test checks.
        assertTrue(status, status.startsWith("OS Version: 15\nBattery Health : OVER HEAT"));
        // A voltage extra of 4000 (millivolts) is shown as 4.0 V, that is divided by 1000.
        assertTrue(status, status.contains("Battery Voltage: 4.0 V"));
        assertTrue(status, status.contains("Battery Status: CHARGING"));

        // A menu that is destroyed, as on rotation, takes its battery receiver with it
        Robolectric.buildActivity(main_menu.class).setup().destroy();
        // The second menu was destroyed and has unregistered, so the single receiver left belongs
        // to the menu still open from launch.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
    }

    @Test
    public void taskManagerListsRunningProcesses() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow ActivityManager reports just these two processes, in this order.
        shadowOf(am).setProcesses(Arrays.asList(process("com.example.mail"), process("com.example.music")));
        main_menu menu = launch(context);

        TaskManager taskManager = open(menu, R.id.button_taskManager, TaskManager.class);

        // Each process name is followed by a newline, and the toast counts the same two entries.
        assertEquals("com.example.mail\ncom.example.music\n", text(taskManager.findViewById(R.id.tv)));
        assertEquals("Processes : 2", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only processName is set; the test checks nothing else from the process info.
     */
    private static ActivityManager.RunningAppProcessInfo process(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = name;
        return info;
    }

    @Test
    public void logsDialogShowsAndClearsTheLog() {
        // The stored log starts with a newline, and the dialog shows it unchanged.
        preferences.edit().putString("My_log", "\nScan started: a\nScan completed: b").commit();
        main_menu menu = launch(context);

        menu.findViewById(R.id.button_see_logs).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("\nScan started: a\nScan completed: b", text(dialog.findViewById(R.id.history_dialog_tv)));
        dialog.findViewById(R.id.dialog_clear_btn).performClick();

        // A default of null would come back if the key were removed, so this proves clearing
        // writes an empty string instead.
        assertEquals("", preferences.getString("My_log", null));
        assertEquals("All Logs Cleaned.", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // Reopening after a clear shows empty text; the back button only closes the dialog.
        menu.findViewById(R.id.button_see_logs).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("", text(dialog.findViewById(R.id.history_dialog_tv)));
        dialog.findViewById(R.id.btn_back).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void infoDialogShowsAppNameAndSystemInformation() {
        main_menu menu = launch(context);

        menu.findViewById(R.id.button_see_info).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String info = text(dialog.findViewById(R.id.history_dialog_tv));

        // The text opens with the app_name_dialog string, a blank line, then the cg string, before
        // the system details.
        assertTrue(info, info.startsWith(menu.getString(R.string.app_name_dialog) + "\n\n" + menu.getString(R.string.cg)));
        assertTrue(info, info.contains("===System Information==="));
        assertTrue(info, info.contains("SDK VERSION : 35"));
        dialog.findViewById(R.id.info_dialog_back_btn).performClick();
        assertFalse(dialog.isShowing());
    }
}
