package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ir.zallario.libs.tools.utils.LinkUtils;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;

/**
 * Help activity
 * 
 */
public class HelpActivity extends Activity<HelpActivity> {

	/**
	 * Show this activity
	 * 
	 * @param context
	 */
	public static void show(final Context context) {
		// Callers should pass an Activity context, since no FLAG_ACTIVITY_NEW_TASK is added and
		// the intent carries no extras.
		final Intent intent = new Intent(context, HelpActivity.class);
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

	/**
	 * Initialize layout
	 */
	private void uiInit() {
		if (getPublisher() == Application.PUBLISHER_MARKET_BAZAAR) {
			// Any other publisher falls through to the generic help layout.
			setContentView(R.layout.activity_help_publisher_market_bazaar);
		} else {
			setContentView(R.layout.activity_help);
		}
		// This runs after whichever setContentView was chosen, so view lookups added to uiRefresh
		// find that layout.
		uiRefresh();
	}

	/**
	 * Refresh layout
	 */
	private void uiRefresh() {

	}

	/**
	 * Click on support email button
	 * 
	 * @param view
	 */
	public void clickButtonSupport(final View view) {
		// These handlers keep the public void (View) shape that android:onClick needs, and they
		// behave the same for both help layouts.
		LinkUtils.open(getContext(), "mailto:support@company.example");
	}

	/**
	 * Click on order email button
	 * 
	 * @param view
	 */
	public void clickButtonOrder(final View view) {
		LinkUtils.open(getContext(), "mailto:info@company.example");
	}

	/**
	 * Click on google+ button
	 * 
	 * @param view
	 */
	public void clickButtonShareGooglePlus(final View view) {
		LinkUtils.open(getContext(), "https://plus.google.com/100000000000000000000/");
	}

	/**
	 * Click on facebook button
	 * 
	 * @param view
	 */
	public void clickButtonShareFacebook(final View view) {
		LinkUtils.open(getContext(), "https://fb.com/ExampleCompany/");
	}

	/**
	 * Click on twitter button
	 * 
	 * @param view
	 */
	public void clickButtonShareTwitter(final View view) {
		LinkUtils.open(getContext(), "https://twitter.com/ExampleCompany/");
	}

	/**
	 * Click on blog button
	 * 
	 * @param view
	 */
	public void clickButtonBlog(final View view) {
		LinkUtils.open(getContext(), "http://blog.company.example/");
	}

}
