/*
 * Opens the app's SQLite database through ORMLite, using a prebuilt file copied from the assets
 * rather than one created empty. The constructor first makes sure that file exists on external
 * storage, copying "database.db" if needed, and passes its absolute path to the open helper. Table
 * creation and upgrade run through the ORMLite callbacks. The DAOs for Message and MessageCategory
 * are created lazily and cached until close. AddDefaultsEventListener is a callback whose progress
 * hooks do nothing until overridden.
 */
package ir.zallario.smsbank.jok.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.google.common.io.ByteStreams;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ___DatabaseHelper extends OrmLiteSqliteOpenHelper
{
    /**
     * Passed to the open helper; onUpgrade runs when the file's stored version is lower than this.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "ir.zallario.smsbank.religious.db";

    /**
     * Cached on first use and shared by all instances, so the first context's package name fixes
     * the path for the rest of the process.
     */
    private static File dbDir = null;
    private static File dbFile = null;


    private final Context context;


    public ___DatabaseHelper(Context context)
    {
        // The file must exist before super runs, because the helper is given its path. If the copy
        // fails, makeDataBase throws IllegalStateException, so construction fails too.
        super(context, getDatabaseAndMakeIfNotExists(context).getAbsolutePath(), null, DATABASE_VERSION);
        this.context = context;
    }

    public static File getDatabaseDir(Context context)
    {
        if (dbDir == null)
        {
            // Resolves under external storage at android/data/<package>/databases/, not the app's
            // internal database folder; the result of mkdirs is not checked.
            dbDir = new File(Environment.getExternalStorageDirectory(), "android/data/" + context.getPackageName() + "/databases/");

            if (dbDir != null && !dbDir.exists())
                dbDir.mkdirs();
        }

        return dbDir;
    }

    public static File getDatabase(Context context)
    {
        // Example: for package p the file is <external storage>/android/data/p/databases/ followed
        // by DATABASE_NAME.
        if (dbFile == null)
            dbFile = new File(getDatabaseDir(context), DATABASE_NAME);
        return dbFile;
    }

    public static File getDatabaseAndMakeIfNotExists(Context context)
    {
        makeDataBaseIfNotExists(context);
        return getDatabase(context);
    }

    public static boolean isDataBaseExists(Context context)
    {
        File dbFile = getDatabase(context);
        return (dbFile != null && dbFile.exists());
    }

    public static void deleteDataBase(Context context)
    {
        File dbfile = getDatabase(context);
        // The return value of delete is ignored, so a file that cannot be removed stays in place.
        if (dbfile != null && dbfile.exists())
            dbfile.delete();
    }

    // Copies the prebuilt database from the assets over any existing one
    public static void makeDataBase(Context context)
    {
        // Any existing file is deleted first. If the copy then fails, the partial file is deleted
        // too and the error is thrown, so no helper opens it and the next call copies again.
        deleteDataBase(context);

        try (final FileOutputStream fos = new FileOutputStream(getDatabase(context), false);
             InputStream inputStream = context.getAssets().open("database.db"))
        {
            ByteStreams.copy(inputStream, fos);
            fos.flush();
        } catch (IOException e)
        {
            deleteDataBase(context);
            throw new IllegalStateException("the database could not be copied", e);
        }
    }

    public static void makeDataBaseIfNotExists(Context context)
    {
        File dbFile = getDatabase(context);
        // Only a missing file triggers a copy; an existing file is kept whatever its contents.
        if (dbFile == null || !dbFile.exists())
            makeDataBase(context);
    }


    public Context getContext()
    {
        return context;
    }


    private RuntimeExceptionDao<Message, Integer> messageRuntimeDao = null;
    private RuntimeExceptionDao<MessageCategory, Integer> messageCategoryRuntimeDao = null;

    /**
     * Each table is created in its own try, so a failure on the first still lets the second be
     * attempted; errors are only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource)
    {
        try
        {
            TableUtils.createTable(connectionSource, Message.class);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        try
        {
            TableUtils.createTable(connectionSource, MessageCategory.class);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Drops both tables, ignoring errors and missing tables, then recreates them empty through
     * onCreate, so their rows are lost on upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion)
    {
        try
        {
            TableUtils.dropTable(connectionSource, Message.class, true);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }

        try
        {
            TableUtils.dropTable(connectionSource, MessageCategory.class, true);
        } catch (Throwable e)
        {
            e.printStackTrace();
        }


        onCreate(sqliteDatabase, connectionSource);
    }

    /**
     * Clears the cached DAOs after closing, so the getters fetch new ones on their next call.
     */
    @Override
    public void close()
    {
        super.close();

        messageRuntimeDao = null;
        messageCategoryRuntimeDao = null;
    }


    /**
     * Created on first request and reused until close.
     */
    public RuntimeExceptionDao<Message, Integer> getMessageDao()
    {
        if (messageRuntimeDao == null)
        {
            messageRuntimeDao = getRuntimeExceptionDao(Message.class);
        }
        return messageRuntimeDao;
    }

    public RuntimeExceptionDao<MessageCategory, Integer> getMessageCategoryDao()
    {
        if (messageCategoryRuntimeDao == null)
        {
            messageCategoryRuntimeDao = getRuntimeExceptionDao(MessageCategory.class);
        }
        return messageCategoryRuntimeDao;
    }


    /**
     * Subclasses override setCurrent, setCount and the no-argument onUpdateState to react to
     * progress.
     */
    public static class AddDefaultsEventListener
    {
        public void setCurrent(int current)
        {
        }

        public void setCount(int count)
        {

        }


        public void onUpdateState()
        {
        }

        /**
         * These overloads record the given values first and then call the no-argument hook, so an
         * override of onUpdateState() sees them already set.
         */
        public void onUpdateState(int current)
        {
            setCurrent(current);
            onUpdateState();
        }

        public void onUpdateState(int current, int count)
        {
            setCurrent(current);
            setCount(count);
            onUpdateState();
        }

    }


}
