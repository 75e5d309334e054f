/*
 * A small ORM over android.database.sqlite that maps each model class to a table, saves and loads
 * rows by reflection and keeps one database handle per application context, shared under one lock.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for LitePal's DataSupport (the LitePal library is not served); a small ORM over
 * android.database.sqlite. One table per model class (simple class name, lower case), columns =
 * the class's own declared non-static, non-transient fields of type int/long/boolean/double/float/String,
 * plus "id" INTEGER PRIMARY KEY AUTOINCREMENT. Tables are created on first use.
 */
public class DataSupport {

    /**
     * The database file name is fixed here, whereas LitePal takes it from the dbname entry of
     * litepal.xml.
     */
    private static final String DB_NAME = "litepal.db";
    private static final Object LOCK = new Object();

    // The database is kept together with the context it was opened for (Robolectric makes a new
    // Application per test), and reopened when LitePalApplication's context changes.
    private static SQLiteDatabase sDb;
    private static Context sDbContext;
    private static final Set<String> sTables = new HashSet<String>();

    /** Row id of this object, 0 until saved or loaded. Not a column. */
    private long baseObjId;

    public long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts the object, or updates its row when it already has an id. */
    public boolean save() {
        synchronized (LOCK) {
            Class<?> modelClass = getClass();
            SQLiteDatabase db = open(modelClass);
            ContentValues values = new ContentValues();
            try {
                for (Field f : columns(modelClass)) {
                    putValue(values, f.getName(), f.get(this));
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            String table = tableName(modelClass);
            if (baseObjId > 0) {
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table, "id", values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            return true;
        }
    }

    /** conditions[0] is the where clause, the rest are its arguments. */
    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    /** Rows with the given ids; no ids means all rows. */
    public static <T> List<T> findAll(Class<T> modelClass, long... ids) {
        if (ids == null || ids.length == 0) {
            return query(modelClass, null);
        }
        StringBuilder where = new StringBuilder("id in (");
        String[] conditions = new String[ids.length + 1];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            conditions[i + 1] = String.valueOf(ids[i]);
        }
        where.append(")");
        conditions[0] = where.toString();
        return query(modelClass, conditions);
    }

    /** Deletes the rows matching the conditions (all rows without conditions); returns the count. */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(modelClass);
            String where = (conditions == null || conditions.length == 0) ? "1" : conditions[0];
            return db.delete(tableName(modelClass), where, args(conditions));
        }
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        synchronized (LOCK) {
            SQLiteDatabase db = open(modelClass);
            String where = (conditions == null || conditions.length == 0) ? null : conditions[0];
            List<T> result = new ArrayList<T>();
            Cursor cursor = db.query(tableName(modelClass), null, where, args(conditions), null, null, "id");
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                List<Field> fields = columns(modelClass);
                int idIndex = cursor.getColumnIndex("id");
                while (cursor.moveToNext()) {
                    T obj = constructor.newInstance();
                    for (Field f : fields) {
                        int index = cursor.getColumnIndex(f.getName());
                        if (index < 0 || cursor.isNull(index)) {
                            continue;
                        }
                        readValue(cursor, index, f, obj);
                    }
                    if (obj instanceof DataSupport) {
                        ((DataSupport) obj).baseObjId = cursor.getLong(idIndex);
                    }
                    result.add(obj);
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return result;
        }
    }

    private static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        return Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.US);
    }

    /** The open database with the model's table created. */
    private static SQLiteDatabase open(Class<?> modelClass) {
        Context context = LitePalApplication.getContext();
        if (context == null) {
            throw new IllegalStateException("LitePalApplication has no context yet");
        }
        if (sDb == null || sDbContext != context || !sDb.isOpen()) {
            sDb = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            sDbContext = context;
            sTables.clear();
        }
        String table = tableName(modelClass);
        if (!sTables.contains(table)) {
            // The table is created on first use and never altered afterwards, whereas LitePal
            // builds its tables from the mapping list in litepal.xml and upgrades them when the
            // version there is raised.
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field f : columns(modelClass)) {
                sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
            }
            sql.append(")");
            sDb.execSQL(sql.toString());
            sTables.add(table);
        }
        return sDb;
    }

    /** The model class's own fields that map to columns. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field f : modelClass.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                    || sqlType(f.getType()) == null || "id".equalsIgnoreCase(f.getName())) {
                continue;
            }
            f.setAccessible(true);
            fields.add(f);
        }
        return fields;
    }

    /**
     * Any other field type gives null, so the field is silently left out of the table, whereas
     * LitePal also stores types such as java.util.Date.
     */
    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == boolean.class) {
            return "INTEGER";
        }
        if (type == double.class || type == float.class) {
            return "REAL";
        }
        if (type == String.class) {
            return "TEXT";
        }
        return null;
    }

    private static void putValue(ContentValues values, String name, Object v) {
        if (v == null) {
            values.putNull(name);
        } else if (v instanceof Boolean) {
            values.put(name, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Integer) {
            values.put(name, (Integer) v);
        } else if (v instanceof Long) {
            values.put(name, (Long) v);
        } else if (v instanceof Double) {
            values.put(name, (Double) v);
        } else if (v instanceof Float) {
            values.put(name, (Float) v);
        } else {
            values.put(name, v.toString());
        }
    }

    private static void readValue(Cursor cursor, int index, Field f, Object obj) throws IllegalAccessException {
        Class<?> type = f.getType();
        if (type == int.class) {
            f.setInt(obj, cursor.getInt(index));
        } else if (type == long.class) {
            f.setLong(obj, cursor.getLong(index));
        } else if (type == boolean.class) {
            f.setBoolean(obj, cursor.getInt(index) != 0);
        } else if (type == double.class) {
            f.setDouble(obj, cursor.getDouble(index));
        } else if (type == float.class) {
            f.setFloat(obj, cursor.getFloat(index));
        } else {
            f.set(obj, cursor.getString(index));
        }
    }
}
