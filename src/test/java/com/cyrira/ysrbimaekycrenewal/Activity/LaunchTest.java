/*
 * Each test starts the volunteer and WEA search screens through launch. A test then checks one
 * part of the screen's state: the subtitle, the version text, the masked Aadhaar field, the radio
 * buttons that swap the Aadhaar and rice card fields, or back navigation to the screen's own home
 * activity. launch asks the package manager for the app's MAIN/LAUNCHER activities, picks the
 * first whose class name ends with the given suffix, and drives it through its full Robolectric
 * lifecycle. The optional search step reuses SearchTest's static helpers, so the server at
 * base.url answers it rather than a server the test starts.
 */
package com.cyrira.ysrbimaekycrenewal.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrira.ysrbimaekycrenewal.Activity.WEA.HomeWEAActivity;
import com.cyrira.ysrbimaekycrenewal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts each search screen from its launcher entry in the manifest, as the phone's launcher does.
 * Run alone (mvn -B test -Dtest=LaunchTest) this is how the app starts in its host here; with
 * -Dsearch=NUMBER (an Aadhaar number, else a rice card number) each screen also searches it at
 * base.url and prints what it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * These are class-name suffixes, not full names; launch matches them with endsWith against the
     * launcher entries.
     */
    static final String VOLUNTEER = "Volu.SearchAadhaarCardActivity";
    static final String WEA = "WEA.SearchAadhaarCardWEAActivity";

    /**
     * The suppression covers the cast from Class.forName, which can't check the Activity bound.
     */
    @SuppressWarnings("unchecked")
    static Activity launch(String screen) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // This is the same query a launcher makes, limited to this app's package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.endsWith(screen)) {
                // The copy keeps the MAIN action and LAUNCHER category and adds an explicit
                // component, so the screen sees the intent a launcher would send.
                Intent intent = new Intent(main).setClassName(app, entry.activityInfo.name);
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
                // setup() runs create, start, post-create, resume and visible, so the views are
                // laid out before any findViewById.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        // This is reached when no launcher entry ends with the suffix, and it fails the test.
        throw new AssertionError("no launcher entry for " + screen);
    }

    @Test
    public void startsWithSubtitleVersionAndMaskedAadhaarField() throws Exception {
        // Subtitles are compared exactly, including the trailing space in the WEA one.
        String[][] screens = {{VOLUNTEER, "Search"}, {WEA, "Search [ WEA ] "}};
        for (String[] screen : screens) {
            Activity activity = launch(screen[0]);
            assertEquals(screen[1], ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
            assertEquals("Ver - 1.0", ((TextView) activity.findViewById(R.id.versiontxt)).getText().toString());
            EditText aadhaar = activity.findViewById(R.id.aadhaareditext);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.aadhaarlayout).getVisibility());
            // This is the number SearchTest also treats as a valid Aadhaar number.
            aadhaar.setText("234567890124");
            // Idling the main looper lets pending layout work run, so getLayout below reflects the
            // new text.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("234567890124", aadhaar.getText().toString());
            // The field keeps the digits, but its layout shows the transformed text: 12 bullets
            // for 12 digits.
            assertEquals("\u2022".repeat(12), aadhaar.getLayout().getText().toString());
            String search = System.getProperty("search");
            if (search != null) {
                // Any length other than 12 is searched as a rice card number, for example 10
                // digits.
                SearchTest.search(activity, search.length() != 12, search);
                // A progress dialog appears only when the number passed validation and a request
                // went out; otherwise only an alert is shown.
                if (ShadowDialog.getLatestDialog() instanceof ProgressDialog) {
                    SearchTest.awaitAnswer();
                }
                // A null intent means the screen stayed put, so the latest alert is printed
                // instead.
                Intent next = shadowOf(activity).getNextStartedActivity();
                System.out.println(screen[0] + " searched " + search + ": "
                        + (next != null ? "opened " + next.getComponent().getShortClassName() + " " + next.getExtras()
                        : "alert " + SearchTest.latestAlert()));
            }
        }
    }

    @Test
    public void radioButtonsSwitchBetweenTheTwoFields() throws Exception {
        for (String screen : new String[]{VOLUNTEER, WEA}) {
            Activity activity = launch(screen);
            // The rice card radio shows the rice card layout and hides the Aadhaar one, and the
            // Mother radio reverses that.
            activity.findViewById(R.id.radiostudentid).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.ricecardlayout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.aadhaarlayout).getVisibility());
            activity.findViewById(R.id.radioMother).performClick();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.aadhaarlayout).getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.ricecardlayout).getVisibility());
        }
    }

    @Test
    public void backOpensTheScreensHomeAndFinishes() throws Exception {
        String[][] screens = {{VOLUNTEER, HomeActivity.class.getName()}, {WEA, HomeWEAActivity.class.getName()}};
        for (String[] screen : screens) {
            Activity activity = launch(screen[0]);
            activity.onBackPressed();
            assertEquals(screen[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertTrue(activity.isFinishing());
        }
    }
}
