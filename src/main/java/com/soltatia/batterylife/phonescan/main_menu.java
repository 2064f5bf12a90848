/*
 * Acts as the app's menu: it shows the OS version and live battery health, voltage and status from
 * a battery broadcast receiver, plus the saved last fast and deep scan times and scan type. Its
 * buttons open the task manager, fast scan and deep scan screens, the log dialog and the system
 * info dialog. An interstitial ad, loaded once in onCreate, is shown before a scan screen opens
 * whenever it is ready, and that screen then starts only when the ad is closed. Saved values come
 * from the preferences file "j" that the scan screens write. The four public static text views are
 * assigned in onCreate and also written by the scan screens.
 */
package com.soltatia.batterylife.phonescan;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.soltatia.batterylife.phonescan.core.AppEvent;

public class main_menu extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    AdRequest adRequest;

    /**
     * When true, the scan buttons open their screen without trying the interstitial; when false,
     * an ad is shown only if one has already loaded.
     */
    boolean skipAd = false;

    private Context appContext;
    /**
     * Static so that fast_scan and MainActivity can write to these views directly; they hold the
     * views of the most recently created main_menu.
     */
    public static TextView lastFastScanText;
    public static TextView lastDeepScanText;
    public static TextView systemStatusText;
    public static TextView lastScanTypeText;
    /**
     * Rebuilds systemStatusText on each battery broadcast in three steps. The first setText
     * replaces the text with the OS version and health, and the next two append voltage and status
     * by reading the text back, so repeated broadcasts do not pile up.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            String strHealth = "";
            // A health code that matches none of the listed constants leaves strHealth empty.
            if (health == BatteryManager.BATTERY_HEALTH_COLD) {
                strHealth = "COLD";
            } else if (health == BatteryManager.BATTERY_HEALTH_DEAD) {
                strHealth = "DEAD";
            } else if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
                strHealth = "GOOD";
            } else if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
                strHealth = "OVER HEAT";
            } else if (health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
                strHealth = "OVER VOLTAGE";
            } else if (health == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
                strHealth = "UNKNOWN";
            } else if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
                strHealth = "UNSPECIFIED FAILURE";
            }
            // %n adds the platform line separator after each line.
            systemStatusText.setText(String.format("%s%s%s%n", "OS Version: " + Build.VERSION.RELEASE, "\n" + "Battery Health : ", strHealth));
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            // EXTRA_VOLTAGE is in millivolts; multiplying by 0.001 turns 4000 into "4.0 V".
            systemStatusText.setText(String.format("%s%s%s%n", systemStatusText.getText(), "Battery Voltage: ", voltage * 0.001 + " V"));

            // A missing status defaults to -1, which matches none of the constants below and
            // leaves the status text empty.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String strStatus = "";
            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                strStatus = "UNKNOWN";
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                strStatus = "CHARGING";
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                strStatus = "DISCHARGING";
            } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                strStatus = "NOT CHARGING";
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                strStatus = "FULL";
            }
            systemStatusText.setText(String.format("%s%s%s%n", systemStatusText.getText(), "Battery Status: ", strStatus));


        }
    };
    Button taskManagerButton;
    Button fastScanButton;
    Button deepScanButton;
    Button logsButton;
    Button infoButton;

    /**
     * Reads from file "j"; a missing key yields "".
     */
    private String getPreference(String preferenceName) {
        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        return preference.getString(preferenceName, "");
    }

    /**
     * Writes "" instead of removing the key; getPreference returns "" in both cases, so readers
     * see no difference.
     */
    private void clearPreference(String preferenceName) {


        SharedPreferences preference = this.getApplicationContext().getSharedPreferences(
                "j", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(preferenceName, "");
        editor.commit();
    }

    /**
     * Builds a dialog from a custom layout that shows the stored My_log text in a scrollable view.
     * Back closes it, and Clear empties My_log, shows a toast and closes it. The dialog is created
     * before the listeners because they capture it as a final local.
     */
    void showLogDialog() {


        AlertDialog.Builder logDialogBuilder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.alertdialog_custom_view, null);
        logDialogBuilder.setView(dialog_view);

        Button dialog_back_btn = (Button) dialog_view.findViewById(R.id.btn_back);

        Button dialog_clear_btn = (Button) dialog_view.findViewById(R.id.dialog_clear_btn);

        TextView dialog_log_textview = (TextView) dialog_view.findViewById(R.id.history_dialog_tv);
        dialog_log_textview.setMovementMethod(new ScrollingMovementMethod());
        dialog_log_textview.setText(getPreference("My_log"));
        final AlertDialog logDialog = logDialogBuilder.create();

        dialog_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logDialog.cancel();

            }
        });

        dialog_clear_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPreference("My_log");
                Toast.makeText(main_menu.this.getApplicationContext(), "All Logs Cleaned.", Toast.LENGTH_SHORT).show();
                logDialog.cancel();
            }
        });

        logDialog.show();
    }

    /**
     * Reads Build fields into locals, assembles them into HTML with a bold label for each value,
     * and renders it in a scrollable text view of the info_dialog layout; Back closes the dialog.
     */
    void showInfoDialog() {
        String CODENAME = Build.VERSION.CODENAME;
        String INCREMENTAL = Build.VERSION.INCREMENTAL;
        String RELEASE = Build.VERSION.RELEASE;
        int SDK_INT = Build.VERSION.SDK_INT;
        String BOARD = Build.BOARD;
        String BOOTLOADER = Build.BOOTLOADER;
        String BRAND = Build.BRAND;
        String DEVICE = Build.DEVICE;
        String DISPLAY = Build.DISPLAY;
        String HARDWARE = Build.HARDWARE;
        String HOST = Build.HOST;
        String MANUFACTURER = Build.MANUFACTURER;
        String MODEL = Build.MODEL;
        String PRODUCT = Build.PRODUCT;
        String SERIAL = Build.SERIAL;
        String USER = Build.USER;

        AlertDialog.Builder infoDialogBuilder = new AlertDialog.Builder(this);
        View dialog_view = getLayoutInflater().inflate(R.layout.info_dialog, null);
        infoDialogBuilder.setView(dialog_view);

        Button dialog_back_btn = (Button) dialog_view.findViewById(R.id.info_dialog_back_btn);


        TextView dialog_info_textview = (TextView) dialog_view.findViewById(R.id.history_dialog_tv);
        dialog_info_textview.setMovementMethod(new ScrollingMovementMethod());

        // Html.fromHtml renders the <b>, <u> and <p> tags, so each field starts a new paragraph
        // with a bold label.
        String system_info = "<b>" + getString(R.string.app_name_dialog) + "</b>" + "<p>" + getString(R.string.cg) + "</p>" + "<p></p>" + "<u>===System Information===</u>";
        system_info += "<p>" + "<b>CODE NAME :</b> " + CODENAME;
        system_info += "<p>" + "<b>INCREMENTAL :</b> " + INCREMENTAL;
        system_info += "<p>" + "<b>RELEASE :</b> " + RELEASE;
        system_info += "<p>" + "<b>SDK VERSION :</b> " + SDK_INT;
        system_info += "<p>" + "<b>BOARD :</b> " + BOARD;
        system_info += "<p>" + "<b>BOOTLOADER :</b> " + BOOTLOADER;
        system_info += "<p>" + "<b>BRAND :</b> " + BRAND;
        system_info += "<p>" + "<b>DEVICE :</b> " + DEVICE;
        system_info += "<p>" + "<b>DISPLAY :</b> " + DISPLAY;
        system_info += "<p>" + "<b>HARDWARE :</b> " + HARDWARE;
        system_info += "<p>" + "<b>HOST :</b> " + HOST;
        system_info += "<p>" + "<b>MANUFACTURER :</b> " + MANUFACTURER;
        system_info += "<p>" + "<b>MODEL :</b> " + MODEL;
        system_info += "<p>" + "<b>PRODUCT :</b> " + PRODUCT;
        system_info += "<p>" + "<b>SERIAL :</b> " + SERIAL;
        system_info += "<p>" + "<b>USER :</b> " + USER;


        dialog_info_textview.setText(Html.fromHtml(system_info + "</html>"));
        final AlertDialog infoDialog = infoDialogBuilder.create();

        dialog_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                infoDialog.cancel();

            }
        });

        infoDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order: load the interstitial and banner ads, register the battery
        // receiver on the application context, bind views and listeners, then fill the last scan
        // fields from preferences.
        super.onCreate(savedInstanceState);

        AppEvent.onCreateMainActivity(this);

        setContentView(R.layout.main_menu);

        //AdMob
        interstitialAd = new InterstitialAd(main_menu.this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial));
        adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

        // This first listener does nothing extra; a scan button click replaces it with one that
        // opens the chosen screen when the ad closes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

        NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        appContext = getApplicationContext();

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registered on the application context, which onDestroy also uses to unregister.
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state arrives right after
        // registering.
        appContext.registerReceiver(batteryReceiver, batteryFilter);

        getPreference("last_scan_type");

        fastScanButton = (Button) findViewById(R.id.button_fast);
        lastFastScanText = (TextView) findViewById(R.id.textView_last_fast_scan);
        lastDeepScanText = (TextView) findViewById(R.id.textView_last_deep_scan);
        logsButton = (Button) findViewById(R.id.button_see_logs);
        infoButton = (Button) findViewById(R.id.button_see_info);
        systemStatusText = (TextView) findViewById(R.id.textView_systemStatus);
        lastScanTypeText = (TextView) findViewById(R.id.textView_lastScanType);
        taskManagerButton = (Button) findViewById(R.id.button_taskManager);

        taskManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(main_menu.this.getApplicationContext(), TaskManager.class);
                startActivity(intent);
            }
        });


        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog();
            }
        });

        logsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogDialog();
            }
        });

        fastScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(main_menu.this.getApplicationContext(), fast_scan.class);

                // When the ad is loaded it is shown and startActivity moves into onAdClosed.
                // Otherwise, or when skipAd is set, the fast scan screen opens at once.
                if (!skipAd) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                startActivity(intent);
                            }
                        });


                    } else {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        });

        deepScanButton = (Button) findViewById(R.id.button_deep);

        deepScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(main_menu.this.getApplicationContext(), MainActivity.class);

                // Same flow as the fast scan button, but it opens MainActivity, the deep scan
                // screen, after the ad is closed.
                if (!skipAd) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        interstitialAd.setAdListener(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                startActivity(intent);
                            }
                        });
                    } else {
                        startActivity(intent);
                    }
                } else {
                    startActivity(intent);
                }
            }
        });

        //LoadFinishDatas
        lastFastScanText.setText(getPreference("fast_repair_time"));
        lastDeepScanText.setText(getPreference("deep_repair_time"));
        lastScanTypeText.setText("Last Scan Type: " + getPreference("last_scan_type"));

    }

    @Override
    protected void onDestroy() {
        // Unregisters from the same application context used in onCreate; since that context
        // outlives this activity, the receiver would stay registered without this call.
        appContext.unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }
}
