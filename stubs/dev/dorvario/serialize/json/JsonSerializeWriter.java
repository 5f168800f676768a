// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.json;

import com.google.gson.stream.JsonWriter;
import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeWriter;

import java.io.IOException;

/**
 * Hands each call on to Gson's JsonWriter; a call against the document's shape fails with
 * MalformedDataException.
 */
public class JsonSerializeWriter implements SerializeWriter<IOException, JsonSerializeWriter> {
    private interface Call {
        void run() throws IOException;
    }

    private final JsonWriter out;

    JsonSerializeWriter(JsonWriter out, boolean serializeNulls) {
        this.out = out;
        out.setSerializeNulls(serializeNulls);
    }

    private static void call(Call call) throws IOException, MalformedDataException {
        try {
            call.run();
        } catch (IllegalStateException e) {
            throw new MalformedDataException(e.getMessage(), e);
        }
    }

    @Override
    public void beginArray() throws IOException, MalformedDataException {
        call(out::beginArray);
    }

    @Override
    public void endArray() throws IOException, MalformedDataException {
        call(out::endArray);
    }

    @Override
    public void beginObject() throws IOException, MalformedDataException {
        call(out::beginObject);
    }

    @Override
    public void endObject() throws IOException, MalformedDataException {
        call(out::endObject);
    }

    @Override
    public void name(String name) throws IOException, MalformedDataException {
        call(() -> out.name(name));
    }

    @Override
    public void value(String value) throws IOException, MalformedDataException {
        call(() -> out.value(value));
    }

    @Override
    public void value(boolean value) throws IOException, MalformedDataException {
        call(() -> out.value(value));
    }

    @Override
    public void value(long value) throws IOException, MalformedDataException {
        call(() -> out.value(value));
    }

    @Override
    public void nullValue() throws IOException, MalformedDataException {
        call(out::nullValue);
    }

    @Override
    public boolean isSerializeNulls() {
        return out.getSerializeNulls();
    }

    /**
     * Flushes the text written so far into the underlying writer.
     */
    void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
