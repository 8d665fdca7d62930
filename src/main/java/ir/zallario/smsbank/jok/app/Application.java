/*
 * Sets up process-wide state when onCreate is called and exposes it through static getters.
 * onCreate runs four steps in order: it turns off Farsi conversion in a shared utility, reads the
 * display density, builds the Server with the fixed app id, then asks that server to update the
 * app price. Each step has its own catch-all block, so a failure in one still lets the later steps
 * run. Other code reads the results through getScreenDensity, toDpi, toPx and getServer, which
 * return their defaults (0 and null) until onCreate has run.
 */
package ir.zallario.smsbank.jok.app;

import ir.zallario.libs.tools.utils.FarsiUtils;
import ir.zallario.smsbank.jok.logic.Server;
import ir.zallario.smsbank.jok.logic.UpdateAppPriceEventListener;

public class Application extends ir.zallario.libs.tools.app.Application<Application>
{

    /**
     * PUBLISHER is 0, the same value as PUBLISHER_INTERNET, so getPublisher and getPublisherString
     * report that case.
     */
    private static final int PUBLISHER = 0;
    public static final int PUBLISHER_INTERNET = 0;
    public static final int PUBLISHER_MARKET_PLAY = 3000;
    public static final int PUBLISHER_MARKET_BAZAAR = 3001;
    public static final int PUBLISHER_MARKET_CANDO = 3002;

    private static final String APP_ID = "82711404";
    /**
     * Stays 0.0f until onCreate reads the density; toDpi divides by it and toPx multiplies by it.
     */
    private static float screenDensity;

    public static String MessageSender = null;
    public static String MessageBody = null;

    private static Server server;


    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            FarsiUtils.isFarsiConversionNeeded = false;
        }
        catch (Throwable e)
        {
        }

        try
        {
            screenDensity = getResources().getDisplayMetrics().density;
        }
        catch (Throwable e)
        {
        }

        try
        {
            // If the Server constructor throws, server stays null, getServer() below returns null,
            // and the NullPointerException from the next step is swallowed by that step's own
            // catch.
            server = new Server(getContext(), APP_ID);
        }
        catch (Throwable e)
        {
        }


        try
        {
            // The listener is an anonymous subclass that overrides nothing.
            getServer().updateAppPrice(getContext(), new UpdateAppPriceEventListener()
            {
            });
        }
        catch (Throwable e)
        {
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }


    public static float getScreenDensity()
    {
        return screenDensity;
    }

    /**
     * Example: with density 2.0, toDpi(30) returns 15.0.
     */
    public static float toDpi(int px)
    {
        return px / getScreenDensity();
    }

    /**
     * The cast truncates toward zero: with density 2.0, toPx(10.7f) computes 21.4 and returns 21.
     */
    public static int toPx(float dpi)
    {
        return (int) (dpi * getScreenDensity());
    }

    public static Server getServer()
    {
        return server;
    }

    public static int getPublisher()
    {
        return PUBLISHER;
    }

    /**
     * Maps the PUBLISHER constant to a display label, with "?" for any value outside the four
     * defined codes.
     */
    public static String getPublisherString()
    {
        String res;
        switch (PUBLISHER)
        {
            case Application.PUBLISHER_INTERNET:
                res = "اینترنت";
                break;
            case Application.PUBLISHER_MARKET_PLAY:
                res = "Google Play";
                break;
            case Application.PUBLISHER_MARKET_BAZAAR:
                res = "مارکت بازار";
                break;
            case Application.PUBLISHER_MARKET_CANDO:
                res = "مارکت کندو";
                break;
            default:
                res = "?";
                break;
        }
        return res;
    }


}
