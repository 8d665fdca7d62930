/*
 * Stores app flags in the shared preferences supplied by the library's Pref helper; so far only
 * the pre-import flag, read by isPreImport and written by setPreImport.
 */
package ir.zallario.smsbank.jok.app;

import android.content.Context;
import android.content.SharedPreferences;

public final class Pref
{
    private Pref() {}

    private static final String PREF_IS_PRE_IMPORT = "PREF_IS_PRE_IMPORT";

    public static SharedPreferences getSharedPreferences(Context context) { return ir.zallario.libs.tools.utils.Pref.getSharedPreferences(context); }




    /**
     * Returns false when the flag has never been written.
     */
    public static boolean isPreImport(Context context) { return getSharedPreferences(context).getBoolean(PREF_IS_PRE_IMPORT, false); }

    public static void setPreImport(Context context, boolean b)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(PREF_IS_PRE_IMPORT, b);
        // commit writes synchronously; its boolean success result is ignored.
        editor.commit();
    }

    public static void setPreImport(Context context)
    {
        setPreImport(context, true);
    }



}
