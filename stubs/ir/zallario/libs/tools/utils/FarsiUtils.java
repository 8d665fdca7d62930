// Stand-in for the maker's library class ir.zallario.libs.tools.utils.FarsiUtils (served nowhere):
// only the flag the app sets.
package ir.zallario.libs.tools.utils;

public final class FarsiUtils {
    public static boolean isFarsiConversionNeeded = true;

    private FarsiUtils() {}
}
