/*
 * Runs a screen that buys this app's registration key through an in-app billing gate, moving
 * through an entry form, an accept screen, and an error or completion screen. onCreate reads the
 * gate choice from the intent and calls finish when the device is offline or the choice is not
 * WITH_BAZAAR; otherwise it starts the Bazaar billing helper and shows the form. The login or
 * register request returns transactionId and transactionCode, which the accept step sends to the
 * Bazaar purchase flow as its payload. A successful purchase is consumed and then reported back to
 * the server, which decides the final step. The field step selects the visible frame, and
 * onActivityResult must pass billing results to the gate or the purchase callback never fires.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.cafebazaar.pardakht.InAppBillingService.util.IabHelper;
import ir.cafebazaar.pardakht.InAppBillingService.util.IabResult;
import ir.cafebazaar.pardakht.InAppBillingService.util.Purchase;
import ir.zallario.libs.tools.utils.NetworkUtils;
import ir.zallario.libs.tools.widgets.AutoEditText;
import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;
import ir.zallario.smsbank.jok.logic.FinishInAppBuyAppRegisterKeyEventListener;
import ir.zallario.smsbank.jok.logic.RequestInAppBuyAppEventListener;

public class AppRegisterKeyBuyInAppActivity extends Activity<AppRegisterKeyBuyInAppActivity>
{
	/**
	 * Gate selectors passed to show and kept in with; 0 means no gate was chosen.
	 */
	public static final int WITH_BAZAAR = 1;
	public static final int WITH_CANDO = 2;
	private static final String EXTRA_WITH = "EXTRA_WITH";
	/**
	 * Each step value matches exactly one frame in uiShowStep and one title image.
	 */
	private static final int STEP_ENTER = 0;
	private static final int STEP_ACCEPT = 1;
	private static final int STEP_RESULT_ERROR = 2;
	private static final int STEP_RESULT_COMPLETE = 3;

	/**
	 * Only a positive with is put in the intent, so show(context) adds no extra, onCreate reads
	 * the default 0 and that activity calls finish.
	 */
	public static void show(Context context, int with)
	{
		Intent intent = new Intent(context, AppRegisterKeyBuyInAppActivity.class);

		if(with > 0)
		{
			intent.putExtra(EXTRA_WITH, with);
		}

		context.startActivity(intent);
	}

	public static void show(Context context)
	{
		show(context, 0);
	}

	/**
	 * with is set once in onCreate. transactionId and transactionCode stay empty until
	 * onRequestInAppBuyAppComplete fills them, and gotoGate and finishInAppBuyAppRegisterKey read
	 * them afterwards.
	 */
	private int with = 0;
	private int step = STEP_ENTER;
	private String transactionId = "";
	private String transactionCode = "";

	/* UI Components */
	private ImageView img_gate_left;
	private ImageView img_title;
	private AutoTextView txt_title;
	private ImageView img_gate_right;
	private ViewGroup frame_enter;
	private AutoEditText txt_enter_username;
	private AutoEditText txt_enter_password;
	private AutoEditText txt_enter_repassword;
	private AutoEditText txt_enter_firstname;
	private AutoEditText txt_enter_lastname;
	private AutoEditText txt_enter_mobile;
	private AutoEditText txt_enter_email;
	private AutoEditText txt_enter_city;
	private AutoEditText txt_enter_idcode2;
	private ViewGroup frame_accept;
	private AutoTextView txt_accept_transaction_id;
	private AutoTextView txt_accept_username;
	private AutoTextView txt_accept_app;
	private AutoTextView txt_accept_device_code;
	private ViewGroup frame_result_error;
	private AutoTextView txt_result_error_transaction_id;
	private AutoTextView txt_result_error_message;
	private ViewGroup frame_result_complete;
	private AutoTextView txt_result_complete_transaction_id;
	private AutoTextView txt_result_complete_device_code;
	private AutoTextView txt_result_complete_app;
	private AutoTextView txt_result_complete_username;
	private AutoTextView txt_result_complete_code;

	/**
	 * Built when the activity object is constructed, but it creates no billing helper until init
	 * is called from onCreate.
	 */
	private final BazaarInAppGate bazaarInAppGate = new BazaarInAppGate(getActivity());

	/* Implements */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// An app that is already registered is toasted and finished before the base class sets up
		// the screen.
		checkAppRegister();
		super.onCreate(savedInstanceState, false, true);

		if(getIntent() != null)
		{
			with = getIntent().getIntExtra(EXTRA_WITH, 0);
		}

		// The network check comes before any billing setup, so an offline start never creates an
		// IabHelper.
		if(!NetworkUtils.isOnline(getContext()))
		{
			toast("لطفا اتصال اینترنت خود را بررسی کنید");
			finish();
		}
		else
		{
			// The order matters here: checkAppPublisher writes to txt_title and the gate images,
			// which are only bound by uiInit.
			if(with == WITH_BAZAAR)
			{
				bazaarInAppGate.init();
				uiInit();
				checkAppPublisher();
			}
			else if(with == WITH_CANDO)
			{
				finish();
			}
			else
			{
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Billing results go to the gate first. With WITH_BAZAAR and a handled result the negated
		// term is false, so super is skipped. With WITH_BAZAAR and an unhandled result, super
		// runs. With WITH_CANDO, super never runs.
		if(!(with == WITH_BAZAAR && bazaarInAppGate.onActivityResult(requestCode, resultCode, data)) && with != WITH_CANDO)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		uiDistroy();
	}

	/* Local */
	private void uiInit()
	{
		// Every view field stays null until this binding runs, so no step change or listener may
		// write to the views before it. uiRefresh then shows the current step, which is STEP_ENTER
		// on first creation.
		setContentView(R.layout.activity_app_register_key_buy_inapp);
		img_gate_left = (ImageView) findViewById(R.id.img_gate_left);
		img_title = (ImageView) findViewById(R.id.img_title);
		txt_title = (AutoTextView) findViewById(R.id.txt_title);
		img_gate_right = (ImageView) findViewById(R.id.img_gate_right);
		frame_enter = (ViewGroup) findViewById(R.id.frame_enter);
		txt_enter_username = (AutoEditText) findViewById(R.id.txt_enter_username);
		txt_enter_password = (AutoEditText) findViewById(R.id.txt_enter_password);
		txt_enter_repassword = (AutoEditText) findViewById(R.id.txt_enter_repassword);
		txt_enter_firstname = (AutoEditText) findViewById(R.id.txt_enter_firstname);
		txt_enter_lastname = (AutoEditText) findViewById(R.id.txt_enter_lastname);
		txt_enter_mobile = (AutoEditText) findViewById(R.id.txt_enter_mobile);
		txt_enter_email = (AutoEditText) findViewById(R.id.txt_enter_email);
		txt_enter_city = (AutoEditText) findViewById(R.id.txt_enter_city);
		txt_enter_idcode2 = (AutoEditText) findViewById(R.id.txt_enter_idcode2);
		frame_accept = (ViewGroup) findViewById(R.id.frame_accept);
		txt_accept_transaction_id = (AutoTextView) findViewById(R.id.txt_accept_transaction_id);
		txt_accept_username = (AutoTextView) findViewById(R.id.txt_accept_username);
		txt_accept_app = (AutoTextView) findViewById(R.id.txt_accept_app);
		txt_accept_device_code = (AutoTextView) findViewById(R.id.txt_accept_device_code);
		frame_result_error = (ViewGroup) findViewById(R.id.frame_result_error);
		txt_result_error_transaction_id = (AutoTextView) findViewById(R.id.txt_result_error_transaction_id);
		txt_result_error_message = (AutoTextView) findViewById(R.id.txt_result_error_message);
		frame_result_complete = (ViewGroup) findViewById(R.id.frame_result_complete);
		txt_result_complete_transaction_id = (AutoTextView) findViewById(R.id.txt_result_complete_transaction_id);
		txt_result_complete_device_code = (AutoTextView) findViewById(R.id.txt_result_complete_device_code);
		txt_result_complete_app = (AutoTextView) findViewById(R.id.txt_result_complete_app);
		txt_result_complete_username = (AutoTextView) findViewById(R.id.txt_result_complete_username);
		txt_result_complete_code = (AutoTextView) findViewById(R.id.txt_result_complete_code);
		uiRefresh();
	}

	private void uiRefresh()
	{
		uiShowStep();
	}

	private void uiDistroy()
	{
		if(bazaarInAppGate != null)
		{
			bazaarInAppGate.destroy();
		}
	}

	/**
	 * Each frame is compared with step separately, so a value from 0 to 3 shows exactly one frame.
	 * Any other value hides all four frames and passes resource 0 to the title image.
	 */
	private void uiShowStep()
	{
		frame_enter.setVisibility(this.step == STEP_ENTER ? View.VISIBLE : View.GONE);
		frame_accept.setVisibility(this.step == STEP_ACCEPT ? View.VISIBLE : View.GONE);
		frame_result_error.setVisibility(this.step == STEP_RESULT_ERROR ? View.VISIBLE : View.GONE);
		frame_result_complete.setVisibility(this.step == STEP_RESULT_COMPLETE ? View.VISIBLE : View.GONE);
		img_title.setImageResource(this.step == STEP_ENTER ? R.drawable.smile_square : this.step == STEP_ACCEPT ? R.drawable.smile_about : this.step == STEP_RESULT_ERROR ? R.drawable.smile_shame : this.step == STEP_RESULT_COMPLETE ? R.drawable.smile_love : 0);
	}

	/**
	 * Stores the step before redrawing, so a later uiRefresh keeps showing the same frame.
	 */
	private void uiShowStep(int step)
	{
		this.step = step;
		uiShowStep();
	}

	private void checkAppRegister()
	{
		if(getServer().isAppBuyed(getContext()))
		{
			toast("این برنامه قبلا ثبت شده است");
			finish();
		}
	}

	/**
	 * The gate name is appended in quotes to the title text that the layout gave, not put in its
	 * place.
	 */
	private void checkAppPublisher()
	{
		// Bazaar branding is applied unless the publisher is Cando, and Cando branding unless it
		// is Bazaar. Any other combination closes the activity.
		if(with == WITH_BAZAAR && getPublisher() != Application.PUBLISHER_MARKET_CANDO)
		{
			txt_title.setText(txt_title.getText() + " '" + "بازار" + "'");
			img_gate_left.setImageResource(R.drawable.gate_inapp_bazaar);
			img_gate_right.setImageResource(R.drawable.gate_inapp_bazaar);
		}
		else if(with == WITH_CANDO && getPublisher() != Application.PUBLISHER_MARKET_BAZAAR)
		{
			txt_title.setText(txt_title.getText() + " '" + "کندو" + "'");
			img_gate_left.setImageResource(R.drawable.gate_inapp_cando);
			img_gate_right.setImageResource(R.drawable.gate_inapp_cando);
		}
		else
		{
			finish();
		}
	}

	/**
	 * These getters return the raw text of each field without trimming, so spaces count toward the
	 * length checks below.
	 */
	private String getUsernameField()
	{
		return txt_enter_username.getText().toString();
	}

	private String getPasswordField()
	{
		return txt_enter_password.getText().toString();
	}

	private String getRePasswordField()
	{
		return txt_enter_repassword.getText().toString();
	}

	private String getFirstnameField()
	{
		return txt_enter_firstname.getText().toString();
	}

	private String getLastnameField()
	{
		return txt_enter_lastname.getText().toString();
	}

	private String getMobileField()
	{
		return txt_enter_mobile.getText().toString();
	}

	private String getEmailField()
	{
		return txt_enter_email.getText().toString();
	}

	private String getCityField()
	{
		return txt_enter_city.getText().toString();
	}

	private String getIdCode2Field()
	{
		return txt_enter_idcode2.getText().toString();
	}

	/* UI Events */
	public void clickButtonLogin(View v)
	{
		// Username is checked before password, and only the first failing field is toasted and
		// focused. Login sends exists as true and null for every profile field.
		String username = getUsernameField();
		String password = getPasswordField();

		if(username == null || username.length() < 5)
		{
			toast("نام کاربری حداقل 6 حرف باید داشته باشد");
			txt_enter_username.requestFocus();
		}
		else
		{
			if(password == null || password.length() < 5)
			{
				toast("کلمه عبور حداقل 6 حرف باید داشته باشد");
				txt_enter_password.requestFocus();
			}
			else
			{
				requestInAppBuyAppRegisterKey(true, username, password, null, null, null, null, null, null);
			}
		}
	}

	/**
	 * Registration adds a password-repeat equality check and sends exists as false. The name,
	 * mobile, email, city and idcode2 fields go to the server without any check, even when empty.
	 */
	public void clickButtonRegister(View v)
	{
		String username = getUsernameField();
		String password = getPasswordField();
		String repassword = getRePasswordField();
		String firstname = getFirstnameField();
		String lastname = getLastnameField();
		String mobile = getMobileField();
		String email = getEmailField();
		String city = getCityField();
		String idcode2 = getIdCode2Field();

		if(username == null || username.length() < 5)
		{
			toast("نام کاربری حداقل 6 حرف باید داشته باشد");
			txt_enter_username.requestFocus();
		}
		else
		{
			if(password == null || password.length() < 5)
			{
				toast("کلمه عبور حداقل 6 حرف باید داشته باشد");
				txt_enter_password.requestFocus();
			}
			else
			{
				if(!password.equals(repassword))
				{
					toast("تکرار کلمه عبور مطابقت ندارد");
					txt_enter_repassword.requestFocus();
				}
				else
				{
					requestInAppBuyAppRegisterKey(false, username, password, firstname, lastname, mobile, email, city, idcode2);
				}
			}
		}
	}

	/**
	 * Starts the purchase with the transaction values stored by the last successful request.
	 */
	public void clickButtonAccept(View v)
	{
		gotoGate();
	}

	/**
	 * Going back to the form leaves transactionId and transactionCode as they are; the next
	 * successful request overwrites them.
	 */
	public void clickButtonAcceptReturn(View v)
	{
		uiShowStep(STEP_ENTER);
	}

	public void clickButtonResultErrorReturn(View v)
	{
		finish();
	}

	public void clickButtonResultCompleteReturn(View v)
	{
		finish();
	}

	/* Logic */
	private String getGateCode()
	{
		// The gate code sent to the server is "bazaar" through the gate object, a literal for
		// WITH_CANDO, and null when no gate was chosen.
		switch(with)
		{
			case WITH_BAZAAR:
			{
				return bazaarInAppGate.getGateCode();
			}

			case WITH_CANDO:
			{
				return "cando";
			}

			default:
			{
				return null;
			}
		}
	}

	private void requestInAppBuyAppRegisterKey(boolean exists, final String username, String password, String firstname, String lastname, String mobile, String email, String city, String idcode2)
	{
		// The anonymous listener owns one progress dialog: onStartProcess replaces it, onFinish
		// dismisses it, and the result callbacks update the screen.
		getServer().requestInAppBuyApp(getContext(), exists, getGateCode(), username, password, firstname, lastname, mobile, email, city, idcode2, new RequestInAppBuyAppEventListener()
		{
			private ProgressDialog dialog;

			@Override
			public void onStartProcess()
			{
				super.onStartProcess();

				// Dismissing an earlier dialog first keeps a repeated start from leaving a spinner
				// on screen that nothing can close.
				if(this.dialog != null)
				{
					this.dialog.dismiss();
				}

				this.dialog = null;
				this.dialog = new ProgressDialog(AppRegisterKeyBuyInAppActivity.this.getContext());
				this.dialog.setTitle("در حال مبادله اطلاعات با سرور");
				this.dialog.setMessage("لطفا منتظر بمانید");
				this.dialog.setIndeterminate(true);
				this.dialog.show();
			}

			@Override
			public void onFinish(int res, String title)
			{
				super.onFinish(res, title);

				if(this.dialog != null)
				{
					this.dialog.dismiss();
				}

				this.dialog = null;
			}

			@Override
			public void onError(int code, String title)
			{
				super.onError(code, title);
				// The cancelable dialog shows the numeric code above the text from
				// getErrorMessage, and the user stays on the entry step.
				new AlertDialog.Builder(AppRegisterKeyBuyInAppActivity.this.getContext()).setCancelable(true).setTitle("خطا در درخواست خرید").setMessage(code + "\n" + getErrorMessage(code)).show();
			}

			@Override
			public void onRequestInAppBuyAppComplete(String transId, String transCode)
			{
				super.onRequestInAppBuyAppComplete(transId, transCode);
				// The pair is stored for the purchase payload and the later finish request. The
				// accept frame shows the username captured from the final parameter, together with
				// the app id and device code from the server helper.
				transactionId = transId;
				transactionCode = transCode;
				txt_accept_transaction_id.setText(transId);
				txt_accept_username.setText(username);
				txt_accept_app.setText(AppRegisterKeyBuyInAppActivity.this.getServer().getAppIdParted(AppRegisterKeyBuyInAppActivity.this.getContext()));
				txt_accept_device_code.setText(AppRegisterKeyBuyInAppActivity.this.getServer().getDeviceCodeParted(AppRegisterKeyBuyInAppActivity.this.getContext()));
				uiShowStep(STEP_ACCEPT);
			}

			@Override
			public void onErrorAppBuyedBefore(String username, String code)
			{
				// The returned username and code go to the three-argument isAppBuyed overload. A
				// dialog that cannot be cancelled then lists both, and its only button finishes
				// the activity.
				AppRegisterKeyBuyInAppActivity.this.getServer().isAppBuyed(AppRegisterKeyBuyInAppActivity.this.getContext(), username, code);
				new AlertDialog.Builder(AppRegisterKeyBuyInAppActivity.this.getContext()).setCancelable(false).setTitle("خرید قبلا انجام شده است").setMessage("این برنامه برای این نام کاربری و دستگاه قبلا خریده شده است\n" + "نام کاربری: " + username + "\n" + "کد فعال سازی: " + code).setNeutralButton("بازگشت", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						AppRegisterKeyBuyInAppActivity.this.getActivity().finish();
					}
				}).show();
			}
		});
	}

	/**
	 * Only the Bazaar gate can start a purchase; for any other with value the accept button does
	 * nothing.
	 */
	private void gotoGate()
	{
		if(with == WITH_BAZAAR)
		{
			bazaarInAppGate.purchase(transactionId, transactionCode);
		}
	}

	/**
	 * Called after a successful consume with the purchase time as inTime and the item type, order
	 * id, signature, SKU and token as tag1 to tag5. The values are final so that the retry handler
	 * can resend the same ones.
	 */
	private void finishInAppBuyAppRegisterKey(final String inTime, final String tag1, final String tag2, final String tag3, final String tag4, final String tag5)
	{
		final String gateCode = getGateCode();
		getServer().finishInAppBuyAppRegisterKey(getContext(), transactionId, transactionCode, gateCode, inTime, tag1, tag2, tag3, tag4, tag5, new FinishInAppBuyAppRegisterKeyEventListener()
		{
			private ProgressDialog dialog;

			@Override
			public void onStartProcess()
			{
				super.onStartProcess();

				if(this.dialog != null)
				{
					this.dialog.dismiss();
				}

				// Each call, including a retry, builds a new listener and a new progress dialog.
				this.dialog = new ProgressDialog(AppRegisterKeyBuyInAppActivity.this.getContext());
				this.dialog.setTitle("درحال مبادله اطلاعات با سرور");
				this.dialog.setMessage("لطفا منتظر بمانید");
				this.dialog.setIndeterminate(true);
				this.dialog.show();
			}

			@Override
			public void onFinish(int res, String title)
			{
				super.onFinish(res, title);

				if(this.dialog != null)
				{
					this.dialog.dismiss();
				}
			}

			@Override
			public void onError(final int code, final String title)
			{
				super.onError(code, title);
				// The dialog cannot be cancelled, so the user must either retry the same report
				// with the same arguments or go to the error step, which shows the transaction id
				// with the code in brackets followed by the title.
				new AlertDialog.Builder(AppRegisterKeyBuyInAppActivity.this.getContext()).setCancelable(false).setTitle("خطا در ارتباط با سرور").setMessage("اگر اتصال اینترنت شما قطع شده ابتدا آن را وصل کنید\n" + "آیا دوباره امتحان می کنید؟").setPositiveButton("دوباره تکرار کن", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						finishInAppBuyAppRegisterKey(inTime, tag1, tag2, tag3, tag4, tag5);
					}
				}).setNegativeButton("خیر", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						txt_result_error_transaction_id.setText(transactionId);
						txt_result_error_message.setText("(" + code + ")\n" + title);
						uiShowStep(STEP_RESULT_ERROR);
					}
				}).show();
			}

			@Override
			public void onFinishInAppBuyAppRegisterKeyComplete(String username, String code)
			{
				super.onFinishInAppBuyAppRegisterKeyComplete(username, code);
				// Fills the completion frame with the server's username and activation code, plus
				// the local transaction id, device code and app id.
				txt_result_complete_transaction_id.setText(transactionId);
				txt_result_complete_device_code.setText(AppRegisterKeyBuyInAppActivity.this.getServer().getDeviceCodeParted(AppRegisterKeyBuyInAppActivity.this.getContext()));
				txt_result_complete_app.setText(AppRegisterKeyBuyInAppActivity.this.getServer().getAppIdParted(AppRegisterKeyBuyInAppActivity.this.getContext()));
				txt_result_complete_username.setText(username);
				txt_result_complete_code.setText(code);
				uiShowStep(STEP_RESULT_COMPLETE);
			}
		});
	}

	/**
	 * Base gate with no-op defaults: no gate code, no handled results and an empty purchase. init
	 * resets the active flag to false, and subclasses override only what they support.
	 */
	private static abstract class InAppGate
	{
		private final Activity<?> activity;
		private boolean isActived = false;

		public InAppGate(Activity<?> activity)
		{
			this.activity = activity;
		}

		public Activity<?> getActivity()
		{
			return this.activity;
		}

		public Context getContext()
		{
			return getActivity();
		}

		public String getGateCode()
		{
			return null;
		}

		public void init()
		{
			setActived(false);
		}

		public void destroy()
		{

		}

		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			return false;
		}

		public void purchase(String transactionId, String transactionCode)
		{

		}

		public boolean isActived()
		{
			return this.isActived;
		}

		protected void setActived(boolean actived)
		{
			this.isActived = actived;
		}
	}

	/**
	 * A non-static inner class, so its callbacks can call the outer uiShowStep and
	 * finishInAppBuyAppRegisterKey directly.
	 */
	private class BazaarInAppGate extends InAppGate
	{
		private static final String PUBLIC_KEY = "YOUR_BAZAAR_RSA_PUBLIC_KEY";
		/**
		 * Product id passed to launchPurchaseFlow; the purchase flow runs against this product id.
		 */
		private static final String SKU_APP_PREMIUM = "appPremium";

		private IabHelper iabHelper;

		public BazaarInAppGate(Activity<?> activity)
		{
			super(activity);
		}

		@Override
		public String getGateCode()
		{
			return "bazaar";
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// iabHelper must exist before this runs. The outer onActivityResult calls it only when
			// with is WITH_BAZAAR, which is the only case where init has run.
			if(iabHelper.handleActivityResult(requestCode, resultCode, data))
			{
				return true;
			}
			else
			{
				return super.onActivityResult(requestCode, resultCode, data);
			}
		}

		@Override
		public void init()
		{
			super.init();
			// Each call, including the retry from the setup-failure dialog, replaces the helper
			// with a new IabHelper and starts setup again.
			this.iabHelper = new IabHelper(getActivity(), PUBLIC_KEY);

			this.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				@Override
				public void onIabSetupFinished(IabResult result)
				{
					// When setup fails, a dialog that cannot be cancelled offers exit, which
					// finishes the activity, or retry, which runs init again. Success marks the
					// gate as active.
					if(result.isFailure())
					{
						new AlertDialog.Builder(getContext()).setTitle("خطا در اتصال به برنامه بازار").setCancelable(false).setMessage("لطفا اتصال اینترنت خود را چک نمایید و  از نصب بودن آخرین ورژن مارکت بازار اطمینان حاصل فرمایید").setNegativeButton("خروج", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								getActivity().finish();
							}
						}).setPositiveButton("تکرار دوباره", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								init();
							}
						}).show();
					}
					else
					{
						setActived(true);
					}
				}
			});
		}

		@Override
		public void purchase(final String transactionId, final String transactionCode)
		{
			super.purchase(transactionId, transactionCode);
			// The payload joins both transaction values with " : ", so transactionId T1 and code
			// C9 give "T1 : C9".
			String payLoad = transactionId + " : " + transactionCode;
			iabHelper.launchPurchaseFlow(getActivity(), SKU_APP_PREMIUM, 827174, new IabHelper.OnIabPurchaseFinishedListener()
			{
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase info)
				{
					// A failed purchase offers a retry with the same values, while "no" leaves the
					// user on the accept step. A purchase whose package name differs from this
					// app's package is rejected, and only a match goes on to be consumed.
					if(result.isFailure())
					{
						new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("خطا در پرداخت برنامه از طریق بازار").setMessage(result.getMessage() + "\n" + "آیا مایلید دوباره تکرار کنید؟").setPositiveButton("دوباره تکرار کن", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								purchase(transactionId, transactionCode);
							}
						}).setNegativeButton("خیر", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						}).show();
					}
					else if(!getActivity().getPackageName().equals(info.getPackageName()))
					{
						new AlertDialog.Builder(getActivity()).setCancelable(true).setTitle("خطا در پرداخت برنامه از طریق بازار").setMessage("محصولی متفاوت خریده شده است").show();
					}
					else
					{
						consumePurchase(info);
					}
				}
			}, payLoad);
		}

		/**
		 * The purchase is consumed before the server is told about it, and only a successful
		 * consume leads to finishInAppBuyAppRegisterKey.
		 */
		private void consumePurchase(final Purchase info)
		{
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setTitle("درحال مصرف خرید برنامه در بازار");
			dialog.setMessage("لطفا منتظر بمانید");
			dialog.setIndeterminate(true);
			dialog.show();
			iabHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener()
			{
				@Override
				public void onConsumeFinished(Purchase purchase, IabResult result)
				{
					// The progress dialog is closed first on both outcomes, so retries never stack
					// spinners.
					dialog.dismiss();

					if(result.isFailure())
					{
						new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("خطا در مصرف خرید برنامه از طریق بازار").setMessage("آیا مایلید دوباره تکرار کنید؟").setPositiveButton("دوباره تلاش کن", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								consumePurchase(info);
							}
						}).setNegativeButton("خیر", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
								// Declining the retry moves to the error step without filling its
								// transaction id or message views.
								uiShowStep(STEP_RESULT_ERROR);
							}
						}).show();
					}
					else
					{
						// The Purchase fields fill the finish request in a fixed order: the
						// purchase time as text, then the item type, order id, signature, SKU and
						// token.
						finishInAppBuyAppRegisterKey(String.valueOf(info.getPurchaseTime()), info.getItemType(), info.getOrderId(), info.getSignature(), info.getSku(), info.getToken());
					}
				}
			});
		}
	}
}
