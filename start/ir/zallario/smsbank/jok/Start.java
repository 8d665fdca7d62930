package ir.zallario.smsbank.jok;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.zallario.smsbank.jok.app.Application;

/**
 * The start (README): does the host's part under Robolectric and no more. It starts the launcher
 * activity that the manifest names, lets the splash finish, and prints the activity reached, the
 * words of its buttons and the app price saved from the server stand-in, which runs where the setting
 * smsbank.server.url points. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final String PRICE = "2500 تومان";

    @ClassRule
    public static final Screens.ServerUp serverUp = new Screens.ServerUp(PRICE);

    @Test
    public void start() {
        Intent next = Screens.startApp();
        Activity reached = Screens.start(next);
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        printButtons(reached.getWindow().getDecorView());
        Screens.waitFor(() -> PRICE.equals(Application.getServer().getSavedAppPrice(reached)));
        System.out.println("Saved app price: " + Application.getServer().getSavedAppPrice(reached));
    }

    private static void printButtons(View view) {
        if (view instanceof Button)
            System.out.println("  button: " + ((Button) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printButtons(((ViewGroup) view).getChildAt(i));
    }
}
