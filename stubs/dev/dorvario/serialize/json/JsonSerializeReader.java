// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeReader;
import dev.dorvario.serialize.Token;

import java.io.IOException;

/**
 * Hands each call on to Gson's JsonReader; malformed JSON and a call against the document's shape
 * fail with MalformedDataException.
 */
public class JsonSerializeReader implements SerializeReader<IOException, JsonSerializeReader> {
    private interface Call<R> {
        R run() throws IOException;
    }

    private final JsonReader in;
    private final boolean lenient;

    JsonSerializeReader(JsonReader in, boolean lenient) {
        this.in = in;
        this.lenient = lenient;
    }

    private static <R> R call(Call<R> call) throws IOException, MalformedDataException {
        try {
            return call.run();
        } catch (MalformedJsonException | IllegalStateException | NumberFormatException e) {
            throw new MalformedDataException(e.getMessage(), e);
        }
    }

    @Override
    public Token peek() throws IOException, MalformedDataException {
        return Token.valueOf(call(in::peek).name());
    }

    @Override
    public void beginArray() throws IOException, MalformedDataException {
        call(() -> { in.beginArray(); return null; });
    }

    @Override
    public void endArray() throws IOException, MalformedDataException {
        call(() -> { in.endArray(); return null; });
    }

    @Override
    public void beginObject() throws IOException, MalformedDataException {
        call(() -> { in.beginObject(); return null; });
    }

    @Override
    public void endObject() throws IOException, MalformedDataException {
        call(() -> { in.endObject(); return null; });
    }

    @Override
    public boolean hasNext() throws IOException, MalformedDataException {
        return call(in::hasNext);
    }

    @Override
    public String nextName() throws IOException, MalformedDataException {
        return call(in::nextName);
    }

    @Override
    public String nextString() throws IOException, MalformedDataException {
        return call(in::nextString);
    }

    @Override
    public boolean nextBoolean() throws IOException, MalformedDataException {
        return call(in::nextBoolean);
    }

    @Override
    public int nextInt() throws IOException, MalformedDataException {
        return call(in::nextInt);
    }

    @Override
    public long nextLong() throws IOException, MalformedDataException {
        return call(in::nextLong);
    }

    @Override
    public void nextNull() throws IOException, MalformedDataException {
        call(() -> { in.nextNull(); return null; });
    }

    @Override
    public void skipValue() throws IOException, MalformedDataException {
        call(() -> { in.skipValue(); return null; });
    }

    @Override
    public boolean isLenient() {
        return lenient;
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
