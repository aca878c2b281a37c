/*
 * An empty activity; the volunteer search screen opens it on back.
 */
package com.cyrira.ysrbimaekycrenewal.Activity;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {
}
