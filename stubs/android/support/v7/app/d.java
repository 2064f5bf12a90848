// Stand-in for the support library's activity base class, whose name was obfuscated to "d".
// Every member the app's activities call on it is android.app.Activity's, so it adds nothing.
package android.support.v7.app;

import android.app.Activity;

public class d extends Activity {
}
