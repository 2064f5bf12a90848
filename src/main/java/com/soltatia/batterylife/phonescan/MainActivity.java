/*
 * Runs the deep scan screen: a button starts a java.util.Timer that ticks every 400 ms and, on the
 * UI thread, fills three progress bars one after another by random steps, showing a check image as
 * each bar passes 100. During the ticks it also tries, through reflection, to call a freeStorage
 * method on the package manager, until one call goes through. Start and finish times go into the
 * shared preferences file "j" through appendLog and putPreference. On finish the activity writes
 * the new deep scan time and scan type straight into main_menu's static text views. The fields
 * prog and counter carry the tick state from one tick to the next and from one scan to the next.
 */
package com.soltatia.batterylife.phonescan;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {


    /**
     * Reads a string from the private preferences file "j", the same file every screen here uses;
     * a missing key yields "" rather than null.
     */
    private String getPreference(String preferenceName) {
        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        return preference.getString(preferenceName, "");
    }

    /**
     * Replaces whatever is stored under the key; commit() writes to disk synchronously before
     * returning, and every caller here runs on the UI thread.
     */
    private void putPreference(String preferenceName, String log) {
        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(preferenceName, log);
        editor.commit();
    }

    // Adds a new line to what is stored under the given key
    private void appendLog(String preferenceName, String logText) {
        String log = getPreference(preferenceName);
        // Each entry gets a leading newline, so the stored text starts with one: "" becomes "\nA",
        // then "\nA\nB".
        log += "\n" + logText;


        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(preferenceName, log);
        editor.commit();
    }

    /**
     * Formats timestamps for log lines and saved scan times; every use here happens on the UI
     * thread, either in the click handler or inside runOnUiThread.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    Random rnd = new Random();
    Button button_repair;
    private Timer myTimer;
    /**
     * Progress of the bar that is currently filling; it is set back to 0 each time it passes 100.
     */
    private int prog = 0;
    /**
     * Selects the bar that is filling: 1 system, 2 boot, 3 file system. Completing bar 3 sets it
     * to 0, and the shared increment then turns that into 1, ready for the next scan.
     */
    private int counter = 1;
    /**
     * Set by tryFreeStorage only after a successful invoke; while it is false, every tick of every
     * bar calls tryFreeStorage again.
     */
    private boolean freeStorageCalled = false;
    ProgressBar pb_System;
    ProgressBar pb_Boot;
    ProgressBar pb_FileSystem;
    ImageView imageView_repair, imageView_boot, imageView_file;


    /**
     * Resets the views and launches the timer, but leaves prog and counter as the previous
     * finished scan left them (0 and 1). Disabling the button keeps a second click from starting
     * another timer on top of this one.
     */
    void startScan() {
        appendLog("My_log", getString(R.string.StartTime, df.format(new Date())));
        Toast.makeText(getApplicationContext(), getString(R.string.SAR), Toast.LENGTH_LONG).show();
        imageView_repair.setVisibility(View.INVISIBLE);
        imageView_boot.setVisibility(View.INVISIBLE);
        imageView_file.setVisibility(View.INVISIBLE);
        pb_System.setProgress(0);
        pb_Boot.setProgress(0);
        pb_FileSystem.setProgress(0);
        button_repair.setText(getString(R.string.run));
        button_repair.setEnabled(false);
        // A fresh Timer is made for each scan, with the first tick after 400 ms and then one every
        // 400 ms. TimerTask runs on the timer's own thread, so all view and field work is posted
        // to the UI thread.
        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // nextInt(4) adds 0 to 3, about 1.5 on average, so one bar takes roughly
                        // 67 ticks, near 27 seconds. The value passes 100 as 101, 102 or 103.
                        prog += rnd.nextInt(4);
                        switch (counter) {
                            case 1:
                                pb_System.setProgress(prog);
                                if (!freeStorageCalled) {
                                    tryFreeStorage();
                                }
                                break;
                            case 2:
                                pb_Boot.setProgress(prog);
                                if (!freeStorageCalled) {
                                    tryFreeStorage();
                                }
                                break;
                            case 3:
                                pb_FileSystem.setProgress(prog);
                                if (!freeStorageCalled) {
                                    tryFreeStorage();
                                }
                                break;
                        }

                        // When a bar is done, the block for that counter shows its check image,
                        // and the shared lines at the end reset prog and move on to the next bar.
                        // For example, counter 2 with prog 102 shows the boot image and sets the
                        // system bar to 100, then counter becomes 3.
                        if (prog > 100) {
                            running = false;

                            if (counter == 1) {

                                imageView_repair.setVisibility(View.VISIBLE);

                            }
                            if (counter == 2) {

                                imageView_boot.setVisibility(View.VISIBLE);
                                pb_System.setProgress(100);

                            }
                            // Last bar: this block re-enables the button, saves the finish time
                            // and scan type, updates main_menu and stops the timer. It sets
                            // counter to 0 so the increment below leaves it at 1.
                            if (counter == 3) {


                                pb_Boot.setProgress(100);

                                imageView_file.setVisibility(View.VISIBLE);

                                Toast.makeText(getApplicationContext(), getString(R.string.complate), Toast.LENGTH_LONG).show();

                                appendLog("My_log", getString(R.string.ComplateTime, df.format(new Date())));

                                imageView_file.setVisibility(View.VISIBLE);
                                button_repair.setEnabled(true);
                                button_repair.setText(getString(R.string.start));
                                prog = 0;
                                counter = 0;

                                //Save Last Deep Scan Time
                                putPreference("deep_repair_time", df.format(new Date()));


                                //Set Last Scan Data

                                putPreference("last_scan_type", "Deep Scan");

                                //Log SystemScan As String
                                calendar = Calendar.getInstance();
                                // Unlike the other entries, this one uses Date.toString rather
                                // than df.
                                appendLog("last_scan", calendar.getTime().toString());

                                //Update Main's Fields
                                main_menu.lastDeepScanText.setText(getPreference("deep_repair_time"));
                                main_menu.lastScanTypeText.setText("Last Scan Type: " + getPreference("last_scan_type"));

                                myTimer.cancel();


                            }
                            prog = 0;
                            counter += 1;

                        }
                    }
                });
            }
        }, 400, 400);
    }

    /**
     * Searches only the methods the concrete PackageManager class declares itself, not inherited
     * ones, and invokes the first one named freeStorage with (0L, null). Any exception, such as a
     * wrong argument count or refused access, is swallowed and ends the search, so other overloads
     * of that name are not tried. freeStorageCalled then stays false, so the next tick tries
     * again.
     */
    void tryFreeStorage() {

        try {
            // get package manager object for using freeStorage method
            PackageManager packageManager = getPackageManager();

            // get all of the declared method in PackageManager
            Method[] methods = packageManager.getClass().getDeclaredMethods();
            for (Method method : methods) {
                // find method, which called freeStorage
                if (method.getName().equals("freeStorage")) {
                    method.invoke(packageManager, 0L, null);

                    // the call went through, do not try again
                    freeStorageCalled = true;
                    break;
                }
            }

        } catch (Exception e) {

        }
    }

    boolean running = false;


    Calendar calendar = Calendar.getInstance();

    /**
     * Loads the banner ad, binds the bars, check images and button, and wires the button to
     * startScan; nothing runs until the button is clicked.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        //AdMob
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        button_repair = (Button) findViewById(R.id.button_repair);
        pb_System = (ProgressBar) findViewById(R.id.progressBar_system);
        pb_Boot = (ProgressBar) findViewById(R.id.progressBar_boot);
        pb_FileSystem = (ProgressBar) findViewById(R.id.progressBar_fileSystem);

        imageView_repair = (ImageView) findViewById(R.id.imageView_repair_ok);
        imageView_boot = (ImageView) findViewById(R.id.imageView_boot_ok);
        imageView_file = (ImageView) findViewById(R.id.imageView_file_ok);

        button_repair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                startScan();

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels a running scan timer so no more ticks are posted to this destroyed activity's
        // views; myTimer is null when no scan was ever started.
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onDestroy();
    }

}
