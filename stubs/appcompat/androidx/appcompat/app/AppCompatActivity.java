// Stand-in for AndroidX AppCompat's AppCompatActivity, which no registry here serves: an Activity
// whose support action bar is the framework's own Toolbar support. Only the members the app calls.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }
}
