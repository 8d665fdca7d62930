/*
 * Base for entities that know their own DAO. Subclasses supply the id accessors and DAO getters,
 * and the instance methods create, update, refresh and delete the object through the no-context
 * getDao(). In Message and MessageCategory that getter uses the helper cached in Static, so the
 * helper must have been created with a context first.
 */
package ir.zallario.smsbank.jok.db;

import android.content.Context;

import com.j256.ormlite.dao.RuntimeExceptionDao;

abstract class ___Model<T, ID>
{
    protected static final String COL_ID = "_id";


    /**
     * Unchecked cast; it holds only when T is the subclass itself, as in Message and
     * MessageCategory.
     */
    protected T getModel()
    { return (T) this; }


    public abstract ID getId();

    public abstract void setId(ID id);


    public abstract RuntimeExceptionDao<T, ID> getDao(Context context);

    public abstract RuntimeExceptionDao<T, ID> getDao();


    public void createOrUpdate() { getDao().createOrUpdate(getModel()); }

    public void refresh() { getDao().refresh(getModel()); }

    public void update() { getDao().update(getModel()); }

    public void delete() { getDao().delete(getModel()); }

    public void createIfNotExists() { getDao().createIfNotExists(getModel()); }

    public void create() { getDao().create(getModel()); }

    /**
     * save is createOrUpdate under another name; getPK and setPK likewise alias the id accessors.
     */
    public void save() { createOrUpdate(); }

    public ID getPK() { return getId(); }

    public void setPK(ID pk) { setId(pk); }


}
