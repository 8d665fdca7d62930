/*
 * Maps rows of tbl_messagecategory to MessageCategory entities and offers static lookups that walk
 * the category tree by parent id. Categories whose parent is null or zero form the top level,
 * which getMain returns; getByParent and countByParent turn a category into its id first. Each
 * instance can also load an image from the app assets by its id, falling back to its parent's
 * image when it has none. As in Message, the static methods use the DAO from the helper cached in
 * Static.
 */
package ir.zallario.smsbank.jok.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.io.Closeables;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import ir.zallario.libs.tools.utils.CryptUtils;
import ir.zallario.smsbank.jok.app.Static;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = MessageCategory.TABLE_NAME)
public class MessageCategory extends __BaseModel<MessageCategory, Integer>
{

    protected static final String TABLE_NAME = "tbl_messagecategory";

    protected static final String COL_PARENT_ID = "parent_id";
    protected static final String COL_TITLE = "title";


    /**
     * id = true rather than generatedId, so the id must be set before create; it also selects the
     * image asset.
     */
    @DatabaseField(columnName = COL_ID, id = true)
    private int id;

    /**
     * Self-reference to the parent category; a loaded parent holds only its id until refresh is
     * called, which is why the bitmap methods refresh it first.
     */
    @DatabaseField(canBeNull = true, columnName = COL_PARENT_ID, foreign = true)
    private MessageCategory parent;

    @DatabaseField(canBeNull = true, columnName = COL_TITLE)
    private String title = null;


    public MessageCategory()
    {
        super();
    }


    public static RuntimeExceptionDao<MessageCategory, Integer> getDAO(Context context) { return Static.getInstance().getHelper(context).getMessageCategoryDao(); }

    public static RuntimeExceptionDao<MessageCategory, Integer> getDAO() { return Static.getInstance().getHelper().getMessageCategoryDao(); }


    public static List<MessageCategory> getAll()
    {
        return getDAO().queryForAll();
    }

    public static MessageCategory getById(Integer id) { return getDAO().queryForId(id); }

    /**
     * Any id that is null or not positive selects top-level categories, whose parent column is
     * null or 0. Example: getByParentId(5) returns the children of category 5, while
     * getByParentId(-1) gives the same result as getByParentId(null). Errors print a stack trace
     * and return null.
     */
    public static List<MessageCategory> getByParentId(Integer parentId)
    {
        List<MessageCategory> list = null;
        try
        {
            if (parentId != null && parentId > 0)
                list = getDAO().queryBuilder().where().eq(COL_PARENT_ID, parentId).query();
            else
                list = getDAO().queryBuilder().where().isNull(COL_PARENT_ID).or().eq(COL_PARENT_ID, 0).query();
        } catch (Throwable e)
        {
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    public static List<MessageCategory> getByParent(MessageCategory parent)
    {
        Integer id = null;
        if (parent != null)
            id = parent.getId();
        return getByParentId(id);
    }

    public static List<MessageCategory> getMain() { return getByParentId(null); }

    public static void delete(MessageCategory item) { getDAO().delete(item); }

    public static void delete(Collection<MessageCategory> items) { getDAO().delete(items); }

    public static void deleteById(Integer id) { getDAO().deleteById(id); }

    public static void deleteIds(Collection<Integer> ids) { getDAO().deleteIds(ids); }


    public static long count()
    {
        return getDAO().countOf();
    }

    /**
     * Returns -1 on error, unlike the counts in Message, which fall back to 0.
     */
    public static long countByParentId(Integer parentId)
    {
        long res;
        try
        {
            // The top-level branch matches a parent column that is either null or 0, as
            // getByParentId does.
            if (parentId != null && parentId > 0)
                res = getDAO().queryBuilder().where().eq(COL_PARENT_ID, parentId).countOf();
            else
                res = getDAO().queryBuilder().where().isNull(COL_PARENT_ID).or().eq(COL_PARENT_ID, 0).countOf();
        } catch (Throwable e)
        {
            e.printStackTrace();
            res = -1;
        }
        return res;
    }

    public static long countByParent(MessageCategory parent)
    {
        Integer id = null;
        if (parent != null)
            id = parent.getId();
        return countByParentId(id);
    }


    public Integer getId() { return id; }

    public void setId(Integer id) { this.id = id; }


    public MessageCategory getParent() { return parent; }

    /**
     * Returns 0 when there is no parent, the same value the top-level queries treat as having no
     * parent.
     */
    public int getParentId()
    { return getParent() == null ? 0 : getParent().getId(); }

    public void setParent(MessageCategory parent) { this.parent = parent; }

    /**
     * Looks the parent up by id; an id with no row sets the parent to null.
     */
    public void setParentId(int parentId) { setParent(getById(parentId)); }


    public String getTitleDeCrypted() { return CryptUtils.SimpleCrypt.deCrypt(getTitle()); }
    public String getTitle() { return title; }

    public void setTitle(String name) { this.title = name; }


    @Override
    public String toString()
    {
        return getTitleDeCrypted();
    }

    @Override
    public RuntimeExceptionDao<MessageCategory, Integer> getDao() { return getDAO(); }

    @Override
    public RuntimeExceptionDao<MessageCategory, Integer> getDao(Context context) { return getDAO(context); }


    /**
     * Not a database field, so it lives only on this in-memory instance.
     */
    private Bitmap bitmap;

    // Falls back to the parent's bitmap without caching it here
    public Bitmap getBitmap()
    {
        Bitmap result;
        // Recursive: each ancestor without its own bitmap asks its parent in turn, ending with
        // null at a root that has none.
        if (bitmap == null && parent != null)
        {
            // refresh fills the parent's fields from the database, so its own parent link is there
            // for the next step up.
            parent.refresh();
            result = parent.getBitmap();
        }
        else
            result = bitmap;
        return result;
    }

    /**
     * A recycled bitmap counts as not loaded, so loadBitmap will decode the asset again.
     */
    public boolean isBitmapLoaded()
    {
        return (getBitmap() != null && !getBitmap().isRecycled());
    }

    /**
     * Does nothing if this category or an ancestor already has a usable bitmap.
     */
    public void loadBitmap(Context context)
    {
        if (!isBitmapLoaded())
        {
            // asset file names are the id xor-ed with a fixed key
            String path = "imgs/" + (getId() ^ 0xc9f26);
            InputStream inputStream = null;
            try
            {
                // A missing asset throws IOException, which is printed; decodeStream returns null
                // for data it cannot decode. Either way the bitmap stays null.
                inputStream = context.getAssets().open(path);
                this.bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e)
            {
                e.printStackTrace();
            } finally
            {
                // closeQuietly accepts null, which covers the case where open failed.
                Closeables.closeQuietly(inputStream);
            }

            // With no image of its own, the category makes its parent load one into the parent
            // object, where getBitmap finds it later. This repeats up the tree until an ancestor
            // has an image or there is no parent.
            if (this.bitmap == null && parent != null)
            {
                parent.refresh();
                parent.loadAndGetBitmap(context);
            }
        }
    }

    public Bitmap loadAndGetBitmap(Context context)
    {
        loadBitmap(context);
        return getBitmap();
    }

    public void unloadBitmap()
    {
        // Drops the reference only; the Bitmap is not recycled here.
        bitmap = null;
    }

}
