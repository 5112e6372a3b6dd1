/*
 * Checked exception whose message starts with a code and a colon and space, e.g.
 * PACKAGE_ARTIFACT_READ: message.
 */
package ch.so.agi.gretl.packager;

public class PackageException extends Exception {

    public PackageException(String code, String message) {
        super(code + ": " + message);
    }

    public PackageException(String code, String message, Throwable cause) {
        super(code + ": " + message, cause);
    }
}
