// Stand-in for the maker's library class ir.zallario.libs.tools.utils.SmsUtils (served nowhere):
// sends a text through Android's SmsManager.
package ir.zallario.libs.tools.utils;

import android.telephony.SmsManager;

public final class SmsUtils {
    private SmsUtils() {}

    public static void send(String number, String text) {
        SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
    }
}
