/*
 * An empty activity; the volunteer search opens it when the first record's Survey_Status is 3.
 */
package com.cyrira.ysrbimaekycrenewal.Activity.Volu;

import androidx.appcompat.app.AppCompatActivity;

public class NotEnrolledKYCActivity extends AppCompatActivity {
}
