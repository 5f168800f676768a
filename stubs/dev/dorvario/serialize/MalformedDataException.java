// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize;

/**
 * Data that does not have the shape a reader or writer expects.
 */
public class MalformedDataException extends Exception {
    public MalformedDataException(String message) {
        super(message);
    }

    public MalformedDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
