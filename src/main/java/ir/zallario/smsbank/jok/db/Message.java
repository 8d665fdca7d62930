/*
 * Maps rows of tbl_message to Message entities through ORMLite and offers static queries, counts
 * and deletes over that table. Every static method goes through getDAO(), which takes the DAO from
 * the helper cached in Static, so Static.getHelper(Context) must have run first. Each message can
 * belong to a MessageCategory via a foreign key and carries read and favorite flags. Its text is
 * stored as given and turned into display form by getTextDeCrypted, which toString also uses.
 */
package ir.zallario.smsbank.jok.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.table.DatabaseTable;

import ir.zallario.libs.tools.utils.CryptUtils;
import ir.zallario.smsbank.jok.app.Static;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = Message.TABLE_NAME)
public class Message extends __BaseModel<Message, Integer>
{

    protected static final String TABLE_NAME = "tbl_message";

    protected static final String COL_CATEGORY_ID = "category_id";
    /**
     * The text lives in a column named "title", so queries on COL_TEXT hit that column.
     */
    protected static final String COL_TEXT = "title";
    protected static final String COL_IS_READED = "is_readed";
    protected static final String COL_IS_FAVORITE = "is_favorite";


    /**
     * generatedId lets the database assign the id on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true)
    private int id;

    /**
     * As a foreign field, a loaded category holds only its id until it is refreshed.
     */
    @DatabaseField(canBeNull = true, columnName = COL_CATEGORY_ID, foreign = true)
    private MessageCategory category;

    @DatabaseField(canBeNull = true, columnName = COL_TEXT)
    private String text = null;

    @DatabaseField(canBeNull = true, columnName = COL_IS_READED)
    private boolean isReaded = false;

    @DatabaseField(canBeNull = true, columnName = COL_IS_FAVORITE)
    private boolean isFavorite = false;


    public Message() { super(); }


    public static RuntimeExceptionDao<Message, Integer> getDAO(Context context) { return Static.getInstance().getHelper(context).getMessageDao(); }

    public static RuntimeExceptionDao<Message, Integer> getDAO() { return Static.getInstance().getHelper().getMessageDao(); }

    public static List<Message> getAll()
    {
        return getDAO().queryForAll();
    }

    public static Message getById(Integer id)
    {
        return getDAO().queryForId(id);
    }

    /**
     * A null categoryId selects messages with no category, not all messages. Any exception is
     * printed and null is returned, so callers must check for null as well as for an empty list.
     */
    public static List<Message> getByCategoryId(Integer categoryId)
    {
        List<Message> list = null;
        try
        {
            if (categoryId != null)
                list = getDAO().queryBuilder().where().eq(COL_CATEGORY_ID, categoryId).query();
            else
                list = getDAO().queryBuilder().where().isNull(COL_CATEGORY_ID).query();
        } catch (Throwable e)
        {
            e.printStackTrace();
            list = null;
        }


        return list;
    }

    /**
     * A null category maps to a null id, which gives the uncategorized messages.
     */
    public static List<Message> getByCategory(MessageCategory category)
    {
        Integer id = null;
        if (category != null)
            id = category.getId();
        return getByCategoryId(id);
    }

    public static List<Message> getByIsReaded(boolean isReaded)
    {
        return getDAO().queryForEq(COL_IS_READED, isReaded);
    }

    public static List<Message> getByIsFavorite(boolean isFavorite)
    {
        return getDAO().queryForEq(COL_IS_FAVORITE, isFavorite);
    }


    /**
     * The search text is wrapped as %search% and bound through SelectArg, so it is passed as a
     * parameter rather than spliced into the SQL. The pattern is matched against the stored
     * column, not the result of getTextDeCrypted. On error the stack trace is printed and null is
     * returned. A null search becomes the pattern "%null%".
     */
    public static List<Message> searchMessage(String search)
    {
        List<Message> list = null;
        try
        {
            list = getDAO().queryBuilder().where().like(COL_TEXT, new SelectArg("%" + search + "%")).query();
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        return list;
    }


    /**
     * A SQLException gives a count of 0, so an error looks the same as an empty result.
     */
    public static long countIsReaded(boolean isReaded)
    {
        long res;
        try
        {
            res = getDAO().queryBuilder().where().eq(COL_IS_READED, isReaded).countOf();
        } catch (SQLException e)
        {
            res = 0;
        }

        return res;
    }

    /**
     * Same fallback as countIsReaded: 0 on SQLException.
     */
    public static long countIsFavorite(boolean isFavorite)
    {
        long res;
        try
        {
            res = getDAO().queryBuilder().where().eq(COL_IS_FAVORITE, isFavorite).countOf();
        } catch (SQLException e)
        {
            res = 0;
        }

        return res;
    }


    public static void delete(Message item)
    {
        getDAO().delete(item);
    }

    public static void delete(Collection<Message> items)
    {
        getDAO().delete(items);
    }

    public static void deleteById(Integer id)
    {
        getDAO().deleteById(id);
    }

    public static void deleteIds(Collection<Integer> ids)
    {
        getDAO().deleteIds(ids);
    }


    public static long count()
    {
        return getDAO().countOf();
    }


    public Integer getId() { return id; }

    public void setId(Integer id) { this.id = id; }


    public MessageCategory getCategory() { return category; }

    public void setCategory(MessageCategory category) { this.category = category; }

    /**
     * Loads the category from the database; if no row has that id, the category becomes null.
     */
    public void setCategoryId(int id)
    {
        setCategory(MessageCategory.getById(id));
    }


    public String getText() { return text; }

    public String getTextDeCrypted() { return CryptUtils.SimpleCrypt.deCrypt(getText()); }

    public void setText(String text) { this.text = text; }


    public boolean isReaded() { return isReaded; }

    public void setReaded(boolean isReaded) { this.isReaded = isReaded; }


    public boolean isFavorite() { return isFavorite; }

    public void setFavorite(boolean isFavorite) { this.isFavorite = isFavorite; }


    /**
     * Unread messages come back wrapped in <b> tags so a list can show them in bold; read ones are
     * the plain decrypted text.
     */
    @Override
    public String toString()
    {
        if (isReaded())
            return getTextDeCrypted();
        else
            return "<b>" + getTextDeCrypted() + "</b>";
    }

    /**
     * Instance DAO accessors used by the create, update, refresh and delete helpers in ___Model.
     */
    @Override
    public RuntimeExceptionDao<Message, Integer> getDao(Context context)
    {
        return getDAO(context);
    }

    @Override
    public RuntimeExceptionDao<Message, Integer> getDao() { return getDAO(); }
}
