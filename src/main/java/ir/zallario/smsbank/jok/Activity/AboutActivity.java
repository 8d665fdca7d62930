/*
 * Shows an about screen inside the shared base layout. show starts it, onCreate inflates the
 * layout through uiInit, and both uiInit and onResume call uiRefresh, whose body is empty. Each
 * click handler passes a fixed address to LinkUtils.open, except clickButtonConnect, which opens
 * ConnectActivity.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.utils.LinkUtils;
import ir.zallario.smsbank.jok.R;

public class AboutActivity extends Activity<AboutActivity> {

    public static void show(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Here false means no title, and true builds the base frame first, so the setContentView
        // call in uiInit fills that frame's container.
        super.onCreate(savedInstanceState, false, true);

        uiInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_about);

        uiRefresh();
    }

    /**
     * Has no statements, so the refresh calls from uiInit and onResume have no effect.
     */
    private void uiRefresh() {

    }

    public void clickButtonOtherGooglePlay(View v) {
        LinkUtils.open(getContext(), "https://play.google.com/store/apps/developer?id=ExampleDev");
    }

    public void clickButtonOtherCando(View v) {
        LinkUtils.open(getContext(), "http://cando.asr24.com/store/apps/developer?id=ExampleDev");
    }

    public void clickButtonOtherBazaar(View v) {
        LinkUtils.open(getContext(), "http://cafebazaar.ir/store/apps/developer?id=ExampleDev");
    }

    public void clickButtonShareGooglePlus(View v) {
        LinkUtils.open(getContext(), "https://plus.google.com/100000000000000000000/");
    }

    public void clickButtonShareFacebook(View v) {
        LinkUtils.open(getContext(), "https://fb.com/ExampleDev/");
    }

    public void clickButtonShareTwitter(View v) {
        LinkUtils.open(getContext(), "https://twitter.com/ExampleDev/");
    }

    public void clickButtonBlog(View v) {
        LinkUtils.open(getContext(), "http://blog.exampledev.example/");
    }

    public void clickButtonOrder(View v) {
        LinkUtils.open(getContext(), "https://blog.exampledev.example/");
    }

    public void clickButtonConnect(View v) {
        ConnectActivity.show(getContext());
    }

}
