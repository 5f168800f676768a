// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize;

/**
 * Reads a document as a stream of tokens. A lenient reader lets its callers skip unknown names
 * and replace repeated ones instead of failing.
 */
public interface SerializeReader<TEx extends Exception, T extends SerializeReader<TEx, T>> extends AutoCloseable {
    Token peek() throws TEx, MalformedDataException;

    void beginArray() throws TEx, MalformedDataException;

    void endArray() throws TEx, MalformedDataException;

    void beginObject() throws TEx, MalformedDataException;

    void endObject() throws TEx, MalformedDataException;

    boolean hasNext() throws TEx, MalformedDataException;

    String nextName() throws TEx, MalformedDataException;

    String nextString() throws TEx, MalformedDataException;

    boolean nextBoolean() throws TEx, MalformedDataException;

    int nextInt() throws TEx, MalformedDataException;

    long nextLong() throws TEx, MalformedDataException;

    void nextNull() throws TEx, MalformedDataException;

    void skipValue() throws TEx, MalformedDataException;

    boolean isLenient();

    @Override
    void close() throws TEx;
}
