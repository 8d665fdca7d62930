// Stand-in for the maker's library class ir.zallario.libs.tools.utils.AssetUtils (served nowhere):
// keeps assets loaded by path; only typefaces are asked for.
package ir.zallario.libs.tools.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class AssetUtils {
    private static final Map<String, Object> loaded = new HashMap<String, Object>();

    private AssetUtils() {}

    /**
     * Loads the asset at path once and keeps it; later calls hand back the kept one.
     */
    public static synchronized <T> T load(Context context, Class<T> type, String path) {
        Object asset = loaded.get(path);
        if (asset == null && type == Typeface.class) {
            asset = Typeface.createFromAsset(context.getAssets(), path);
            loaded.put(path, asset);
        }
        return type.cast(asset);
    }

    public static synchronized <T> T get(Class<T> type, String path) {
        Object asset = loaded.get(path);
        return type.isInstance(asset) ? type.cast(asset) : null;
    }

    public static synchronized void unload(String path) {
        loaded.remove(path);
    }
}
