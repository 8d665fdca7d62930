// Stand-in for the maker's library widget ir.zallario.libs.tools.widgets.AutoRadioButton (served
// nowhere): a plain RadioButton.
package ir.zallario.libs.tools.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class AutoRadioButton extends RadioButton {
    public AutoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
