/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (SQLCipher's native library does not load
 * under Robolectric). The stand-in database throws it for every SQL failure of the framework
 * database it hands on to.
 */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error, Throwable cause) {
        super(error, cause);
    }
}
