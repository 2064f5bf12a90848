/*
 * Runs the fast scan screen: clicking the button resets the single progress bar and starts a timer
 * that, every 400 ms on the UI thread, adds a random 0 to 3 to progress_repair and shows it as a
 * percentage. The first tick of each scan also makes one reflective attempt to call freeStorage on
 * the package manager. When the value reaches 100 the timer stops and the button comes back. The
 * finish time and scan type are then saved to the preferences file "j" and written into
 * main_menu's static text views.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class fast_scan extends AppCompatActivity {
    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
    Random rnd = new Random();
    ProgressBar progressBar_fast; //0-->100
    ImageView imageView_complate;
    TextView textView_progStatus;
    Button buttonRepair;
    /**
     * Progress of the current scan; the click handler sets it to 0 before each startScan, and
     * completion pins it at 100.
     */
    int progress_repair = 0;

    Timer myTimer;
    /**
     * Limits freeStorage to one attempt per scan: the first tick sets it whether or not the call
     * worked, and completion clears it so the next scan tries once more.
     */
    boolean freeStorageCalled = false;


    private String getPreference(String preferenceName) {
        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        return preference.getString(preferenceName, "");
    }

    // Adds a new line to what is stored under the given key
    private void appendLog(String preferenceName, String logText) {
        String log = getPreference(preferenceName);
        // Each entry is preceded by a newline, so starting from "" two appends give "\nA\nB".
        log += "\n" + logText;

        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(preferenceName, log);
        editor.commit();
    }

    /**
     * Sets the button label, logs the start time and starts a new timer. The click handler has
     * already disabled the button, so only one timer runs at a time.
     */
    private void startScan() {
        buttonRepair.setText(getString(R.string.run));
        appendLog("My_log", getString(R.string.StartTime, df.format(new Date())));
        Toast.makeText(getApplicationContext(), getString(R.string.SAR), Toast.LENGTH_LONG).show();

        myTimer = new Timer();
        myTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!freeStorageCalled) {
                            tryFreeStorage();
                            freeStorageCalled = true;
                        }

                        // nextInt(4) gives 0 to 3, so a scan needs about 67 ticks, roughly 27
                        // seconds, to reach 100.
                        progress_repair += rnd.nextInt(4);

                        // Below 100 the value is shown as it is, so 42 gives "%42". From 98 a step
                        // of 3 makes 101, which takes the else branch and is shown as "%100".
                        if (progress_repair < 100) {
                            progressBar_fast.setProgress(progress_repair);
                            textView_progStatus.setText("%" + String.valueOf(progress_repair));
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.complate), Toast.LENGTH_LONG).show();
                            buttonRepair.setText(getString(R.string.start));
                            // Cancelling comes first so that no later tick adds to the pinned
                            // value; the remaining lines restore the idle state and record the
                            // result.
                            myTimer.cancel();
                            progress_repair = 100;
                            textView_progStatus.setText("%" + String.valueOf(progress_repair));
                            buttonRepair.setEnabled(true);
                            freeStorageCalled = false;
                            imageView_complate.setVisibility(View.VISIBLE);

                            appendLog("My_log", getString(R.string.ComplateTime, df.format(new Date())));

                            //Push Last Data Repair

                            putPreference("fast_repair_time", df.format(new Date()));

                            //Set Last Scan Data

                            putPreference("last_scan_type", "Fast Scan");

                            //Update Main's Fields

                            main_menu.lastFastScanText.setText(getPreference("fast_repair_time"));
                            // main_menu's static views, assigned in its onCreate, get the new time
                            // and type directly so the menu shows them when the user returns.
                            main_menu.lastScanTypeText.setText("Last Scan Type: " + getPreference("last_scan_type"));


                        }
                    }
                });
            }
        }, 400, 400);
    }

    /**
     * Replaces the value under the key in file "j"; commit() writes synchronously.
     */
    private void putPreference(String preferenceName, String log) {
        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(preferenceName, log);
        editor.commit();
    }

    /**
     * Invokes the first method named freeStorage that the concrete PackageManager class declares,
     * with (0L, null); any exception is swallowed and stops the search. This version does not
     * record success itself; startScan marks the attempt instead.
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

                    break;
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Loads the banner ad, binds the views and wires the button. The click hides the previous
     * check image, disables the button and zeroes progress before startScan, so a finished 100
     * does not carry over.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fast_scan);

        //AdMob
        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);


        progressBar_fast = (ProgressBar) findViewById(R.id.pb);
        buttonRepair = (Button) findViewById(R.id.button_repair);
        imageView_complate = (ImageView) findViewById(R.id.imageView_repair_ok);
        textView_progStatus = (TextView) findViewById(R.id.textView_ProgStatus);

        buttonRepair.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                imageView_complate.setVisibility(View.INVISIBLE);
                buttonRepair.setEnabled(false);
                progress_repair = 0;
                startScan();


            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops a running timer so ticks no longer reach this activity after it is destroyed;
        // myTimer is null if no scan ever started.
        if (myTimer != null) {
            myTimer.cancel();
        }
        super.onDestroy();
    }
}
