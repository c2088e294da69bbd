/*
 * Checked exception that carries only a message; with no constructor taking a cause, any
 * underlying error must be folded into the message text.
 */
package co.caldevo.library.model.datastores;

/**
 * Reported to a DataItemStore.Callback when a store's values could not be sent to or read from the
 * Wearable data layer.
 */
public class StoreSyncFailedException extends Exception {

    public StoreSyncFailedException(String message) {
        super(message);
    }
}
