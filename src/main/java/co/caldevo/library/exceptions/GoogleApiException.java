/*
 * Checked exception that carries only a message, used for Google Play services calls that fail.
 */
package co.caldevo.library.exceptions;

/**
 * Thrown when a Google Play services call (connecting a client, listing nodes) does not succeed.
 */
public class GoogleApiException extends Exception {

    public GoogleApiException(String message) {
        super(message);
    }
}
