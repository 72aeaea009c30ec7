// Stand-in for AndroidX ConstraintLayout's Group (an AAR not served here): a view with no content.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Group extends View {
    public Group(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
