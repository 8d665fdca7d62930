// Stand-in for the maker's library class ir.zallario.libs.tools.utils.SmsUtils (served nowhere):
// sends a text through Android's SmsManager, in parts when it is too long for one message.
package ir.zallario.libs.tools.utils;

import android.telephony.SmsManager;

import java.util.ArrayList;

public final class SmsUtils {
    private SmsUtils() {}

    public static void send(String number, String text) {
        SmsManager manager = SmsManager.getDefault();
        ArrayList<String> parts = manager.divideMessage(text);
        if (parts.size() > 1)
            manager.sendMultipartTextMessage(number, null, parts, null, null);
        else
            manager.sendTextMessage(number, null, text, null, null);
    }
}
