/*
 * Displays device and app details: OS name and version, model, device code and its type, app id,
 * publisher and registration state. uiInit inflates the layout into the base container and caches
 * each text view. uiRefresh then fills them from Build, the Server and Application, and onResume
 * fills them again, so a registration done in another screen shows when the user returns. Buttons
 * lead to help, the publisher page and the registration screen.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.utils.LinkUtils;
import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;

public class AppDeviceInfoActivity extends Activity<AppDeviceInfoActivity> {

    private AutoTextView txt_os;
    private AutoTextView txt_os_version;
    private AutoTextView txt_device_name;
    private AutoTextView txt_device_code;
    private AutoTextView txt_device_code_type;
    private AutoTextView txt_app_id;
    private AutoTextView txt_app_name;
    private AutoTextView txt_app_version;
    private AutoTextView txt_publisher;
    private AutoTextView txt_app_register_state;

    public static void show(Context context) {
        Intent intent = new Intent(context, AppDeviceInfoActivity.class);

        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false, true);

        uiInit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        uiRefresh();
    }

    private void uiInit() {
        setContentView(R.layout.activity_app_device_info);

        // These lookups search the base container, so they only work after the setContentView call
        // just above.
        txt_os = (AutoTextView) findViewById(R.id.txt_os);
        txt_os_version = (AutoTextView) findViewById(R.id.txt_os_version);
        txt_device_name = (AutoTextView) findViewById(R.id.txt_device_name);
        txt_device_code = (AutoTextView) findViewById(R.id.txt_device_code);
        txt_device_code_type = (AutoTextView) findViewById(R.id.txt_device_code_type);
        txt_app_id = (AutoTextView) findViewById(R.id.txt_app_id);
        txt_app_name = (AutoTextView) findViewById(R.id.txt_app_name);
        txt_app_version = (AutoTextView) findViewById(R.id.txt_app_version);
        txt_publisher = (AutoTextView) findViewById(R.id.txt_publisher);
        txt_app_register_state = (AutoTextView) findViewById(R.id.txt_app_register_state);

        uiRefresh();
    }

    private void uiRefresh() {
        txt_os.setText("اندروید");
        txt_os_version.setText(Build.VERSION.RELEASE);
        txt_device_name.setText(Build.MODEL);
        txt_device_code.setText(getServer().getDeviceCodeParted(getContext()));
        // the code type is encoded in characters 4..5 of the device code
        boolean univers = !getServer().getDeviceCode(getContext()).substring(4, 6).equals("74");
        // univers is true for any code whose characters at indices 4 and 5 differ from "74". For
        // example, "123456" yields "56" and the first label. A code shorter than six characters
        // makes substring throw.
        txt_device_code_type.setText(univers ? "مادام العمر" : "ریست فکتوری");
        txt_app_id.setText(getServer().getAppIdParted(getContext()));
        txt_publisher.setText(Application.getPublisherString());
        // isAppBuyed is read on every refresh, including each resume, so this label reflects the
        // state at the time the screen is shown.
        txt_app_register_state.setText(getServer().isAppBuyed(getContext()) ? "ثبت شده" : "ثبت نشده");
    }

    public void clickButtonDeviceCodeType(View view) {
        HelpActivity.show(getContext());
    }

    public void clickButtonPublisher(View view) {
        LinkUtils.open(getContext(), "https://play.google.com/store/apps/developer?id=ExampleDev");
    }

    public void clickButtonAppRegister(View view) {
        AppRegisterActivity.show(getContext());
    }

    /**
     * Closes this screen and returns to whichever screen opened it.
     */
    public void clickButtonReturn(View view) {
        finish();
    }

}
