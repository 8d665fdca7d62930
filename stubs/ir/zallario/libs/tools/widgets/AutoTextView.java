// Stand-in for the maker's library widget ir.zallario.libs.tools.widgets.AutoTextView (served
// nowhere): a TextView in the typeface kept at defaultTypefaceAddress.
package ir.zallario.libs.tools.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import ir.zallario.libs.tools.utils.AssetUtils;

public class AutoTextView extends TextView {
    public static String defaultTypefaceAddress = null;

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(this, defaultTypefaceAddress);
    }

    static void applyTypeface(TextView view, String address) {
        if (address != null)
            view.setTypeface(AssetUtils.load(view.getContext(), Typeface.class, address));
    }
}
