// Stand-in for the maker's library class ir.zallario.libs.tools.utils.CryptUtils (served nowhere).
// No decoder is written here: deCrypt hands the stored text back as it is, and the bundled data is
// stored as plain text.
package ir.zallario.libs.tools.utils;

public final class CryptUtils {
    private CryptUtils() {}

    public static final class SimpleCrypt {
        private SimpleCrypt() {}

        public static String deCrypt(String text) {
            return text;
        }
    }
}
