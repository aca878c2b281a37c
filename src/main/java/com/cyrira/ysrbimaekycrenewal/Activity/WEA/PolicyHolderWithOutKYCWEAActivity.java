/*
 * An empty activity; the WEA search opens it when the first record is surveyed and eligible.
 */
package com.cyrira.ysrbimaekycrenewal.Activity.WEA;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyHolderWithOutKYCWEAActivity extends AppCompatActivity {
}
