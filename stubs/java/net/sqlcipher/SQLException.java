// Stand-in for SQLCipher for Android's net.sqlcipher.SQLException (the SQL error type of its older releases), which the
// project's code catches. The stand-in database hands its work to android.database.sqlite, whose errors are
// android.database.SQLException; this type is declared so the code compiles.
package net.sqlcipher;

public class SQLException extends RuntimeException {
}
