// Stand-in for the maker's library widget ir.zallario.libs.tools.widgets.MainButtonView (served
// nowhere): a Button in the typeface kept at defaultTypefaceAddress.
package ir.zallario.libs.tools.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MainButtonView extends Button {
    public static String defaultTypefaceAddress = null;

    public MainButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutoTextView.applyTypeface(this, defaultTypefaceAddress);
    }
}
