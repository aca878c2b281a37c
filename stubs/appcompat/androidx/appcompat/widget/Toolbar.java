// Stand-in for AndroidX AppCompat's Toolbar, which no registry here serves: the framework's
// Toolbar under AppCompat's name, with the constructor that layout inflation calls.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
