package ir.zallario.smsbank.jok.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.zallario.smsbank.jok.Screens;
import ir.zallario.smsbank.jok.app.Application;

@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {
    private final Context context = Screens.context();
    private final List<Integer> errors = new ArrayList<>();
    private final UpdateAppPriceEventListener listener = new UpdateAppPriceEventListener() {
        @Override
        public void onError(int code, String title) {
            errors.add(code);
        }
    };

    @Test
    public void checkResultCodeSendsEachServerCodeToItsCallback() {
        int[][] codes = {{-400, -1}, {-505, -1}, {-510, -1}, {-500, -2}, {-1000, -40}, {-1010, -50}, {-1005, -30},
                {-2000, -80}, {-2005, -60}, {-2010, -70}, {-5000, -20}};
        for (int[] code : codes) {
            errors.clear();
            assertFalse(listener.checkResultCode(new ServerUtils.Return(code[0])));
            assertEquals(List.of(code[1]), errors);
        }
        errors.clear();
        assertTrue(listener.checkResultCode(new ServerUtils.Return(1)));
        assertTrue(errors.isEmpty());
        assertFalse(listener.checkResultCode((ServerUtils.Return) null));
        assertEquals(List.of(-1), errors);
    }

    @Test
    public void requestEndsInTheErrorCallbackWithTheServerDownOrTheDeviceOffline() {
        Application.getServer().updateAppPrice(context, listener);
        Screens.waitFor(() -> !errors.isEmpty());
        assertEquals(List.of(-1), errors);

        errors.clear();
        Screens.goOffline();
        Application.getServer().updateAppPrice(context, listener);
        assertEquals(List.of(-2), errors);
    }

    @Test
    public void isAppBuyedRefusesAShortUsernameAShortCodeAndAWrongCode() {
        Server server = Application.getServer();
        assertFalse(server.isAppBuyed(context, "sara", "1234-5678-1234-5678"));
        assertFalse(server.isAppBuyed(context, "sara_k", "1234-5678"));
        assertFalse(server.isAppBuyed(context, "sara_k", "1234-5678-1234-5678"));
        assertFalse(server.isAppBuyed(context));
    }
}
