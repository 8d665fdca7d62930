// Stand-in for the maker's library widget ir.zallario.libs.tools.widgets.AutoEditText (served
// nowhere): an EditText in the typeface kept at defaultTypefaceAddress.
package ir.zallario.libs.tools.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AutoEditText extends EditText {
    public static String defaultTypefaceAddress = null;

    public AutoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        AutoTextView.applyTypeface(this, defaultTypefaceAddress);
    }
}
