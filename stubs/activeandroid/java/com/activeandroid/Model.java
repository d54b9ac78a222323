// Stand-in for ActiveAndroid (not served by any registry), kept in this project's stubs/ folder.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A row of the table named by the subclass's @Table; @Column fields are its columns, "Id" its key. */
public class Model {
    private Long id;

    public Long getId() {
        return id;
    }

    /**
     * Returns nothing, unlike ActiveAndroid's save, which returns the row Id; read it through
     * getId afterwards.
     */
    public void save() {
        SQLiteDatabase db = open(getClass());
        ContentValues v = new ContentValues();
        for (Field f : columns(getClass())) {
            String n = f.getAnnotation(Column.class).name();
            Object o = get(f, this);
            if (o == null) v.putNull(n);
            else if (o instanceof Model) v.put(n, ((Model) o).id);
            else if (o instanceof Boolean) v.put(n, (Boolean) o ? 1 : 0);
            else if (o instanceof Date) v.put(n, ((Date) o).getTime());
            else if (o instanceof Double) v.put(n, (Double) o);
            else v.put(n, o instanceof Enum ? ((Enum<?>) o).name() : o.toString());
        }
        if (id == null) id = db.insertOrThrow(table(getClass()), null, v);
        else db.update(table(getClass()), v, "Id=?", new String[]{id.toString()});
    }

    public void delete() {
        if (id != null) open(getClass()).delete(table(getClass()), "Id=?", new String[]{id.toString()});
    }

    /** Used by the query package: rows matching where (null for all), at most limit (null for no limit). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T extends Model> List<T> find(Class<T> type, String where, Object[] args, String limit) {
        String[] a = null;
        if (args != null) {
            a = new String[args.length];
            for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        }
        List<T> list = new ArrayList<>();
        try (Cursor c = open(type).query(table(type), null, where, a, null, null, null, limit)) {
            while (c.moveToNext()) {
                T m = type.getConstructor().newInstance();
                ((Model) m).id = c.getLong(c.getColumnIndexOrThrow("Id"));
                for (Field f : columns(type)) {
                    int i = c.getColumnIndexOrThrow(f.getAnnotation(Column.class).name());
                    Class t = f.getType();
                    Object o;
                    if (t == double.class) o = c.getDouble(i);
                    else if (t == boolean.class) o = c.getInt(i) != 0;
                    else if (c.isNull(i)) o = null;
                    else if (t == Date.class) o = new Date(c.getLong(i));
                    else if (t.isEnum()) o = Enum.valueOf(t, c.getString(i));
                    else if (Model.class.isAssignableFrom(t)) {
                        List<Model> r = find(t, "Id=?", new Object[]{c.getLong(i)}, "1");
                        o = r.isEmpty() ? null : r.get(0);
                    } else o = c.getString(i);
                    f.set(m, o);
                }
                list.add(m);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** Used by the query package: removes every row of the type's table. */
    public static void deleteAll(Class<? extends Model> type) {
        open(type).delete(table(type), null, null);
    }

    private static String table(Class<?> type) {
        return type.getAnnotation(Table.class).name();
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> list = new ArrayList<>();
        for (Class<?> k = type; k != Model.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Creates the table if missing on every use, so a rolled-back transaction cannot leave it absent.
    private static SQLiteDatabase open(Class<?> type) {
        StringBuilder s = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(type))
                .append(" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : columns(type)) {
            Column c = f.getAnnotation(Column.class);
            Class<?> t = f.getType();
            // Only primitive double gets REAL here, and a boxed Double or a float field gets
            // INTEGER; ActiveAndroid maps double, Double, float and Float all to REAL.
            s.append(", ").append(c.name())
                    .append(t == double.class ? " REAL" : t == String.class || t.isEnum() ? " TEXT" : " INTEGER");
            if (c.unique()) s.append(" UNIQUE ON CONFLICT ").append(c.onUniqueConflict().name());
        }
        ActiveAndroid.db.execSQL(s.append(')').toString());
        return ActiveAndroid.db;
    }
}
