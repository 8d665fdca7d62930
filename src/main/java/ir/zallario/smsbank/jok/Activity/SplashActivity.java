/*
 * Splash entry point that adds only a static show helper and inherits all loading and navigation
 * from SplashMainActivity.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;

/**
 * Splash activity
 */
public class SplashActivity extends SplashMainActivity {
    public static void show(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        context.startActivity(intent);
    }

}
