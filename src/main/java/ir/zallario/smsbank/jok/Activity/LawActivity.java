/*
 * Shows a static layout with no controls of its own: show starts it through an explicit intent,
 * onCreate sets the layout once, and onResume calls an empty refresh hook.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ir.zallario.smsbank.jok.R;

/**
 * Law activity
 * 
 */
public class LawActivity extends Activity<LawActivity> {

	/**
	 * Show this activity
	 * 
	 * @param context
	 */
	public static void show(final Context context) {
		final Intent intent = new Intent(context, LawActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Passes the same false and true flag pair to the base three-argument onCreate as the
		// sibling activities do.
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
		setContentView(R.layout.activity_law);
		uiRefresh();
	}

	/**
	 * Refresh layout
	 */
	private void uiRefresh() {

	}

}
