package net.sqlcipher;

/**
 * Stand-in for SQLCipher's net.sqlcipher.Cursor: the plain Android cursor interface, so the rows
 * come from android.database.sqlite.
 */
public interface Cursor extends android.database.Cursor {
}
