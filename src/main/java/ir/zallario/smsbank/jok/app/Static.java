/*
 * Holds app-wide resources in one eagerly created singleton, reached through getInstance or its
 * two aliases. Loading the class points the library's button, text view and edit text widgets at
 * the bundled font path, and loadFonts, unloadFonts and getFont3 all use that same path as their
 * key. The class also caches the ORMLite database helper. getHelper(Context) must be called once
 * before the no-argument getHelper, which Message.getDAO() and MessageCategory.getDAO() rely on.
 */
package ir.zallario.smsbank.jok.app;

import android.content.Context;
import android.graphics.Typeface;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import ir.zallario.libs.tools.utils.AssetUtils;
import ir.zallario.libs.tools.widgets.AutoEditText;
import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.libs.tools.widgets.MainButtonView;
import ir.zallario.smsbank.jok.db.___DatabaseHelper;

public final class Static
{
    private static Static instance = new Static();

    private Static() {}

    public static Static getInstance() { return instance; }
    public static Static instance() { return getInstance(); }
    public static Static i() { return getInstance(); }


    /**
     * Null until the first getHelper(Context) call; kept for the life of the singleton.
     */
    private ___DatabaseHelper databaseHelper;


    public static final boolean TESTMODE = false;

    public static final String ASSETS_FONT3 = "fonts/font3.ttf";

    public static final String LINK_BUY_ONLINE_CHARGE = "http://charge.payline.ir/CartSeller";
    public static final String LINK_EMAIL_ORDER = "mailto:info@sampledev.example";
    public static final String LINK_EMAIL_SUPPORT = "mailto:support@sampledev.example";
    public static final String LINK_ORDER = "https://sampledev.example/";
    public static final String LINK_BLOG = "http://sampledev.example/";
    public static final String LINK_BAZAAR = "http://cafebazaar.ir/store/apps/developer?id=SampleDev";
    public static final String LINK_CANDO = "http://cando.asr24.com/store/apps/developer?id=SampleDev";
    public static final String LINK_GOOGLEPLAY = "https://play.google.com/store/apps/developer?id=SampleDev";
    public static final String LINK_FACEBOOK = "https://fb.com/SampleDev/";
    public static final String LINK_GOOGLEPLUS = "https://plus.google.com/000000000000000000000/";
    public static final String LINK_TWITTER = "https://twitter.com/SampleDev/";
    public static final String SHARE_WEB = "http://sampledev.example";
    public static final String SHARE_TWITTER = "https://twitter.com/SampleDev";
    public static final String SHARE_FACEBOOK = "https://www.facebook.com/pages/sample-page/000000000000000";
    public static final String SHARE_GOOGLEPLUS = "http://sampledev.example";


    /**
     * Runs once, when the class is first initialized, so the widget defaults are set before any
     * instance method is used.
     */
    static
    {
        MainButtonView.defaultTypefaceAddress = ASSETS_FONT3;
        AutoTextView.defaultTypefaceAddress = ASSETS_FONT3;
        AutoEditText.defaultTypefaceAddress = ASSETS_FONT3;
    }


    public void loadFonts(Context context)
    {
        AssetUtils.load(context, Typeface.class, ASSETS_FONT3);
    }

    /**
     * The context is not used; only the path key is passed on.
     */
    public void unloadFonts(Context context)
    {
        AssetUtils.unload(ASSETS_FONT3);
    }


    public Typeface getFont3()
    {
        return AssetUtils.get(Typeface.class, ASSETS_FONT3);
    }


    /**
     * Only the first call asks OpenHelperManager for a helper; later calls return the cached one,
     * whatever context they pass.
     */
    public ___DatabaseHelper getHelper(Context context)
    {
        if (databaseHelper == null)
        {
            databaseHelper = OpenHelperManager.getHelper(context, ___DatabaseHelper.class);
        }

        return getHelper();
    }

    /**
     * Returns null if getHelper(Context) has not yet run, so the no-argument DAO accessors in the
     * model classes need that call first.
     */
    public ___DatabaseHelper getHelper()
    { return databaseHelper; }


}
