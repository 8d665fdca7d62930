// Stand-in for the maker's library class ir.zallario.libs.tools.app.Activity (served nowhere):
// only the members the app calls.
package ir.zallario.libs.tools.app;

import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

public class Activity<T extends Activity<?>> extends android.app.Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Drops the title bar unless wantTitle, then runs Android's onCreate.
     */
    public void onCreate(Bundle savedInstanceState, boolean wantTitle) {
        if (!wantTitle)
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("unchecked")
    public T getContext() {
        return (T) this;
    }

    public T getActivity() {
        return getContext();
    }

    public void toast(String message, int length) {
        Toast.makeText(this, message, length).show();
    }

    public void toast(String message, boolean longLength) {
        toast(message, longLength ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public void toast(String message) {
        toast(message, Toast.LENGTH_SHORT);
    }
}
