/*
 * Lists the names of the running app processes that ActivityManager reports in one text view, one
 * name per line, after a short toast that gives how many processes there are.
 */
package com.soltatia.batterylife.phonescan;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class TaskManager extends AppCompatActivity {

    private Context context;
    private TextView tv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_manager);
        context = this.getApplicationContext();
        tv=(TextView)findViewById(R.id.tv);

        ActivityManager am = (ActivityManager)context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();

        Toast.makeText(context, "Processes : " + processes.size(),Toast.LENGTH_SHORT).show();

        for (ActivityManager.RunningAppProcessInfo info : processes) {
               // Each pass reads the current text back and adds one name plus a newline, so the
               // view ends with a trailing newline.
               tv.setText(tv.getText()+info.processName+"\n");
        }


    }
}
