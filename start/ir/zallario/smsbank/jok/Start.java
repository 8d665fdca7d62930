package ir.zallario.smsbank.jok;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): does the host's part under Robolectric and no more. It starts the launcher
 * activity that the manifest names, lets the splash finish, and prints the activity reached and the
 * words of its buttons. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        Intent next = Screens.startApp();
        Activity reached = Screens.start(next);
        System.out.println("Screen reached: " + reached.getClass().getSimpleName());
        printButtons(reached.getWindow().getDecorView());
    }

    private static void printButtons(View view) {
        if (view instanceof Button)
            System.out.println("  button: " + ((Button) view).getText());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printButtons(((ViewGroup) view).getChildAt(i));
    }
}
