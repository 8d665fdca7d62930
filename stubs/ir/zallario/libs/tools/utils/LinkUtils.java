// Stand-in for the maker's library class ir.zallario.libs.tools.utils.LinkUtils (served nowhere):
// opens a link with a view intent.
package ir.zallario.libs.tools.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class LinkUtils {
    private LinkUtils() {}

    public static void open(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }
}
