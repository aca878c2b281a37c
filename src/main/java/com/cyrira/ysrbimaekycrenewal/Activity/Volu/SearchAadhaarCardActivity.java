/*
 * Screen where a volunteer looks up a policy holder by Aadhaar number or rice card number and is
 * routed to the next screen based on the server's answer. The radio buttons set searchBy and
 * switch which input layout is visible. The submit button validates the active input, then
 * getPolicyHolderData posts it with the secretariat code from shared preferences. The first record
 * of the reply goes to loadExistingData, which opens the enrolment or policy screen or shows the
 * server's reason. A progress dialog is shown for the whole lookup and hidden in every response,
 * error and offline path.
 */
package com.cyrira.ysrbimaekycrenewal.Activity.Volu;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyrira.ysrbimaekycrenewal.Activity.HomeActivity;
import com.cyrira.ysrbimaekycrenewal.DataBase.DataBaseHandler;
import com.cyrira.ysrbimaekycrenewal.R;
import com.cyrira.ysrbimaekycrenewal.Utilities.ConfigUrl;
import com.cyrira.ysrbimaekycrenewal.Utilities.MyEditText;
import com.cyrira.ysrbimaekycrenewal.Utilities.SharedPreferenceManager;
import com.cyrira.ysrbimaekycrenewal.Utilities.Textview;
import com.cyrira.ysrbimaekycrenewal.Utilities.Utility;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAadhaarCardActivity extends AppCompatActivity implements View.OnClickListener {
    MyEditText aadhaareditext , ricecardeditext;
    LinearLayout  aadhaarlayout, ricecardlayout;
    Toolbar toolbar;
    Textview subtitle , versiontxt;
    Utility utility;
    RadioButton  radioMother, radioStudent, radiostudentid;
    /**
     * Volunteer details from shared preferences; onCreate reads the secretariat code and mobile
     * number from it when it is present.
     */
    HashMap<String, String> map;
    /**
     * Full Data array from the last successful search; loadExistingData reads only its first
     * record but forwards the whole array as the "Array" extra.
     */
    JSONArray js;
    DataBaseHandler  db;
    SharedPreferenceManager pref;
    /**
     * sec_code is sent as sec_id in every search; it stays null when no volunteer details are
     * stored.
     */
    String sec_code, EntryUser;
    LinearLayout  submitbtn ;
    /**
     * Created on the first online search and reused after that, so it stays null if the user never
     * searches.
     */
    RequestQueue requestQueue;
    /**
     * Decides both which input is validated on submit and which input becomes the request's
     * "Ricecard" value; it starts as "aadhaar" and only the two radio buttons change it.
     */
    String searchBy = "aadhaar";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_card);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        subtitle = toolbar.findViewById(R.id.subtitle);
        versiontxt = toolbar.findViewById(R.id.versiontxt);
        subtitle.setText("Search");
        // Stays null if the package lookup fails, so the toolbar then shows "Ver - null".
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versiontxt.setText("Ver - " +version);
        submitbtn = findViewById(R.id.submitbtn);
        aadhaareditext = findViewById(R.id.aadhaareditext);
        ricecardeditext = findViewById(R.id.ricecardeditext);
        aadhaarlayout = findViewById(R.id.aadhaarlayout);
        ricecardlayout = findViewById(R.id.ricecardlayout);
        radioMother = findViewById(R.id.radioMother);
        radiostudentid = findViewById(R.id.radiostudentid);
        utility = new Utility();
        pref = new SharedPreferenceManager(this);
        map = pref.getvolunteerdetails();

        if (map != null) {
            sec_code = map.get("SECRETARIAT_CODE");
            EntryUser = map.get("Mobile");
            Log.e("Mobile", "Mobile-->" + EntryUser +"--->" + sec_code);
        }

        submitbtn.setOnClickListener(this);
        // Only the on-screen display is transformed; getText still returns the typed digits, which
        // the validation and the request use.
        aadhaareditext.setTransformationMethod(new Utility.CustomPasswordTransformationMethod());
        radioMother.setOnClickListener(this);
        radiostudentid.setOnClickListener(this);

    }
    @Override
    public void onBackPressed() {
        // Back always opens HomeActivity with a reverse slide and closes this screen, rather than
        // returning to whatever screen was below it.
        Intent intent = new Intent(SearchAadhaarCardActivity.this, HomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so a search still running is not processed
        // after the screen is gone.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.radioMother:
                searchBy = "aadhaar";
                aadhaarlayout.setVisibility(View.VISIBLE);
                ricecardlayout.setVisibility(View.GONE);
                break;
            case R.id.radiostudentid:
                searchBy = "ricecard";
                ricecardlayout.setVisibility(View.VISIBLE);
                aadhaarlayout.setVisibility(View.GONE);
                break;
            case R.id.submitbtn:
                // The branches are checked in order: empty, then wrong length, then the checksum
                // test, so each bad input gets exactly one alert. The length test uses the
                // untrimmed text while the checksum uses the trimmed text.
                if (searchBy.equals("aadhaar")) {
                    if (!aadhaareditext.getText().toString().isEmpty() && aadhaareditext.getText().length() == 12 && Utility.validateAadharNumber(aadhaareditext.getText().toString().trim())) {
                        getPolicyHolderData();
                    } else if (aadhaareditext.getText().toString().isEmpty()) {
                        utility.showErrorAlert(SearchAadhaarCardActivity.this, "ఆధార్ నెంబర్ నమోదు చేయండి");
                    } else if (aadhaareditext.getText().length() != 12) {
                        utility.showErrorAlert(SearchAadhaarCardActivity.this, " చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ నమోదు చేయండి");
                    } else if (!Utility.validateAadharNumber(aadhaareditext.getText().toString().trim())) {
                        utility.showErrorAlert(SearchAadhaarCardActivity.this, "చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ ను నమోదు చేయండి");
                    }
                } else {
                    // Rice card input is checked only for being non-empty and exactly 10
                    // characters; it gets no checksum test. For example, 9 characters skip the
                    // first branch, fail the empty test and reach the length alert.
                    if (!ricecardeditext.getText().toString().isEmpty() && ricecardeditext.getText().length() == 10) {
                        getPolicyHolderData();
                    } else if (ricecardeditext.getText().toString().isEmpty()) {
                        utility.showErrorAlert(SearchAadhaarCardActivity.this, "రైస్ కార్డు నెంబర్ నమోదు చేయండి ");
                    } else if (ricecardeditext.getText().length() != 10) {
                        utility.showErrorAlert(SearchAadhaarCardActivity.this, " చెల్లుబాటు అయ్యే రైస్ కార్డు నెంబర్  నమోదు చేయండి");
                    }
                }
                break;
        }
    }

    public void getPolicyHolderData() {
        // The dialog opened here must be closed on every path below: the success and parse-failure
        // branches, the error listener, and the offline branch.
        utility.ShowProgressDialog(SearchAadhaarCardActivity.this);
        final JSONObject jsonObject = new JSONObject();
        // Both search types use the same endpoint and the same "Ricecard" key; the server gets the
        // Aadhaar number in that field when searchBy is "aadhaar".
        String url = ConfigUrl.SearchByRicecard_Wea_new2223;
        try {
            jsonObject.put("Key", ConfigUrl.Key);
            jsonObject.put("sec_id", sec_code);
            if (searchBy.equals("aadhaar")) {
                jsonObject.put("Ricecard", aadhaareditext.getText().toString().trim());
            } else {
                jsonObject.put("Ricecard", ricecardeditext.getText().toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("url", "url-->" + url);
        // When there is no connection, no request is built and the dialog is simply hidden;
        // nothing beyond a log line reports it.
        if (Utility.isInternetConnection(SearchAadhaarCardActivity.this)) {
            @SuppressWarnings("deprecation") final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("response", "response===> " + response);
                            try {
                                utility.HideProgressDialog();
                                JSONObject obj = new JSONObject(response.toString());
                                // A reply without a "status" field throws here and lands in the
                                // catch, which shows the exception text as the alert.
                                boolean status = obj.getBoolean("status");
                                if (status) {
                                    String Data = obj.getString("Data");
                                    // Data arrives as a string holding a JSON array, so it is
                                    // parsed a second time. An empty array makes get(0) throw,
                                    // which also ends in the catch alert.
                                    js = new JSONArray(Data.toString());
                                    loadExistingData((JSONObject) js.get(0));
                                } else {
                                    // On a negative status both inputs are cleared so the next
                                    // search starts fresh, and the server's Msg is shown.
                                    aadhaareditext.setText("");
                                    ricecardeditext.setText("");
                                    String Msg = obj.getString("Msg");
                                    Log.e("Msg", "Msg---->>" + Msg);
                                    utility.showErrorAlert(SearchAadhaarCardActivity.this, Msg);
                                    utility.HideProgressDialog();
                                    Log.e("progelse", "progelse===> prog");
                                }
                            } catch (JSONException e) {
                                utility.showErrorAlert(SearchAadhaarCardActivity.this, e.toString());
                                utility.HideProgressDialog();
                                Log.e("progcatch", "progcatch===> prog");
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utility.HideProgressDialog();
                    error.printStackTrace();
                    Log.e("error", "error--->" + error.toString());
                    // The error is classified by the class name inside its text. For example, a
                    // timeout gives text containing "TimeoutError" and reaches the third branch;
                    // any other type gets the generic message.
                    if (error.toString().contains("NoConnectionError")) {
                        Toast.makeText(SearchAadhaarCardActivity.this, "Internet Not Available!", Toast.LENGTH_LONG).show();
                    } else if (error.toString().contains("ServerError")) {
                        Toast.makeText(SearchAadhaarCardActivity.this, "Please Go Back and Try Again", Toast.LENGTH_LONG).show();
                    } else if (error.toString().contains("TimeoutError")) {
                        Toast.makeText(SearchAadhaarCardActivity.this, "Webservice not responding!Time out", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SearchAadhaarCardActivity.this, "Webservice not responding!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // 30,000 ms for the first attempt. Volley's DefaultRetryPolicy grows it by the backoff
            // multiplier on the retry, so a stalled server shows the time-out after about 90 seconds.
            int socketTimeout = 30000;
            // One request queue serves every search from this screen and is stopped in onDestroy.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(SearchAadhaarCardActivity.this);
            }
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            // Adding the request starts it; the listeners above run on the main thread once Volley
            // has a reply or has given up after its retries.
            requestQueue.add(jsonObjectRequest);
            Log.e("requestQueue", "requestQueue--> " + requestQueue);
        } else {
            utility.HideProgressDialog();
            Log.e("No Network", "No Network-->");
        }
    }

    /**
     * Routes the first record of the search result. A Survey_Status of "3" is checked first, so it
     * wins even when Eligible_status is "1". Otherwise Eligible_status "1" opens the policy holder
     * screen, and any other combination clears the inputs and shows the record's reason.
     */
    private void loadExistingData(JSONObject response) {

        // optString returns an empty string rather than null for a missing key, so a missing
        // status falls through to the reason alert.
        String surveyStatus = response.optString("Survey_Status");
        String Eligible_status = response.optString("Eligible_status");
        String reason = response.optString("reason");

        if (surveyStatus != null) {
            if (surveyStatus.equals("3")) {
                // The not-enrolled path also forwards Cluster_id and tags the launch with
                // "notsurvey"; the eligible path below sends "survey" and no cluster id.
                Intent inten = new Intent(SearchAadhaarCardActivity.this, NotEnrolledKYCActivity.class);
                inten.putExtra("Array", js.toString());
                inten.putExtra("ricecardnumber", response.optString("Ricecard"));
                inten.putExtra("Cluster_id", response.optString("Cluster_id"));
                inten.putExtra("activity", "notsurvey");
                inten.putExtra("search", "search");
                startActivity(inten);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Log.e("ricecardnumber", "ricecardnumber-->" + response.optString("Ricecard"));
                // The screen is finished after the next one starts, so back navigation from there
                // does not return to this search.
                finish();
            } else if (Eligible_status != null && !Eligible_status.equals("") && Eligible_status.equals("1")) {
                Intent inten = new Intent(SearchAadhaarCardActivity.this, PolicyHolderWithOutKYCActivity.class);
                inten.putExtra("ricecardnumber", response.optString("Ricecard"));
                inten.putExtra("Array", js.toString());
                inten.putExtra("activity", "survey");
                inten.putExtra("search", "search");
                startActivity(inten);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Log.e("ricecardnumber", "ricecardnumber-->" + response.optString("Ricecard"));
                finish();
            }else {
                aadhaareditext.setText("");
                ricecardeditext.setText("");
                // If the record has no reason field, the alert is shown with an empty message.
                utility.showErrorAlert(SearchAadhaarCardActivity.this, reason);
            }
        }
    }
}
