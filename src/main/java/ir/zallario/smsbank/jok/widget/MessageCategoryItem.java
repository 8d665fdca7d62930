/*
 * A square tile that shows one message category's bitmap and decrypted title. Each constructor
 * inflates the layout and caches the two child views. Every change of the bound category then goes
 * through uiRefresh, which clears both views first and fills them again only when a category is
 * set. getMessageCategory and setMessageCategory just delegate to getItem and setItem.
 */
package ir.zallario.smsbank.jok.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import ir.zallario.libs.tools.widgets.AutoTextView;
import ir.zallario.libs.tools.widgets.SquareFrameLayout;
import ir.zallario.smsbank.jok.R;
import ir.zallario.smsbank.jok.db.MessageCategory;

public class MessageCategoryItem extends SquareFrameLayout {
    private ImageView imageView;
    private MessageCategory item;
    private AutoTextView autoTextView;

    public MessageCategoryItem(Context context) {
        super(context);
        uiInit(null);
    }

    public MessageCategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        uiInit(attrs);
    }

    public MessageCategoryItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.uiInit(attrs);
    }

    /**
     * Called from each constructor. The findViewById lookups only work after inflate has added the
     * layout, and the attrs argument is not read.
     */
    private void uiInit(AttributeSet attrs) {
        inflate(getContext(), R.layout.item_messagecategory, this);
        this.imageView = (ImageView) this.findViewById(R.id.imageView);
        this.autoTextView = (AutoTextView) this.findViewById(R.id.autoTextView);
        uiRefresh();
    }
    
    /**
     * Clearing first means that setting a null item leaves an empty tile instead of the previous
     * category's image and title.
     */
    private void uiReset() {
        this.imageView.setImageBitmap(null);
        this.autoTextView.setText((CharSequence) null);
    }
    
    private void uiRefresh() {
        this.uiReset();
        if (this.getItem() != null) {
            this.getItem().refresh();
            this.imageView.setImageBitmap(this.getItem().loadAndGetBitmap(this.getContext()));
            this.autoTextView.setText(this.getItem().getTitleDeCrypted());
        }
    }
    public MessageCategory getItem() {
        return item;
    }
    public void setItem(MessageCategory item) {
        this.item = item;
        uiRefresh();
    }

    public MessageCategory getMessageCategory() {
        return getItem();
    }

    public void setMessageCategory(MessageCategory item) {
        setItem(item);
    }
}
