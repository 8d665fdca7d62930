/*
 * Keeps the app's purchase credentials in shared preferences and checks them against values
 * obtained through ServerUtils, caching the verdict in memory. Setter and getter pairs persist the
 * username, password, lock, key, code and price strings. The isAppBuyed and isAppBuyed2 families
 * store their inputs first, then compare them with server-derived values and, on a match, copy the
 * saved code into a file on external storage. The network actions (price update, offline payment
 * report, in-app purchase request and finish) each reject a null context or listener, report being
 * offline through the listener, and otherwise run a ServerUtils call on a background AsyncDuty
 * task. Finishing a purchase passes the returned username and code back into isAppBuyed, so the
 * cached flag and saved values are updated before the listener hears of completion.
 */
package ir.zallario.smsbank.jok.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import ir.zallario.libs.tools.utils.NetworkUtils;
import ir.zallario.libs.tools.utils.Pref;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

public final class Server {
    private static final String PREF_SAVED_USERNAME = "ZALLARIO_SMSBANK_JOKS_USERNAME";
    private static final String PREF_SAVED_PASSWORD = "ZALLARIO_SMSBANK_JOKS_PASSWORD";
    private static final String PREF_SAVED_LOCK = "ZALLARIO_SMSBANK_JOKS_LOCK";
    private static final String PREF_SAVED_KEY = "ZALLARIO_SMSBANK_JOKS_KEY";
    private static final String PREF_SAVED_CODE = "ZALLARIO_SMSBANK_JOKS_CODE";
    private static final String PREF_SAVED_APP_PRICE = "ZALLARIO_SMSBANK_JOKS_APP_PRICE";
    private final ServerUtils serverUtils;
    /**
     * Three-state cache of the purchase check: null means not yet computed in this instance. Every
     * explicit isAppBuyed or isAppBuyed2 call overwrites it, and the context-only overloads reuse
     * it, so both families share one flag and whichever ran last decides the answer.
     */
    private Boolean isAppBuyed = null;

    public Server(Context context, String appId) {
        // ServerUtils receives this instance and the package name along with the app id, so its
        // calls can reach back into this object.
        serverUtils = new ServerUtils(this, appId, context.getPackageName());
    }

    public ServerUtils getServerUtils() {
        return serverUtils;
    }

    public String getSavedUsername(Context context) {
        return Pref.getSharedPreferences(context).getString(PREF_SAVED_USERNAME, null);
    }

    public void setSavedUsername(Context context, String username) {
        final SharedPreferences sp = Pref.getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_USERNAME, username);
        // commit() writes synchronously before returning, so a getter called right afterwards,
        // including inside the isAppBuyed overloads, reads the new value.
        editor.commit();
    }

    public String getSavedPassword(Context context) {
        return Pref.getSharedPreferences(context).getString(PREF_SAVED_PASSWORD, null);
    }

    public void setSavedPassword(Context context, String password) {
        final SharedPreferences sp = Pref.getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_PASSWORD, password);
        editor.commit();
    }

    public String getSavedLock(Context context) {
        return Pref.getSharedPreferences(context).getString(PREF_SAVED_LOCK, null);
    }

    public void setSavedLock(Context context, String lock) {
        final SharedPreferences sp = Pref.getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_LOCK, lock);
        editor.commit();
    }

    public String getSavedKey(Context context) {
        return Pref.getSharedPreferences(context).getString(PREF_SAVED_KEY, null);
    }

    public void setSavedKey(Context context, String key) {
        final SharedPreferences sp = Pref.getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_KEY, key);
        editor.commit();
    }

    public String getSavedCode(Context context) {
        return Pref.getSharedPreferences(context).getString(PREF_SAVED_CODE, null);
    }

    public void setSavedCode(Context context, String code) {
        final SharedPreferences sp = Pref.getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_CODE, code);
        editor.commit();
    }

    /**
     * Cuts the saved code into chunks of four characters, and the last chunk may be shorter:
     * "ABCDEFGHIJ" gives ABCD, EFGH, IJ. A missing code is turned into an empty string, which
     * gives an empty list instead of a null.
     */
    public List<String> getSavedCodeParts(Context context) {
        return Splitter.fixedLength(4).splitToList(Strings.nullToEmpty(getSavedCode(context)));
    }

    public String getSavedCodeParted(Context context) {
        // Continuing the example, the result is "ABCD-EFGH-IJ". It is an empty string when no code
        // is saved.
        return Joiner.on("-").join(getSavedCodeParts(context));
    }

    public String getSavedAppPrice(Context context) {
        // This default is returned until updateAppPrice has fetched and stored a price.
        return Pref.getSharedPreferences(context).getString(PREF_SAVED_APP_PRICE,
                "1450 \u062a\u0648\u0645\u0627\u0646 (\u0628\u0631\u0648\u0632 \u0631\u0633\u0627\u0646\u06cc \u0646\u0634\u062f\u0647)");
    }

    public void setSavedAppPrice(Context context, String appPrice) {
        final SharedPreferences sp = Pref.getSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_SAVED_APP_PRICE, appPrice);
        editor.commit();
    }

    public void updateAppPrice(final Context context, final UpdateAppPriceEventListener updateAppPriceEventListener) {
        // With a null context or listener the call returns silently, and no callback of any kind
        // fires.
        if ((updateAppPriceEventListener == null) || (context == null)) {
            return;
        }

        // The online test runs on the calling thread before any task starts, so onErrorOffline is
        // delivered synchronously to the caller.
        if (!NetworkUtils.isOnline(context)) {
            updateAppPriceEventListener.onErrorOffline();
            return;
        }

        new AsyncDuty<UpdateAppPriceEventListener>(context, updateAppPriceEventListener) {
            @Override
            protected ServerUtils.Return doInBackground(Void... params) {
                // Runs off the main thread; its Return is handed to onPostExecute below.
                return serverUtils.getAppPrice(context);
            }

            @Override
            protected void onPostExecute(ServerUtils.Return ret) {
                // The base class runs first. Handling stops here whenever the listener's
                // checkResultCode rejects the result.
                super.onPostExecute(ret);
                if (!getEventListener().checkResultCode(ret))
                    return;
                // Only res 1 is acted on. Any other code that checkResultCode accepts produces no
                // further callback from this method.
                if (ret.res == 1) {
                    // tag1 carries the price text. It is stored before the listener is told, so
                    // onUpdateAppPriceComplete can already read it through getSavedAppPrice.
                    setSavedAppPrice(getContext(), ((String) ret.tag1));
                    getEventListener().onUpdateAppPriceComplete();
                }
            }
        }.execute();
    }

    /**
     * Returns null for a null context or when the device is offline; otherwise it returns whatever
     * ServerUtils builds for this context.
     */
    public String getOnlineBuyAppRegisterKeyLink(Context context) {
        if (context == null)
            return null;

        if (!NetworkUtils.isOnline(context))
            return null;

        return serverUtils.getOnlineBuyAppRegisterKeyLink(context);
    }

    public void sendOfflinePayData(final Context context,
                                   final String gateCode,
                                   final String name,
                                   final String bank,
                                   final String price,
                                   final String time,
                                   final String trackingCode,
                                   final String phone,
                                   final String email,
                                   final String des,
                                   final SendOfflinePayDataEventListener sendOfflinePayDataEventListener) {
        // Same entry checks as updateAppPrice: nothing happens without a listener and a context,
        // and offline is reported synchronously.
        if ((sendOfflinePayDataEventListener == null) || (context == null)) {
            return;
        }

        if (!NetworkUtils.isOnline(context)) {
            sendOfflinePayDataEventListener.onErrorOffline();
            return;
        }

        new AsyncDuty<SendOfflinePayDataEventListener>(context, sendOfflinePayDataEventListener) {
            @Override
            protected ServerUtils.Return doInBackground(Void... params) {
                return serverUtils.sendOfflinePayData(context, gateCode, name, bank, price, time, trackingCode, phone, email, des);
            }

            @Override
            protected void onPostExecute(ServerUtils.Return ret) {
                super.onPostExecute(ret);
                if (!getEventListener().checkResultCode(ret))
                    return;
                // On res 1, tag1 is passed to the listener as a String, and nothing is stored
                // locally.
                if (ret.res == 1) {
                    getEventListener().onSendOfflinePayDataComplete((String) ret.tag1);
                }
            }
        }.execute();
    }

    public void requestInAppBuyApp(final Context context,
                                   final boolean exists,
                                   final String gateCode,
                                   final String username,
                                   final String password,
                                   final String firstname,
                                   final String lastname,
                                   final String mobile,
                                   final String email,
                                   final String city,
                                   final String idcode2,
                                   final RequestInAppBuyAppEventListener requestInAppBuyAppEventListener) {
        if ((requestInAppBuyAppEventListener == null) || (context == null)) {
            return;
        }

        if (!NetworkUtils.isOnline(context)) {
            requestInAppBuyAppEventListener.onErrorOffline();
            return;
        }

        // The exists flag and the account fields are passed unchanged to ServerUtils, and the
        // request runs in the background.
        new AsyncDuty<RequestInAppBuyAppEventListener>(context, requestInAppBuyAppEventListener) {
            @Override
            protected ServerUtils.Return doInBackground(Void... params) {
                return serverUtils.requestInAppBuyAppRegisterKey(context,
                                                                 exists,
                                                                 gateCode,
                                                                 username,
                                                                 password,
                                                                 firstname,
                                                                 lastname,
                                                                 mobile,
                                                                 email,
                                                                 city,
                                                                 idcode2);
            }

            @Override
            protected void onPostExecute(ServerUtils.Return ret) {
                super.onPostExecute(ret);
                if (!getEventListener().checkResultCode(ret))
                    return;
                // tag1 and tag2 are both handed to the listener as Strings, in that order.
                if (ret.res == 1) {
                    getEventListener().onRequestInAppBuyAppComplete((String) ret.tag1, (String) ret.tag2);
                }
            }
        }.execute();
    }

    public void finishInAppBuyAppRegisterKey(final Context context,
                                             final String transId,
                                             final String transCode,
                                             final String gateCode,
                                             final String inTime,
                                             final String tag1,
                                             final String tag2,
                                             final String tag3,
                                             final String tag4,
                                             final String tag5,
                                             final FinishInAppBuyAppRegisterKeyEventListener finishInAppBuyAppRegisterKeyEventListener) {
        if ((finishInAppBuyAppRegisterKeyEventListener == null) || (context == null)) {
            return;
        }

        if (!NetworkUtils.isOnline(context)) {
            finishInAppBuyAppRegisterKeyEventListener.onErrorOffline();
            return;
        }

        new AsyncDuty<FinishInAppBuyAppRegisterKeyEventListener>(context, finishInAppBuyAppRegisterKeyEventListener) {
            @Override
            protected ServerUtils.Return doInBackground(Void... params) {
                return serverUtils.finishInAppBuyAppRegisterKey(context,
                                                                transId,
                                                                transCode,
                                                                gateCode,
                                                                inTime,
                                                                tag1,
                                                                tag2,
                                                                tag3,
                                                                tag4,
                                                                tag5);
            }

            @Override
            protected void onPostExecute(ServerUtils.Return ret) {
                super.onPostExecute(ret);
                if (!getEventListener().checkResultCode(ret))
                    return;
                if (ret.res == 1) {
                    // tag1 is the username and tag2 the code that are fed into the purchase check.
                    String username = (String) ret.tag1;
                    String code = (String) ret.tag2;
                    // Saves the username and code, verifies them and updates the cached flag. Its
                    // boolean result is ignored, so the listener below is called whether or not
                    // the code matched.
                    isAppBuyed(getContext(), username, code);
                    getEventListener().onFinishInAppBuyAppRegisterKeyComplete(username, code);
                }
            }
        }.execute();
    }

    /**
     * Same guards as getOnlineBuyAppRegisterKeyLink: null when there is no context or no
     * connection.
     */
    public String getOnlineGetAppRegisterKeyLink(Context context) {
        if (context == null)
            return null;

        if (!NetworkUtils.isOnline(context))
            return null;

        return serverUtils.getOnlineGetAppRegisterKeyLink(context);
    }

    /**
     * Delegates straight to ServerUtils, with none of the null or online checks the asynchronous
     * methods perform.
     */
    public void sendSmsGetAppRegisterKey(Context context,
                                         String username,
                                         String password) {
        serverUtils.sendSmsGetAppRegisterKey(context, username, password);
    }

    public void sendSmsSendOfflinePayData(Context context,
                                          String gateCode,
                                          String name,
                                          String bank,
                                          String price,
                                          String time,
                                          String trackingCode,
                                          String phone,
                                          String email,
                                          String des) {
        // Again a direct pass-through of every field, with no null or connectivity checks.
        serverUtils.sendSmsSendOfflinePayData(context,
                                              gateCode,
                                              name,
                                              bank,
                                              price,
                                              time,
                                              trackingCode,
                                              phone,
                                              email,
                                              des);
    }

    /**
     * Matches a lock and key against the pair ServerUtils returns for the username, ignoring case.
     * Both inputs need at least 8 characters; a shorter or null value returns false before
     * ServerUtils is consulted. The lookup runs on the caller's thread.
     */
    private boolean calculateAppBuyed2(Context context, String username, String lock, String key) {
        boolean isMatch = false;
        if ((lock == null) || (lock.length() < 8) || (key == null) || (key.length() < 8))
            return isMatch;

        String theLock = lock.toUpperCase(Locale.ENGLISH);
        String theKey = key.toUpperCase(Locale.ENGLISH);

        ServerUtils.Return ret = serverUtils.getLockKey2(context, username);

        // tag1 is read as the expected lock and tag2 as the expected key.
        String realLock = ((String) ret.tag1).toUpperCase(Locale.ENGLISH);
        String realkey = ((String) ret.tag2).toUpperCase(Locale.ENGLISH);

        final boolean isMatchLock = theLock.equalsIgnoreCase(realLock);
        final boolean isMatchKey = theKey.equalsIgnoreCase(realkey);

        // Both parts must match, so a correct lock with a wrong key still fails.
        isMatch = isMatchLock && isMatchKey;

        // On a match, the currently saved code, not the lock or key, is written to the code file.
        if (isMatch)
            saveToCodePlaceFile(context);

        return isMatch;
    }

    /**
     * Requires a code of at least 12 characters and a username of at least 5. The length is
     * checked before separators are removed, so "AB-CD-EF-GH-I" passes with 13 characters even
     * though only 9 remain after stripping.
     */
    private boolean calculateAppBuyed(Context context, String username, String code) {
        boolean isMatch = false;
        if ((code == null) || (code.length() < 12) || (username == null) || (username.length() < 5))
            return isMatch;

        // Uppercases and strips hyphens, dots and spaces: "abcd-efgh.ijkl" becomes "ABCDEFGHIJKL".
        // The server code is normalised the same way, so a code typed in the dashed form from
        // getSavedCodeParted still matches.
        String theCode = code.toUpperCase(Locale.ENGLISH).replace("-", "").replace(".", "").replace(" ", "");

        String realCode = serverUtils.getRegisterCode(context, username);
        // If ServerUtils yields no code for the username, the check fails.
        if (realCode == null)
            return isMatch;

        String theRealCode = realCode.toUpperCase(Locale.ENGLISH).replace("-", "").replace(".", "").replace(" ", "");

        final boolean isMatch2 = theCode.equalsIgnoreCase(theRealCode);

        isMatch = isMatch2;

        if (isMatch)
            saveToCodePlaceFile(context);

        return isMatch;
    }

    public boolean isAppBuyed2(Context context, String username, String lock, String key) {
        // The inputs are persisted before verification, even when they fail, so the context-only
        // overload later re-checks the same values.
        setSavedUsername(context, username);
        setSavedLock(context, lock);
        setSavedKey(context, key);
        isAppBuyed = calculateAppBuyed2(context, username, lock, key);
        return isAppBuyed;
    }

    public boolean isAppBuyed2(Context context, String username, String password, String lock, String key) {
        // The password is only stored here; it takes no part in the comparison.
        setSavedPassword(context, password);
        return isAppBuyed2(context, username, lock, key);
    }

    public boolean isAppBuyed2(Context context) {
        // Computes the result at most once per instance while the flag is null. Changing
        // preferences through the setters alone does not reset it.
        if (isAppBuyed == null) {
            String username = getSavedUsername(context);
            String lock = getSavedLock(context);
            String key = getSavedKey(context);

            // The return value is ignored because this call already assigns the isAppBuyed field,
            // which is read below.
            isAppBuyed2(context, username, lock, key);
        }

        return isAppBuyed;
    }

    /**
     * Mirrors isAppBuyed2, using a single code instead of a lock and key pair, and it writes the
     * same cached flag.
     */
    public boolean isAppBuyed(Context context, String username, String code) {
        setSavedUsername(context, username);
        setSavedCode(context, code);
        isAppBuyed = calculateAppBuyed(context, username, code);
        return isAppBuyed;
    }

    public boolean isAppBuyed(Context context, String username, String password, String code) {
        setSavedPassword(context, password);
        return isAppBuyed(context, username, code);
    }

    /**
     * Lazy check from the saved username and code. If nothing is saved, calculateAppBuyed sees
     * nulls and the cached result becomes false.
     */
    public boolean isAppBuyed(Context context) {
        if (isAppBuyed == null) {
            String username = getSavedUsername(context);
            String code = getSavedCode(context);

            isAppBuyed(context, username, code);
        }

        return isAppBuyed;
    }

    public String getAppId(Context context) {
        return serverUtils.getAppId();
    }

    public String[] getAppIdParts(Context context) {
        String appId = getAppId(context);

        String[] part = new String[2];

        // Takes the first 8 characters as two groups of four: "12345678" gives "1234" and "5678",
        // shown as "1234 - 5678". An id shorter than 8 characters makes substring throw
        // StringIndexOutOfBoundsException, and characters beyond 8 are dropped.
        part[0] = appId.substring(0, 4);
        part[1] = appId.substring(4, 8);
        return part;
    }

    public String getAppIdParted(Context context) {
        String[] part = getAppIdParts(context);

        return part[0] + " - " + part[1];
    }

    public String getDeviceCode(Context context) {
        return serverUtils.getDeviceCode(context);
    }

    public String[] getDeviceCodeParts(Context context) {
        String deviceCode = getDeviceCode(context);

        String[] part = new String[3];
        // Splits the first 14 characters 4, 5, 5: "ABCDEFGHIJKLMN" gives ABCD, EFGHI, JKLMN. A
        // shorter device code throws StringIndexOutOfBoundsException.
        part[0] = deviceCode.substring(0, 4);
        part[1] = deviceCode.substring(4, 9);
        part[2] = deviceCode.substring(9, 14);
        return part;
    }

    public String getDeviceCodeParted(Context context) {
        String[] part = getDeviceCodeParts(context);

        return part[0] + " - " + part[1] + " - " + part[2];
    }

    private File getPackageDataDirectory(Context context) {
        // The path is built from the external storage root and the package name, and the method
        // ends with mkdirs so the returned directory is meant to exist for file creation.
        File dir = new File(Environment.getExternalStorageDirectory(), "android/data/" + context.getPackageName());
        if (dir != null) {
            if (dir.exists())
                dir.delete();

            dir.mkdirs();
        }
        return dir;
    }

    private File getCodePlaceFile(Context context) {
        File dataDir = getPackageDataDirectory(context);
        // The file name is fixed, so every save overwrites the same file.
        return new File(dataDir, "keylock.txt");
    }

    /**
     * Writes the saved code into the file, replacing earlier contents. An IOException is only
     * printed. The return value reports whether the file exists afterwards, not whether this write
     * succeeded.
     */
    public boolean saveToCodePlaceFile(Context context) {
        File file = getCodePlaceFile(context);
        if (file == null)
            return false;

        try {
            FileOutputStream fos = new FileOutputStream(file, false); // false: overwrite
            OutputStreamWriter osw = new OutputStreamWriter(fos, "utf-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(getSavedCode(context));
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final boolean exists = file.exists();
        return exists;
    }

    /**
     * Restores the saved code preference from the first line of the file. It returns false when
     * the file is absent, and otherwise returns true even if reading failed with an exception that
     * was only printed.
     */
    public boolean readFromCodePlaceFile(Context context) {
        File file = getCodePlaceFile(context);
        if ((file == null) || !file.exists())
            return false;

        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis, "utf-8");
            BufferedReader br = new BufferedReader(isr);
            // For an empty file readLine returns null, and that null is what gets stored as the
            // code.
            String code = br.readLine();
            setSavedCode(context, code);
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        final boolean exists = file.exists();
        return exists;
    }
}
