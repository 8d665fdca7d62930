/*
 * Lists the child categories of one message category and drills down on a tap. show puts the
 * parent's id into the intent only when a parent is given. onCreate reads that id back and
 * resolves the parent, and uiInit binds the list to a single adapter. uiRefresh, run again on
 * every resume, reloads the children and sets the title. A tapped row opens another category list
 * if that category has children, and a message list if it has none.
 */
package ir.zallario.smsbank.jok.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.db.MessageCategory;
import ir.zallario.smsbank.jok.widget.MessageCategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Message category list activity
 * 
 */
public class MessageCategoryListActivity extends Activity<MessageCategoryListActivity> {

	protected static final String EXTRA_PARENT_ID = "EXTRA_PARENT_ID";

	/**
	 * Show this activity
	 * 
	 * @param context
	 * @param parent
	 */
	public static void show(final Context context, final MessageCategory parent) {
		// Passing a null parent leaves the extra out, and onCreate then reads the default of -1.
		final Intent intent = new Intent(context, MessageCategoryListActivity.class);
		if (parent != null) {
			intent.putExtra(MessageCategoryListActivity.EXTRA_PARENT_ID, parent.getId());
		}
		context.startActivity(intent);
	}

	/**
	 * Show this activity
	 * 
	 * @param context
	 */
	public static void show(final Context context) {
		MessageCategoryListActivity.show(context, null);
	}

	/**
	 * Adapter
	 * 
	 */
	private class CategoryAdapter extends BaseAdapter {

		/**
		 * The activity's refresh fills this list in place, so the adapter keeps one list for its
		 * whole life.
		 */
		public final List<MessageCategory> items;

		public CategoryAdapter() {
			super();
			items = new ArrayList<MessageCategory>();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public MessageCategory getItem(final int index) {
			return items.get(index);
		}

		@Override
		public long getItemId(final int index) {
			// The row position doubles as the item id, so ids are not stable across reloads.
			return index;
		}

		@Override
		public View getView(final int index, final View oldView, final ViewGroup viewGroup) {
			final MessageCategory item = getItem(index);
			final MessageCategoryItem view;

			// A recycled row is reused only if it is already a MessageCategoryItem; any other view
			// type gets a new row.
			if ((oldView != null) && (oldView instanceof MessageCategoryItem)) {
				view = (MessageCategoryItem) oldView;
			} else {
				view = new MessageCategoryItem(getContext());
			}

			view.setItem(item);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// Frees every category bitmap in the list before navigating away, not only the
					// tapped one.
					for (final MessageCategory cat : items) {
						cat.unloadBitmap();
					}
					// The child count picks the screen. A category with, say, 3 children opens a
					// nested category list, and one with 0 opens its messages.
					if (MessageCategory.countByParent(item) > 0) {
						MessageCategoryListActivity.show(getContext(), item);
					} else {
						MessageListActivity.show(getContext(), item);
					}
				}
			});

			return view;
		}

	}

	protected final CategoryAdapter adapter = new CategoryAdapter();

	private ListView listView;
	private ImageView img_title;
	private AutoTextView txt_title;

	protected MessageCategory parent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false, true);

		if (getIntent() != null) {
			// The parent is resolved on creation only, so a resumed instance keeps the same
			// parent.
			final int parentId = getIntent().getIntExtra(MessageCategoryListActivity.EXTRA_PARENT_ID, -1);
			parent = MessageCategory.getById(parentId);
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
		setContentView(R.layout.activity_category_list);

		txt_title = (AutoTextView) findViewById(R.id.txt_title);
		img_title = (ImageView) findViewById(R.id.img_title);

		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
	}

	/**
	 * Refresh layout
	 */
	private void uiRefresh() {
		// Clears and notifies before adding, so the list never shows old rows mixed with new ones
		// while it is rebuilt.
		adapter.items.clear();
		adapter.notifyDataSetChanged();

		adapter.items.addAll(MessageCategory.getByParent(parent));
		adapter.notifyDataSetChanged();

		// A null parent means the top level, which gets the fixed title text and drawable.
		// Otherwise the parent's decrypted title and its loaded bitmap are used.
		if (parent == null) {
			txt_title.setText("دسته های پیام");
			img_title.setImageResource(R.drawable.smile_transaction_complete);
		} else {
			txt_title.setText(parent.getTitleDeCrypted());
			img_title.setImageBitmap(parent.loadAndGetBitmap(getContext()));
		}
	}

}
