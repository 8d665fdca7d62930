// Stand-in for the maker's library class ir.zallario.libs.tools.utils.Pref (served nowhere):
// the app's default shared preferences.
package ir.zallario.libs.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

public final class Pref {
    private Pref() {}

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
