/*
 * A TextView that adds only the constructor that layout inflation calls with XML attributes.
 */
package com.cyrira.ysrbimaekycrenewal.Utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class Textview extends TextView {

    public Textview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
