// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize.json;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.Transport;

import java.io.IOException;
import java.io.StringWriter;

/**
 * JSON text through Gson's streaming reader and writer.
 */
public class JsonTransport implements Transport<IOException, JsonSerializeReader, JsonSerializeWriter> {
    private final boolean lenient;
    private final boolean serializeNulls;

    /**
     * @param lenient        whether readers skip unknown names and let repeated ones replace the
     *                       earlier value instead of failing
     * @param serializeNulls whether writers write null fields and list elements
     */
    public JsonTransport(boolean lenient, boolean serializeNulls) {
        this.lenient = lenient;
        this.serializeNulls = serializeNulls;
    }

    @Override
    public <R> R read(java.io.Reader in, ReadFunction<IOException, JsonSerializeReader, R> fn) throws IOException, MalformedDataException {
        return fn.run(new JsonSerializeReader(new JsonReader(in), lenient));
    }

    @Override
    public void write(java.io.Writer out, WriteFunction<IOException, JsonSerializeWriter> fn) throws IOException, MalformedDataException {
        final JsonSerializeWriter writer = new JsonSerializeWriter(new JsonWriter(out), serializeNulls);
        fn.run(writer);
        writer.flush();
    }

    @Override
    public String write(WriteFunction<IOException, JsonSerializeWriter> fn) throws IOException, MalformedDataException {
        final StringWriter out = new StringWriter();
        write(out, fn);
        return out.toString();
    }
}
