/*
 * An empty activity; the volunteer search opens it when the first record is surveyed and eligible.
 */
package com.cyrira.ysrbimaekycrenewal.Activity.Volu;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyHolderWithOutKYCActivity extends AppCompatActivity {
}
