/*
 * Runs a search screen where a field worker looks up a record by Aadhaar number or rice card
 * number, then opens the next screen based on the server's answer. Radio-button clicks set
 * searchBy and show one input layout. The submit click checks that input and calls
 * getPolicyHolderData. That method posts the number with the stored secretariat code through a
 * shared Volley queue. The success callback parses the record array into js, and loadExistingData
 * reads its first element to pick the next activity, passing js on as an extra.
 */
package com.cyrira.ysrbimaekycrenewal.Activity.WEA;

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

public class SearchAadhaarCardWEAActivity extends AppCompatActivity implements View.OnClickListener {

    Toolbar toolbar;
    LinearLayout submitbtn,aadhaarlayout,ricecardlayout;
    Textview subtitle,versiontxt;
    Utility utility;
    SharedPreferenceManager pref;
    /**
     * Holds the volunteer details read from preferences once in onCreate; the two values used from
     * it are copied into sec_code and EntryUser.
     */
    HashMap<String, String> map;
    /**
     * searchBy starts as "aadhaar", which matches the default search mode, and the radio clicks
     * only ever set it to "aadhaar" or "ricecard"; both onClick and getPolicyHolderData branch on
     * it.
     */
    String sec_code, EntryUser, searchBy = "aadhaar";
    MyEditText aadhaareditext,ricecardeditext;
    /**
     * Written by the success callback and read later by loadExistingData, which forwards the whole
     * array as the "Array" extra, so it must be set before loadExistingData runs.
     */
    JSONArray js;
    DataBaseHandler db;
    RadioButton radioMother, radioStudent ,radiostudentid;
    /**
     * Created lazily on the first search and reused for the rest of the screen's life.
     */
    RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aadhaar_card);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        subtitle = toolbar.findViewById(R.id.subtitle);
        versiontxt = toolbar.findViewById(R.id.versiontxt);
        subtitle.setText("Search [ WEA ] ");
        // If the package lookup fails, version stays null and string concatenation makes the label
        // read "Ver - null".
        String version = null;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        versiontxt.setText("Ver - "+version);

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
        // Without saved details, sec_code stays null; org.json drops a key whose value is null, so
        // the request body then has no sec_id.
        if (map != null) {
            sec_code = map.get("SECRETARIAT_CODE");
            EntryUser = map.get("Mobile");
            Log.e("Mobile", "Mobile-->" + EntryUser+"--->"+sec_code);
        }

        submitbtn.setOnClickListener(this);
        // Masks the Aadhaar digits on screen; the masking does not change the text that the
        // validation and the request read.
        aadhaareditext.setTransformationMethod(new Utility.CustomPasswordTransformationMethod());

        radioMother.setOnClickListener(this);
        radiostudentid.setOnClickListener(this);
    }
    /**
     * Goes back by starting the WEA home activity explicitly, not by returning to whatever is
     * below this one on the stack, then finishes this screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(SearchAadhaarCardWEAActivity.this, HomeWEAActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        finish();
        super.onBackPressed();

    }
    @Override
    protected void onDestroy() {
        // Stopping the queue keeps a pending search from delivering its callbacks after the
        // activity is gone.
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
                // The first branch needs all checks to pass, and the else-if chain picks one
                // message for the first check that fails. For example, "1234" is not empty but has
                // length 4, so the wrong-length alert shows. A 12-digit number that fails
                // validateAadharNumber reaches the last branch.
                if (searchBy.equals("aadhaar")) {
                    // The length check uses the raw text, while validation uses the trimmed text,
                    // so a number with surrounding spaces fails the length check first.
                    if (aadhaareditext.getText().toString().isEmpty() == false &&
                            aadhaareditext.getText().length()==12 &&
                            Utility.validateAadharNumber(aadhaareditext.getText().toString().trim())) {
                        getPolicyHolderData();
                    } else if (aadhaareditext.getText().toString().isEmpty()) {
                        utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, "ఆధార్ నెంబర్ నమోదు చేయండి");
                    } else if (aadhaareditext.getText().length() != 12) {
                        utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, " చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ నమోదు చేయండి");
                    } else if (!Utility.validateAadharNumber(aadhaareditext.getText().toString().trim())) {
                        utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, "చెల్లుబాటు అయ్యే ఆధార్ నెంబర్ ను నమోదు చేయండి");
                    }
                } else {
                    // A rice card number is checked only for being non-empty and exactly 10
                    // characters; its content is not validated.
                    if (ricecardeditext.getText().toString().isEmpty() == false &&
                            ricecardeditext.getText().length() == 10) {
                        getPolicyHolderData();
                    } else if (ricecardeditext.getText().toString().isEmpty()) {
                        utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, "రైస్ కార్డు నెంబర్ నమోదు చేయండి ");
                    } else if (ricecardeditext.getText().length() != 10) {
                        utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, " చెల్లుబాటు అయ్యే రైస్ కార్డు నెంబర్  నమోదు చేయండి");
                    }
                }
                break;
        }
    }

    /**
     * Shows the progress dialog before the connectivity check. Every path ends by hiding it:
     * offline, success, server failure, parse error, or a Volley error.
     */
    public void getPolicyHolderData() {
        utility.ShowProgressDialog(SearchAadhaarCardWEAActivity.this);
        JSONObject jsonObject = new JSONObject();
        // Both search modes post to this one endpoint.
        String url = ConfigUrl.SearchByRicecard_Wea_new2223_wea;
        try {
            jsonObject.put("Key",ConfigUrl.Key);
            jsonObject.put("sec_id", sec_code);
            if (searchBy.equals("aadhaar")) {
                // Both modes send the number under the "Ricecard" key, so the server receives an
                // Aadhaar number in that same field.
                jsonObject.put("Ricecard", aadhaareditext.getText().toString().trim());
            }else {
                jsonObject.put("Ricecard", ricecardeditext.getText().toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("url", "url-->" + url);

        // When offline, the dialog is hidden and the failure is only logged, so the user sees no
        // message.
        if (Utility.isInternetConnection(SearchAadhaarCardWEAActivity.this)) {

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("response", "response===> " + response);
                    try {
                        utility.HideProgressDialog();
                        // Volley delivers this callback on the main thread, so the view and dialog
                        // calls below can run directly.
                        JSONObject obj = new JSONObject(response.toString());
                        boolean status = obj.getBoolean("status");
                        if (status) {
                            String Data = obj.getString("Data");
                            // "Data" arrives as a string holding a JSON array and is parsed a
                            // second time. If that array is empty, js.get(0) throws JSONException,
                            // and the catch below shows it as an alert.
                            js = new JSONArray(Data.toString());
                            loadExistingData((JSONObject) js.get(0));
                        } else {
                            // A failed lookup clears both inputs, so the user has to type the
                            // number again before the next search.
                            aadhaareditext.setText("");
                            ricecardeditext.setText("");
                            String Msg = obj.getString("Msg");
                            Log.e("Msg", "Msg---->>" + Msg);
                            utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, Msg);
                            utility.HideProgressDialog();
                            Log.e("progelse", "progelse===> prog");
                        }
                    } catch (JSONException e1) {
                        // A malformed reply, such as a missing "status" or "Data", is shown to the
                        // user as the raw exception text.
                        utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, e1.toString());
                        utility.HideProgressDialog();
                        Log.e("progcatch", "progcatch===> prog");
                        e1.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    utility.HideProgressDialog();
                    error.printStackTrace();
                    Log.e("error", "error--->" + error.toString());
                    // Volley error types are told apart by searching the error's string form for
                    // their class names. Any type that does not match falls through to the generic
                    // message.
                    if (error.toString().contains("NoConnectionError")) {
                        Toast.makeText(SearchAadhaarCardWEAActivity.this, "Internet Not Available!", Toast.LENGTH_LONG).show();
                    }else if (error.toString().contains("ServerError")) {
                        Toast.makeText(SearchAadhaarCardWEAActivity.this, "Please Go Back and Try Again", Toast.LENGTH_LONG).show();
                    }else if (error.toString().contains("TimeoutError")) {
                        Toast.makeText(SearchAadhaarCardWEAActivity.this, "Webservice not responding!Time out", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(SearchAadhaarCardWEAActivity.this, "Webservice not responding!", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // One request queue serves every search from this screen and is stopped in onDestroy.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(this);
            }
            // 30000 ms for the first attempt and twice that for the retry, so a stalled request
            // keeps the progress dialog up about 90 seconds before the error listener runs.
            int socketTimeout = 30000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjectRequest.setRetryPolicy(policy);
            requestQueue.add(jsonObjectRequest);
            Log.e("requestQueue", "requestQueue--> " + requestQueue);
        } else {
            utility.HideProgressDialog();
            Log.e("No Network", "No Network-->");
        }
    }


    /**
     * Routes on the first record. Survey_Status "3" goes to the not-enrolled KYC screen. Any other
     * survey status with Eligible_status "1" goes to the policy holder screen. Any other case
     * stays here and shows the server's reason.
     */
    private void loadExistingData(JSONObject response) {
        // optString returns an empty string, never null, for a missing field, so the null checks
        // below always pass. A record with no Survey_Status takes the eligibility branch.
        String surveyStatus = response.optString("Survey_Status");
        String Eligible_status = response.optString("Eligible_status");
        String reason = response.optString("reason");


        if (surveyStatus != null) {
            if (surveyStatus.equals("3")) {
                // This route also passes Cluster_id and marks the source as "notsurvey". The
                // eligible route below sends "survey" and no cluster id.
                Intent inten = new Intent(SearchAadhaarCardWEAActivity.this, NotEnrolledKYCWEAActivity.class);
                inten.putExtra("Array", js.toString());
                inten.putExtra("ricecardnumber",response.optString("Ricecard"));
                inten.putExtra("Cluster_id",response.optString("Cluster_id"));
                inten.putExtra("activity","notsurvey");
                inten.putExtra("search","search");
                startActivity(inten);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Log.e("ricecardnumber", "ricecardnumber-->" + response.optString("Ricecard"));
                // Finishing after the transition means back navigation from the next screen does
                // not return here unless that screen starts this one again.
                finish();
            } else {
               // Only the exact string "1" counts as eligible. A missing Eligible_status reads as
               // empty and falls to the alert branch.
               if (Eligible_status!=null && !Eligible_status.equals("") && Eligible_status.equals("1")) {
                   Intent inten = new Intent(SearchAadhaarCardWEAActivity.this, PolicyHolderWithOutKYCWEAActivity.class);
                   inten.putExtra("ricecardnumber",response.optString("Ricecard"));
                   inten.putExtra("Array", js.toString());
                   inten.putExtra("activity","survey");
                   inten.putExtra("search","search");
                   startActivity(inten);
                   overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                   Log.e("ricecardnumber", "ricecardnumber-->" + response.optString("Ricecard"));
                   finish();
                } else {
                    // Inputs are cleared as in the status-false path. If reason is missing, the
                    // alert has an empty message.
                    aadhaareditext.setText("");
                    ricecardeditext.setText("");
                    utility.showErrorAlert(SearchAadhaarCardWEAActivity.this, reason);
                }
            }
        }
    }
}
