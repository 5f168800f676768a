// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize;

/**
 * Writes a document as a stream of tokens. Callers write null fields only when the writer
 * serializes nulls.
 */
public interface SerializeWriter<TEx extends Exception, T extends SerializeWriter<TEx, T>> extends AutoCloseable {
    void beginArray() throws TEx, MalformedDataException;

    void endArray() throws TEx, MalformedDataException;

    void beginObject() throws TEx, MalformedDataException;

    void endObject() throws TEx, MalformedDataException;

    void name(String name) throws TEx, MalformedDataException;

    void value(String value) throws TEx, MalformedDataException;

    void value(boolean value) throws TEx, MalformedDataException;

    void value(long value) throws TEx, MalformedDataException;

    void nullValue() throws TEx, MalformedDataException;

    boolean isSerializeNulls();

    @Override
    void close() throws TEx;
}
