/*
 * Shows the splash layout while a background task prepares the database, fonts and message DAO,
 * then opens MainActivity and finishes itself. The task is a per-instance field, started in
 * onCreate and cancelled in onDestroy. AsyncTask skips onPostExecute for a cancelled task, so a
 * destroyed splash does not navigate.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Static;
import ir.zallario.smsbank.jok.db.___DatabaseHelper;

public class SplashMainActivity extends Activity<SplashMainActivity> {
    public static void show(Context context) {
        Intent intent = new Intent(context, SplashMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, true);
        setContentView(R.layout.activity_splash_main);

        // An AsyncTask instance can execute only once, so this relies on each activity instance
        // owning its own loader field.
        loader.execute();
    }

    @Override
    protected void onDestroy() {
        // A splash recreated on rotation runs its own loader, so this one must not open the main
        // screen as well.
        loader.cancel(false);
        super.onDestroy();
    }

    private final AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread, so database, font and DAO setup do not block the splash
            // from drawing.
            ___DatabaseHelper.makeDataBaseIfNotExists(SplashMainActivity.this.getContext());
            Static.i().loadFonts(SplashMainActivity.this.getContext());

            // The DAO is fetched and its result discarded; the call runs only for the work done
            // while obtaining it, before the main screen opens.
            Static.i().getHelper(SplashMainActivity.this.getContext()).getMessageDao();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after loading finishes. Finishing after starting
            // MainActivity removes the splash from the back stack, so pressing back on the main
            // screen does not return here.
            MainActivity.show(SplashMainActivity.this.getContext());
            SplashMainActivity.this.finish();
        }
    };

}
