/*
 * An empty activity; the WEA search screen opens it on back.
 */
package com.cyrira.ysrbimaekycrenewal.Activity.WEA;

import androidx.appcompat.app.AppCompatActivity;

public class HomeWEAActivity extends AppCompatActivity {
}
