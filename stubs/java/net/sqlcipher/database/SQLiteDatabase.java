/*
 * Stand-in for SQLCipher's SQLiteDatabase: its native libraries can't load on the JVM, so this hands
 * every call on to Android's own SQLite. The key is accepted and not used; the file is not encrypted.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;

public class SQLiteDatabase {

    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CREATE_IF_NECESSARY = android.database.sqlite.SQLiteDatabase.CREATE_IF_NECESSARY;

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void loadLibs(Context context) {
        // Nothing to load: Android's SQLite is built in.
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String key, Object factory) {
        return openOrCreateDatabase(file, key, factory, null);
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String key, Object factory, SQLiteDatabaseHook hook) {
        return openDatabase(file.getPath(), key, factory, OPEN_READWRITE | CREATE_IF_NECESSARY, hook);
    }

    public static SQLiteDatabase openDatabase(String path, String key, Object factory, int flags, SQLiteDatabaseHook hook) {
        new File(path).getParentFile().mkdirs();
        // The factory argument is not used: Android's openDatabase gets a null cursor factory,
        // where SQLCipher uses the one given.
        SQLiteDatabase database = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, null, flags));
        // Both hook calls run back to back with no keying between them, whereas SQLCipher calls
        // preKey before it applies the key and postKey after.
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /** Runs a statement; SQLCipher's own statements (ATTACH ... KEY, sqlcipher_export) are done with plain SQLite. */
    public void rawExecSQL(String sql) {
        String s = sql.trim();
        if (s.toUpperCase().startsWith("ATTACH")) {
            s = s.replaceAll("(?i)\\s+KEY\\s+'[^']*'", "");
        }
        java.util.regex.Matcher export = java.util.regex.Pattern.compile("(?i)SELECT\\s+sqlcipher_export\\('(\\w+)'\\)").matcher(s);
        if (export.find()) {
            exportTo(export.group(1));
            return;
        }
        db.execSQL(s.endsWith(";") ? s.substring(0, s.length() - 1) : s);
    }

    private void exportTo(String schema) {
        // Only ordinary tables and their rows are copied. SQLCipher's sqlcipher_export also copies
        // indexes, triggers and views.
        Cursor c = db.rawQuery("SELECT name, sql FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        while (c.moveToNext()) {
            String name = c.getString(0);
            db.execSQL(c.getString(1).replaceFirst("(?i)CREATE TABLE\\s+\"?" + name + "\"?", "CREATE TABLE IF NOT EXISTS " + schema + ".\"" + name + "\""));
            db.execSQL("INSERT INTO " + schema + ".\"" + name + "\" SELECT * FROM main.\"" + name + "\"");
        }
        c.close();
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] args) {
        db.execSQL(sql, args);
    }

    public int getVersion() {
        return db.getVersion();
    }

    public void setVersion(int version) {
        db.setVersion(version);
    }

    public boolean isReadOnly() {
        return db.isReadOnly();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }

    public Cursor query(String sql) {
        return db.rawQuery(sql, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    /** SQLCipher also binds plain objects; they are bound as their text. */
    public Cursor rawQuery(String sql, Object[] args) {
        String[] text = null;
        if (args != null) {
            text = new String[args.length];
            for (int i = 0; i < args.length; i++) {
                text[i] = args[i] == null ? null : String.valueOf(args[i]);
            }
        }
        return db.rawQuery(sql, text);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return db.insertOrThrow(table, nullColumnHack, values);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean inTransaction() {
        return db.inTransaction();
    }
}
