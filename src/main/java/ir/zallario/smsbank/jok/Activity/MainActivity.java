package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.utils.LinkUtils;
import ir.zallario.smsbank.jok.R;

/**
 * Main activity
 * 
 */
public class MainActivity extends Activity<MainActivity> {

	/**
	 * Show this activity
	 * 
	 * @param context
	 */
	public static void show(final Context context) {
		final Intent intent = new Intent(context, MainActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, true);
		uiInit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiRefresh();
	}

	@Override
	public void onBackPressed() {
		// Back asks before leaving instead of finishing directly. The dialog is cancelable, so
		// cancelling it keeps this screen open.
		new AlertDialog.Builder(getContext()).setCancelable(true).setTitle("\u0622\u06cc\u0627 \u0645\u06cc \u062e\u0648\u0627\u0647\u06cc\u062f \u062e\u0627\u0631\u062c \u0634\u0648\u06cc\u062f\u061f").setMessage("\u0622\u06cc\u0627 \u0645\u06cc \u062e\u0648\u0627\u0647\u06cc\u062f \u0627\u0632 \u0627\u06cc\u0646 \u0628\u0631\u0646\u0627\u0645\u0647 \u062e\u0627\u0631\u062c \u0634\u0648\u062f\u061f")
				.setPositiveButton("\u0628\u0631\u06af\u0631\u062f", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// The positive button only closes the dialog and stays on this screen.
						dialog.dismiss();
					}
				}).setNegativeButton("\u062e\u0631\u0648\u062c", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						dialog.dismiss();
						// The blog link is started before finish(), and finish() closes only this
						// activity.
						LinkUtils.open(getContext(), "http://blog.company.example/");
						finish();
					}
				}).show();
	}

	/**
	 * Initialize layout
	 */
	private void uiInit() {
		setContentView(R.layout.activity_main);
		uiRefresh();
	}

	/**
	 * Refresh layout
	 */
	private void uiRefresh() {

	}

	/**
	 * Click on message list button
	 * 
	 * @param view
	 */
	public void clickButtonList(final View view) {
		// With no parent, the category list opens at the top level.
		MessageCategoryListActivity.show(getContext());
	}

	/**
	 * Click on favorite list button
	 * 
	 * @param view
	 */
	public void clickButtonFavorite(final View view) {
		// The favourite sentinel makes the list show favourite messages instead of a category.
		MessageListActivity.show(getContext(), MessageListActivity.PARENT_ID_FAVORITE);
	}

	/**
	 * Click on message search button
	 * 
	 * @param view
	 */
	public void clickButtonSearch(final View view) {
		// This raises the activity's search request rather than opening a screen directly.
		onSearchRequested();
	}

	/**
	 * Click on register this app button
	 * 
	 * @param view
	 */
	public void clickButtonRegisterApp(final View view) {
		AppRegisterActivity.show(getContext());
	}

	/**
	 * Click on online charge button
	 * 
	 * @param view
	 */
	public void clickButtonBuyOnlineCharge(final View view) {
		BuyOnlineChargeActivity.show(getContext());
	}

	/**
	 * Click on about button
	 * 
	 * @param view
	 */
	public void clickButtonAbout(final View view) {
		AboutActivity.show(getContext());
	}

	/**
	 * Click on settings button
	 * 
	 * @param view
	 */
	public void clickButtonSettings(final View view) {
		SettingsActivity.show(getContext());
	}

	/**
	 * Click on help button
	 * 
	 * @param view
	 */
	public void clickButtonHelp(final View view) {
		HelpActivity.show(getContext());
	}

	/**
	 * Click on connect button
	 * 
	 * @param view
	 */
	public void clickButtonConnect(final View view) {
		ConnectActivity.show(getContext());
	}

}
