// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize;

/**
 * A text format: sets up readers over input text and writers into output text.
 */
public interface Transport<TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> {
    /**
     * Returns what fn returns from a reader over the text of in; in is not closed.
     */
    <R> R read(java.io.Reader in, ReadFunction<TEx, Reader, R> fn) throws TEx, MalformedDataException;

    /**
     * Writes through fn into out; out is not closed.
     */
    void write(java.io.Writer out, WriteFunction<TEx, Writer> fn) throws TEx, MalformedDataException;

    /**
     * Returns the text that fn writes.
     */
    String write(WriteFunction<TEx, Writer> fn) throws TEx, MalformedDataException;

    @FunctionalInterface
    interface ReadFunction<TEx extends Exception, Reader, R> {
        R run(Reader reader) throws TEx, MalformedDataException;
    }

    @FunctionalInterface
    interface WriteFunction<TEx extends Exception, Writer> {
        void run(Writer writer) throws TEx, MalformedDataException;
    }
}
