package Build390;

import java.io.IOException;

/**
 * The <code>AbendError</code> exception indicates that the error
 * occurred because an abend occurred while running the command.
 * 
 *
 */
class AbendError extends IOException {

    /**
     * <code>AbendError</code> is a simple subclass of the
     * IOException intended to be thrown when an abend occurred on the
     * Build/390 Server side.
     */
    AbendError() {
        // The message is fixed, so callers can only tell this failure apart from other
        // IOExceptions by its type.
        super("An abend occurred while running this Build/390 Server command.");
    }
}
