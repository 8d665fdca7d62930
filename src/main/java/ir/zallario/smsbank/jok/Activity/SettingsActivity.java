/*
 * onCreate only shows a toast and finishes straight away, without setting a layout. Each link
 * handler passes a fixed mailto or web address to LinkUtils.open with the activity context.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.utils.LinkUtils;
import ir.zallario.smsbank.jok.R;

/**
 * Activity for settings
 */
public class SettingsActivity extends Activity<SettingsActivity> {
    public static void show(Context context) {
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, false);
        toast("این قابلیت هنوز اضافه نشده");
        // finish() comes right after the toast is queued; a toast stays on screen after its
        // activity closes.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_connect);
        uiRefresh();
    }

    private void uiRefresh() {

    }

    /**
     * Handlers take a View only so a layout onClick attribute can bind them; the view itself is
     * not used.
     */
    public void clickButtonSupport(View v) {
        LinkUtils.open(getContext(), "mailto:support@company.example");
    }

    public void clickButtonOrder(View v) {
        LinkUtils.open(getContext(), "mailto:info@company.example");
    }

    public void clickButtonShareGooglePlus(View v) {
        LinkUtils.open(getContext(), "https://plus.google.com/000000000000000000000/");
    }

    public void clickButtonShareFacebook(View v) {
        LinkUtils.open(getContext(), "https://fb.com/ExampleCompany/");
    }

    public void clickButtonShareTwitter(View v) {
        LinkUtils.open(getContext(), "https://twitter.com/ExampleCompany/");
    }

    public void clickButtonBlog(View v) {
        LinkUtils.open(getContext(), "http://blog.company.example/");
    }

}
