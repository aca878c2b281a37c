/*
 * Each test gets a fresh JDK HttpServer on the port of base.url. Its one handler records every
 * request's path and body, then replies with the current answer and code, or stays silent while
 * stall is set. Tests drive the real search screens in a fixed order: search picks the field,
 * types and submits; awaitAnswer waits for the progress dialog to close; then the test reads the
 * started intent, alert, toast or field text. searchFrom bundles building a screen, typing and
 * waiting. route adds a canned answer and the checks every routed search shares. LaunchTest calls
 * the static helpers against the server at base.url.
 */
package com.cyrira.ysrbimaekycrenewal.Activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.cyrira.ysrbimaekycrenewal.Activity.Volu.NotEnrolledKYCActivity;
import com.cyrira.ysrbimaekycrenewal.Activity.Volu.PolicyHolderWithOutKYCActivity;
import com.cyrira.ysrbimaekycrenewal.Activity.Volu.SearchAadhaarCardActivity;
import com.cyrira.ysrbimaekycrenewal.Activity.WEA.NotEnrolledKYCWEAActivity;
import com.cyrira.ysrbimaekycrenewal.Activity.WEA.PolicyHolderWithOutKYCWEAActivity;
import com.cyrira.ysrbimaekycrenewal.Activity.WEA.SearchAadhaarCardWEAActivity;
import com.cyrira.ysrbimaekycrenewal.R;
import com.cyrira.ysrbimaekycrenewal.Utilities.ConfigUrl;
import com.cyrira.ysrbimaekycrenewal.Utilities.SharedPreferenceManager;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Searches from both screens against an HTTP server on 127.0.0.1 at the port of base.url.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Both screens accept this number as a valid Aadhaar number; 234567890125, which differs only
     * in the last digit, gets the invalid-number alert.
     */
    static final String AADHAAR = "234567890124";
    /**
     * These are copy-on-write lists because the server's handler threads append to them while the
     * test thread reads them.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    final List<String> bodies = new CopyOnWriteArrayList<>();
    /**
     * volatile because the test thread sets these and handler threads read them. JUnit makes a new
     * instance per test, so each test starts from these defaults.
     */
    volatile int code = 200;
    volatile String answer = "{\"status\":false,\"Msg\":\"No Data Found\"}";
    volatile boolean stall;
    HttpServer server;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(ConfigUrl.BaseUrl).getPort()), 0);
        server.createContext("/", exchange -> {
            // Path and body are recorded before the stall check, so requests that never get an
            // answer are still counted.
            paths.add(exchange.getRequestURI().getPath());
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
            if (stall) {
                // Returning without sending headers or closing leaves the exchange open, so the
                // app waits until its own timeout.
                return;
            }
            byte[] out = answer.getBytes(UTF_8);
            // The length is the exact byte count of the UTF-8 answer, and code may be set to 500
            // for the failure test.
            exchange.sendResponseHeaders(code, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // stop(0) closes at once, which frees the port for the next test's server.
        server.stop(0);
    }

    static void search(Activity screen, boolean riceCard, String number) {
        // The rice card radio is clicked first because that field's layout is hidden until the
        // radio shows it.
        if (riceCard) {
            screen.findViewById(R.id.radiostudentid).performClick();
        }
        ((EditText) screen.findViewById(riceCard ? R.id.ricecardeditext : R.id.aadhaareditext)).setText(number);
        screen.findViewById(R.id.submitbtn).performClick();
    }

    /** Asserts the progress dialog is up, then waits until the answer closes it. */
    static void awaitAnswer() throws InterruptedException {
        // This assumes submitting showed the progress dialog; if validation showed an alert
        // instead, the assertion below fails.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Polls for up to 500 × 20 ms = 10 s. Each idle runs the callbacks the answer posted to
        // the main looper, which is where the dialog gets closed.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(progress.isShowing());
    }

    static String latestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static String text(Activity screen, int field) {
        return ((EditText) screen.findViewById(field)).getText().toString();
    }

    <T extends Activity> T searchFrom(Class<T> type, String number) throws InterruptedException {
        // The rice card field is pre-filled with AP12345678 so that later checks for two empty
        // fields show both were cleared, not only the searched one.
        T screen = Robolectric.buildActivity(type).setup().get();
        ((EditText) screen.findViewById(R.id.ricecardeditext)).setText("AP12345678");
        search(screen, false, number);
        awaitAnswer();
        return screen;
    }

    @Test
    public void postsKeySecretariatAndNumberToEachScreensEndpoint() throws Exception {
        // The secretariat code is stored before the volunteer screen is built; the request must
        // then carry it as sec_id (10190123).
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferenceManager.PREF_NAME, Context.MODE_PRIVATE)
                .edit().putString("SECRETARIAT_CODE", "10190123").putString("Mobile", "9876543210").commit();
        searchFrom(SearchAadhaarCardActivity.class, AADHAAR);
        // Paths are the ConfigUrl endpoints relative to BaseUrl: the volunteer screen posts to the
        // first, and the WEA screen to the _wea one.
        assertEquals("/SearchByRicecard_Wea_new2223", paths.get(0));
        JSONObject sent = new JSONObject(bodies.get(0));
        assertEquals(ConfigUrl.Key, sent.getString("Key"));
        assertEquals("10190123", sent.getString("sec_id"));
        // The number travels under the key Ricecard even for an Aadhaar search.
        assertEquals(AADHAAR, sent.getString("Ricecard"));

        // The preferences are cleared before the WEA search, and its body is then expected to
        // carry no sec_id.
        RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferenceManager.PREF_NAME, Context.MODE_PRIVATE)
                .edit().clear().commit();
        Activity wea = Robolectric.buildActivity(SearchAadhaarCardWEAActivity.class).setup().get();
        // A 10-digit rice card number passes validation, while the 9-digit 281012345 gets an
        // alert.
        search(wea, true, "2810123456");
        awaitAnswer();
        assertEquals("/SearchByRicecard_Wea_new2223_wea", paths.get(1));
        sent = new JSONObject(bodies.get(1));
        assertFalse(sent.has("sec_id"));
        assertEquals("2810123456", sent.getString("Ricecard"));
    }

    Intent route(Class<? extends Activity> type, String firstRecord) throws Exception {
        answer = "{\"status\":true,\"Data\":[" + firstRecord + ",{\"Ricecard\":\"other\"}]}";
        Activity screen = searchFrom(type, AADHAAR);
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next != null) {
            // A screen that opens the next one also finishes itself.
            assertTrue(screen.isFinishing());
            assertEquals(2, new JSONArray(next.getStringExtra("Array")).length());
            assertEquals("search", next.getStringExtra("search"));
        } else {
            // When no screen opens, both fields are cleared, including the pre-filled rice card
            // field.
            assertEquals("", text(screen, R.id.aadhaareditext));
            assertEquals("", text(screen, R.id.ricecardeditext));
        }
        return next;
    }

    @Test
    public void firstRecordDecidesTheNextScreen() throws Exception {
        // Survey_Status 3 opens the not-enrolled screen with the rice card, Cluster_id and
        // activity "notsurvey".
        String notSurveyed = "{\"Survey_Status\":\"3\",\"Eligible_status\":\"1\",\"Ricecard\":\"2810123456\",\"Cluster_id\":\"C17\"}";
        Intent next = route(SearchAadhaarCardActivity.class, notSurveyed);
        assertEquals(NotEnrolledKYCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2810123456", next.getStringExtra("ricecardnumber"));
        assertEquals("C17", next.getStringExtra("Cluster_id"));
        assertEquals("notsurvey", next.getStringExtra("activity"));

        // Survey_Status 1 with Eligible_status 1 opens the policy-holder screen with activity
        // "survey".
        String eligible = "{\"Survey_Status\":\"1\",\"Eligible_status\":\"1\",\"Ricecard\":\"2810654321\"}";
        next = route(SearchAadhaarCardActivity.class, eligible);
        assertEquals(PolicyHolderWithOutKYCActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2810654321", next.getStringExtra("ricecardnumber"));
        assertEquals("survey", next.getStringExtra("activity"));

        // Eligible_status 0 opens nothing and shows the record's reason in the alert.
        String neither = "{\"Survey_Status\":\"1\",\"Eligible_status\":\"0\",\"reason\":\"Not eligible\"}";
        assertNull(route(SearchAadhaarCardActivity.class, neither));
        assertEquals("Not eligible", latestAlert());

        // The WEA screen routes the same records to its own classes.
        next = route(SearchAadhaarCardWEAActivity.class, notSurveyed);
        assertEquals(NotEnrolledKYCWEAActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("C17", next.getStringExtra("Cluster_id"));
        next = route(SearchAadhaarCardWEAActivity.class, eligible);
        assertEquals(PolicyHolderWithOutKYCWEAActivity.class.getName(), next.getComponent().getClassName());
        assertNull(route(SearchAadhaarCardWEAActivity.class, neither));
        assertEquals("Not eligible", latestAlert());
    }

    @Test
    public void notFoundShowsMsgAndClearsBothFieldsAndUnreadableAnswerShowsItsError() throws Exception {
        for (Class<? extends Activity> type : List.of(SearchAadhaarCardActivity.class, SearchAadhaarCardWEAActivity.class)) {
            answer = "{\"status\":false,\"Msg\":\"No Data Found\"}";
            Activity screen = searchFrom(type, AADHAAR);
            assertEquals("No Data Found", latestAlert());
            assertEquals("", text(screen, R.id.aadhaareditext));
            assertEquals("", text(screen, R.id.ricecardeditext));

            // An answer with no status field puts a message starting with the JSONException class
            // name into the alert.
            answer = "{\"Data\":[]}";
            searchFrom(type, AADHAAR);
            assertTrue(latestAlert().startsWith("org.json.JSONException"));
        }
    }

    @Test
    public void failedRequestsShowTheirToast() throws Exception {
        for (Class<? extends Activity> type : List.of(SearchAadhaarCardActivity.class, SearchAadhaarCardWEAActivity.class)) {
            // An HTTP 500 from either screen ends in the same toast.
            code = 500;
            searchFrom(type, AADHAAR);
            assertEquals("Please Go Back and Try Again", ShadowToast.getTextOfLatestToast());
        }
        // With nothing listening on the port, the request fails with a different toast.
        server.stop(0);
        searchFrom(SearchAadhaarCardActivity.class, AADHAAR);
        assertEquals("Internet Not Available!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStalledServerEndsInTheTimeOutToastOnBothScreens() throws Exception {
        // Both screens search while the server is stalled; the loop below waits up to 1200 × 100
        // ms = 120 s for both dialogs to close.
        stall = true;
        List<Dialog> progress = new ArrayList<>();
        for (Class<? extends Activity> type : List.of(SearchAadhaarCardActivity.class, SearchAadhaarCardWEAActivity.class)) {
            search(Robolectric.buildActivity(type).setup().get(), false, AADHAAR);
            progress.add(ShadowDialog.getLatestDialog());
        }
        for (int i = 0; i < 1200 && progress.stream().anyMatch(Dialog::isShowing); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly two toasts, both the timeout text; showedToast compares whole texts, so the
        // shorter message must never appear.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Webservice not responding!Time out"));
        assertFalse(ShadowToast.showedToast("Webservice not responding!"));
    }

    /**
     * Counts live threads whose class belongs to the com.android.volley package.
     */
    static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley.")).count();
    }

    @Test
    public void searchesShareOneRequestQueueThatStopsWithTheScreen() throws Exception {
        for (Class<? extends Activity> type : List.of(SearchAadhaarCardActivity.class, SearchAadhaarCardWEAActivity.class)) {
            long before = volleyThreads();
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type).setup();
            for (int i = 0; i < 2; i++) {
                search(screen.get(), false, AADHAAR);
                awaitAnswer();
            }
            // Two searches from one screen add five Volley threads in all, the dispatcher count of
            // one default Volley RequestQueue, so the second search reused the queue the first
            // created.
            assertEquals(before + 5, volleyThreads());
            screen.pause().stop().destroy();
            // Destroying the screen must stop those threads; this waits up to 100 × 20 ms = 2 s
            // for them to end.
            for (int i = 0; i < 100 && volleyThreads() > before; i++) {
                Thread.sleep(20);
            }
            assertEquals(before, volleyThreads());
        }
    }

    @Test
    public void withoutNetworkTheDialogClosesAndNothingIsSent() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen must close its dialog without sending anything.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity screen = Robolectric.buildActivity(SearchAadhaarCardActivity.class).setup().get();
        search(screen, false, AADHAAR);
        // getLatestDialog returns null if no dialog was shown, so this asserts a dialog appeared
        // and was closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(paths.isEmpty());
    }

    @Test
    public void invalidNumbersShowTheirAlertAndSendNothing() throws Exception {
        // Each case is a field, an input and its exact alert: empty, 11 digits or a wrong check
        // digit for Aadhaar, and empty or 9 digits for rice card. Leading, trailing and doubled
        // spaces are part of the messages.
        String[][] cases = {
                {"aadhaar", "", "ఆధార్ నెంబర్ నమోదు చేయండి"},
                {"aadhaar", "23456789012", " చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ నమోదు చేయండి"},
                {"aadhaar", "234567890125", "చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ ను నమోదు చేయండి"},
                {"ricecard", "", "రైస్ కార్డు నెంబర్ నమోదు చేయండి "},
                {"ricecard", "281012345", " చెల్లుబాటు అయ్యే రైస్ కార్డు నెంబర్  నమోదు చేయండి"}};
        for (String[] input : cases) {
            Activity screen = Robolectric.buildActivity(SearchAadhaarCardActivity.class).setup().get();
            search(screen, input[0].equals("ricecard"), input[1]);
            assertEquals(input[2], latestAlert());
        }
        Activity wea = Robolectric.buildActivity(SearchAadhaarCardWEAActivity.class).setup().get();
        // The WEA screen gives the same alert for a wrong check digit.
        search(wea, false, "234567890125");
        assertEquals("చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ ను నమోదు చేయండి", latestAlert());
        // No case shows a progress dialog, so validation stops each search before the dialog
        // appears.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog));
        // Idling first lets anything posted to the main looper run before paths is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(paths.isEmpty());
    }
}
