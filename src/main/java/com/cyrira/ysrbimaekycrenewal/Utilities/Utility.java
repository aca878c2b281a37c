/*
 * Holds the helpers the screens share. ShowProgressDialog and HideProgressDialog work through the
 * progressDialog field of one instance, so a screen must hide the dialog through the same Utility
 * object that showed it. The error alert needs an Activity and offers only an OK button. The
 * network check, Aadhaar validation and password mask are static and keep no state.
 * validateAadharNumber folds the twelve digits through the d and p tables declared above it.
 */
package com.cyrira.ysrbimaekycrenewal.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

public class Utility {
    /**
     * Holds only the most recently shown dialog, and HideProgressDialog reads it; it is null until
     * the first ShowProgressDialog call.
     */
    ProgressDialog progressDialog;

    // Verhoeff's multiplication and permutation tables, with which Aadhaar numbers carry their
    // check digit.
    private static final int[][] d = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 2, 3, 4, 0, 6, 7, 8, 9, 5},
            {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
            {3, 4, 0, 1, 2, 8, 9, 5, 6, 7},
            {4, 0, 1, 2, 3, 9, 5, 6, 7, 8},
            {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
            {6, 5, 9, 8, 7, 1, 0, 4, 3, 2},
            {7, 6, 5, 9, 8, 2, 1, 0, 4, 3},
            {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
            {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}};
    private static final int[][] p = {
            {0, 1, 2, 3, 4, 5, 6, 7, 8, 9},
            {1, 5, 7, 6, 2, 8, 3, 0, 9, 4},
            {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
            {8, 9, 1, 6, 0, 4, 3, 5, 2, 7},
            {9, 4, 5, 3, 1, 2, 6, 8, 7, 0},
            {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
            {2, 7, 9, 3, 8, 0, 6, 4, 1, 5},
            {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}};

    public void ShowProgressDialog(Activity activity) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Please wait...");
        // Back presses can't cancel the dialog, so only HideProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void HideProgressDialog() {
        // The null check lets HideProgressDialog run safely before any dialog has been shown, and
        // isShowing skips a dialog that is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showErrorAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isInternetConnection(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network at all, as well as when the active one is not
        // connected.
        return info != null && info.isConnected();
    }

    /**
     * True for 12 digits whose last is the Verhoeff check digit of the other eleven.
     */
    public static boolean validateAadharNumber(String number) {
        // matches needs the whole string to be exactly twelve ASCII digits, so 11 or 13 digits,
        // spaces or separators return false before the table walk.
        if (!number.matches("[0-9]{12}")) {
            return false;
        }
        int c = 0;
        // Reads the digits from the last (i = 0) to the first. Position i picks permutation row i
        // % 8, so positions 8 to 11 reuse rows 0 to 3, and d folds each permuted digit into the
        // running value c.
        for (int i = 0; i < 12; i++) {
            c = d[c][p[i % 8][number.charAt(11 - i) - '0']];
        }
        // The check digit is right only when the fold ends at 0.
        return c == 0;
    }

    /**
     * Shows every character as a dot at once; the field's text stays as typed.
     */
    public static class CustomPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            // The mask reads source on each call instead of copying it, so its length follows the
            // text as the user types and cursor positions match the real characters.
            return new CharSequence() {
                @Override
                public int length() {
                    return source.length();
                }

                @Override
                public char charAt(int index) {
                    return '\u2022';
                }

                @Override
                public CharSequence subSequence(int start, int end) {
                    // Returns end - start bullets, so any slice of the mask is also masked.
                    return "\u2022".repeat(end - start);
                }

                @Override
                public String toString() {
                    return "\u2022".repeat(length());
                }
            };
        }
    }
}
