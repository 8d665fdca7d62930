/*
 * Shows one message at a time from a list chosen by parentId: favorites, read history, a full-text
 * search, or a single category. The show overloads all funnel into the three-argument form, which
 * writes extras only for non-default values. onCreate reads those extras back, or the platform
 * search query. uiInit loads items once, asynchronously for search. uiRefresh redraws the title,
 * the position counter and one of three frames from index and the purchase state. The button
 * handlers move index, toggle the favorite flag or share the message, then redraw.
 */
package ir.zallario.smsbank.jok.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.app.Application;
import ir.zallario.smsbank.jok.db.Message;
import ir.zallario.smsbank.jok.db.MessageCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageListActivity extends Activity<MessageListActivity> {

	// parentId
	protected static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";
	/**
	 * The three negative sentinels select the favorite, history and search lists, and any other
	 * value is looked up as a category id in uiInit. PARENT_ID_NONE is never written as an extra,
	 * so it comes back as the read default.
	 */
	protected static final int PARENT_ID_NONE = 0;
	protected static final int PARENT_ID_HISTORY = -2;
	protected static final int PARENT_ID_FAVORITE = -1;
	protected static final int PARENT_ID_SEARCH = -3;

	// searchWord
	protected static final String EXTRA_SEARCH_WORD = "EXTRA_SEARCH_WORD";

	/**
	 * Show this activity
	 * 
	 * @param context
	 * @param searchWord
	 */
	public static void show(final Context context, final String searchWord) {
		show(context, PARENT_ID_SEARCH, searchWord);
	}

	/**
	 * Show this activity
	 * 
	 * @param context
	 * @param parentId
	 */
	public static void show(final Context context, final int parentId) {
		show(context, parentId, null);
	}

	/**
	 * Show this activity
	 * 
	 * @param context
	 * @param parent
	 */
	public static void show(final Context context, final MessageCategory parent) {
		// A null category maps to PARENT_ID_NONE, which uiInit then passes to
		// MessageCategory.getById like any category id.
		show(context, parent != null ? parent.getId() : PARENT_ID_NONE, null);
	}

	/**
	 * Show this activity
	 * 
	 * @param context
	 */
	public static void show(final Context context) {
		show(context, PARENT_ID_NONE, null);
	}

	/**
	 * Show this activity
	 * 
	 * @param context
	 * @param parentId
	 * @param searchWord
	 */
	public static void show(final Context context, final int parentId, final String searchWord) {
		final Intent intent = new Intent(context, MessageListActivity.class);
		// Default values are left out of the intent. For example, show(context, PARENT_ID_SEARCH,
		// "") carries only the parent id extra, because an empty search word is dropped.
		if (parentId != PARENT_ID_NONE) {
			intent.putExtra(MessageListActivity.EXTRA_PARENT_ID, parentId);
		}
		if ((searchWord != null) && (searchWord.length() > 0)) {
			intent.putExtra(MessageListActivity.EXTRA_SEARCH_WORD, searchWord);
		}
		context.startActivity(intent);
	}

	private ImageView img_title;
	private AutoTextView txt_title;
	private AutoTextView txt_text;
	private AutoTextView txt_index;
	private ViewGroup frame_show;
	private ViewGroup frame_no;
	private ViewGroup frame_buy;
	private ImageView img_fav;

	protected int parentId = PARENT_ID_NONE;
	protected String searchWord = null;
	protected MessageCategory parent = null;
	/**
	 * The list is synchronized because the search task adds to it on a background thread while
	 * uiRefresh reads its size and elements on the UI thread.
	 */
	protected final List<Message> items = Collections.synchronizedList(new ArrayList<Message>());
	/**
	 * index points at the message on display. align cycles from 0 to 3 and picks the text gravity.
	 */
	protected int index = 0;
	protected int align = 0;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, true);

		if (getIntent() != null) {
			parentId = getIntent().getIntExtra(MessageListActivity.EXTRA_PARENT_ID, PARENT_ID_NONE);
			parent = null;
			searchWord = getIntent().getStringExtra(MessageListActivity.EXTRA_SEARCH_WORD);
			// Android's search hands the query under its own key.
			if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
				parentId = PARENT_ID_SEARCH;
				searchWord = getIntent().getStringExtra(SearchManager.QUERY);
			}
		}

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
		setContentView(R.layout.activity_message_list);

		img_fav = (ImageView) findViewById(R.id.img_fav);
		txt_title = (AutoTextView) findViewById(R.id.txt_title);
		img_title = (ImageView) findViewById(R.id.img_title);
		frame_show = (ViewGroup) findViewById(R.id.frame_show);
		txt_text = (AutoTextView) findViewById(R.id.txt_text);
		txt_index = (AutoTextView) findViewById(R.id.txt_index);
		frame_no = (ViewGroup) findViewById(R.id.frame_no);
		frame_buy = (ViewGroup) findViewById(R.id.frame_buy);

		// uiInit runs only from onCreate, so the list is loaded once per instance, while onResume
		// only redraws.
		items.clear();
		if (parentId == PARENT_ID_FAVORITE) {
			items.addAll(Message.getByIsFavorite(true));
		} else if (parentId == PARENT_ID_HISTORY) {
			items.addAll(Message.getByIsReaded(true));
		} else if (parentId == PARENT_ID_SEARCH) {
			// The scan runs off the UI thread. The uiRefresh call at the end of uiInit therefore
			// sees an empty or partly filled list, and onPostExecute redraws once the scan is
			// done.
			new AsyncTask<Void, Integer, Void>() {

				private final ProgressDialog dialog;
				private final int allCount;

				{
					dialog = new ProgressDialog(getContext());
					// The total is read when the task object is built on the UI thread, before
					// execute starts the background work.
					allCount = (int) Message.count();
				}

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					dialog.setTitle("در حال جستجو در کل پیام ها");
					dialog.setMessage("لطفا منتظر بمانید");
					// Progress is scaled by 5 on both sides. With 20 messages the max is 100, and
					// the published values -1, 0 through 19 become -5, 0 through 95.
					dialog.setMax(allCount * 5);
					dialog.setIndeterminate(false);
					dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "انصراف", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
							// Cancelling also finishes the activity, so no half-filled result list
							// is left on screen.
							cancel(true);
							finish();
						}

					});
					// Not cancelable, so the back key cannot hide the dialog while the scan runs;
					// only the neutral button ends it.
					dialog.setCancelable(false);

					dialog.show();
				}

				@Override
				protected Void doInBackground(final Void... arg0) {
					// The first publish sends -1 before any message. Each message then sends its
					// zero-based position before it is checked.
					int progress = -1;
					this.publishProgress(progress++);
					for (final Message message : Message.getAll()) {
						this.publishProgress(progress++);
						if (message != null) {
							// Each message is refreshed before its decrypted text is read. The
							// match is a case-sensitive substring test, and matches are appended
							// in the order getAll returns them.
							message.refresh();
							final String text = message.getTextDeCrypted();
							if ((text != null) && (text.contains(searchWord))) {
								items.add(message);
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(final Void result) {
					super.onPostExecute(result);
					dialog.dismiss();
					uiRefresh();
				}

				@Override
				protected void onProgressUpdate(final Integer... values) {
					super.onProgressUpdate(values);
					dialog.setProgress(values[0] * 5);
				}

			}.execute();
		} else {
			parent = MessageCategory.getById(parentId);
			items.addAll(Message.getByCategory(parent));
		}

		uiRefresh();
	}

	/**
	 * Refresh layout
	 */
	private void uiRefresh() {
		if (parentId == PARENT_ID_FAVORITE) {
			txt_title.setText("لیست علاقه مندی");
			img_title.setImageResource(R.drawable.smile_favorite);
		} else if (parentId == PARENT_ID_HISTORY) {
			txt_title.setText("تاریخچه");
			img_title.setImageResource(R.drawable.smile_about);
		} else if (parentId == PARENT_ID_SEARCH) {
			txt_title.setText("جستجو");
			img_title.setImageResource(R.drawable.smile_list);
		} else {
			txt_title.setText(parent.getTitleDeCrypted());
			img_title.setImageBitmap(parent.loadAndGetBitmap(getContext()));
		}

		final int count = items.size();
		// The purchase state is queried on every redraw, so a registration finished on another
		// screen takes effect on resume.
		final boolean buyed = Application.getServer().isAppBuyed(getContext());

		img_fav.setImageResource(R.drawable.star);

		// The counter is 1-based and shows 0 when the list is empty. For example, index 2 of 7
		// items shows 3 / 7, and an empty list shows 0 / 0.
		txt_index.setText((count <= 0 ? 0 : index + 1) + " / " + items.size());

		// The text and the star are reset first, so the buy and empty frames never keep the
		// previous message's state.
		txt_text.setText((CharSequence) null);
		// Unregistered app: only the first messages of a category are shown
		if (!buyed && ((parentId == MessageListActivity.PARENT_ID_FAVORITE) || (parentId == MessageListActivity.PARENT_ID_HISTORY) || (parentId == MessageListActivity.PARENT_ID_SEARCH) || (index >= 5))) {
			frame_show.setVisibility(View.GONE);
			frame_no.setVisibility(View.GONE);
			frame_buy.setVisibility(View.VISIBLE);
		} else if (count <= 0) {
			frame_show.setVisibility(View.GONE);
			frame_no.setVisibility(View.VISIBLE);
			frame_buy.setVisibility(View.GONE);
		} else {
			frame_show.setVisibility(View.VISIBLE);
			frame_no.setVisibility(View.GONE);
			frame_buy.setVisibility(View.GONE);

			// This assumes index is in range. The previous and next handlers keep it within the
			// list, and the count check above excludes an empty list.
			final Message message = items.get(index);
			if (message != null) {
				txt_text.setText(message.getTextDeCrypted());
				img_fav.setImageResource(message.isFavorite() ? R.drawable.star : R.drawable.nostar);
			}
		}
	}

	private void alertBuyApp() {
		// Shows a toast and then a dialog the user must answer. The positive button opens
		// registration on top of this activity, and the negative button only dismisses.
		toast("برای استفاده از این امکان باید برنامه را ثبت کنید");
		new AlertDialog.Builder(getContext()).setTitle("آیا مایل به ثبت برنامه هستید؟").setMessage("برای استفاده از امکانات کامل برنامه باید آن را ثبت کنید").setCancelable(false)
				.setPositiveButton("ورود به صفحه ثبت", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						AppRegisterActivity.show(getContext());
					}
				}).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int i) {
						dialogInterface.dismiss();
					}
				}).show();
	}

	public void clickButtonPrevious(final View view) {
		// Wraps backwards. With 4 items, index 0 becomes -1 and then 3. With an empty list it
		// becomes -1 twice and is clamped to 0.
		index--;
		if (index < 0) {
			index = items.size() - 1;
		}
		if (index < 0) {
			index = 0;
		}
		uiRefresh();
	}

	public void clickButtonNext(final View view) {
		// Wraps forwards to 0. On an empty list, index 1 is at least the size 0, so it resets to
		// 0.
		index++;
		if (index >= items.size()) {
			index = 0;
		}
		uiRefresh();
	}

	public void clickButtonAlign(final View view) {
		// The gravity cycles right, center, left, center, then back to right. It is set on the
		// view only here and is not reapplied in uiRefresh.
		align++;
		if (align > 3) {
			align = 0;
		}
		txt_text.setGravity(align == 0 ? Gravity.RIGHT : ((align == 1) || (align == 3) ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT));
	}

	public void clickButtonFavorite(final View view) {
		// Favorites are locked until the app is bought. A missing item, such as on an empty list,
		// raises out of items.get and is skipped by the catch. The flip is saved at once, and the
		// redraw updates the star.
		if (!Application.getServer().isAppBuyed(getContext())) {
			alertBuyApp();
		} else {
			Message message = null;
			try {
				message = items.get(index);
			} catch (final Exception err) {
				// no message at this index
			}
			if (message != null) {
				message.setFavorite(!message.isFavorite());
				message.save();
			}
		}
		uiRefresh();
	}

	public void clickButtonShare(final View view) {
		// Sharing has the same purchase gate and index guard as the favorite toggle. It sends the
		// decrypted text through a system chooser, with the app's label as both title and subject.
		if (!Application.getServer().isAppBuyed(getContext())) {
			alertBuyApp();
		} else {
			Message message = null;
			try {
				message = items.get(index);
			} catch (final Exception err) {
				// no message at this index
			}
			if (message != null) {
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, message.getTextDeCrypted());

				// The label comes from the application's labelRes resource id.
				final int labelID = getContext().getApplicationInfo().labelRes;
				final String title = getContext().getResources().getString(labelID);
				sendIntent.putExtra(Intent.EXTRA_TITLE, title);

				sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
				sendIntent.setType("*/*");
				getContext().startActivity(Intent.createChooser(sendIntent, "انتخاب روش به اشتراک گذاری"));
			}
		}
		uiRefresh();
	}

	public void clickButtonRegisterApp(final View view) {
		// Opens registration directly, with no purchase check and no dialog.
		AppRegisterActivity.show(getContext());
	}

}
