/* Stand-in for SQLCipher (its native libraries can't load on the JVM): the hook run around keying. */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
