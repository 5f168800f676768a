/*
 * Converts GetModResponse and its nested Data record to and from structured text, using the
 * serialize library's reader and writer abstractions. The two token-level methods write or read
 * one object token by token. Every other overload wraps a stream, string, file path or in-memory
 * DataElement tree around that pair, and the Transport creates the concrete reader or writer. The
 * nested Data class repeats the same pattern for its single allowModDistribution field. Null
 * fields are written only when the writer asks for nulls, and reading rejects duplicate or unknown
 * names unless the reader is lenient.
 */
package dev.dorvario.resclone.data.curseforge;

import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeReader;
import dev.dorvario.serialize.SerializeWriter;
import dev.dorvario.serialize.Token;
import dev.dorvario.serialize.Transport;
import dev.dorvario.serialize.emulated.DataElement;
import dev.dorvario.serialize.emulated.EmulatedReader;
import dev.dorvario.serialize.emulated.EmulatedWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.jspecify.annotations.Nullable;

public class GC_GetModResponse {
  /**
   * A null value becomes a single null token. Otherwise an object is written, and its "data"
   * member is left out when null unless the writer serializes nulls: a response with null data
   * gives {} by default and {"data":null} with serializeNulls on. A non-null Data is passed to
   * Data.serialize.
   */
  public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(@Nullable GetModResponse value, Writer writer) throws TEx, MalformedDataException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    GetModResponse.Data data = value.data();
    if (data != null || writer.isSerializeNulls()) {
      writer.name("data");
      if (data == null) {
        writer.nullValue();
      } else {
        GC_GetModResponse.Data.serialize(data, writer);
      }
    }
    writer.endObject();
  }

  /**
   * A leading null token gives null rather than a response. Fields start as null, so a missing
   * "data" member and an explicit null both give a response whose data is null.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> @Nullable GetModResponse deserialize(Reader reader) throws TEx, MalformedDataException {
    if (reader.peek() == Token.NULL) {
      reader.nextNull();
      return null;
    }
    GetModResponse.Data data = null;
    // The flag records whether the name was seen, separately from the value, so a second "data"
    // entry is caught even when the first one was null.
    boolean hasData = false;
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "data" -> {
          // A lenient reader accepts a repeated name, and the last value wins.
          if (hasData && !reader.isLenient()) {
            throw new MalformedDataException("Duplicate entry for: data");
          }
          if (reader.peek() == Token.NULL) {
            reader.nextNull();
            data = null;
          } else {
            data = GC_GetModResponse.Data.deserialize(reader);
          }
          hasData = true;
        }
        // For any other name, a lenient reader skips its whole value so the loop stays on the next
        // name, while a strict reader fails and puts the name in the message.
        case String name -> {
          if (reader.isLenient()) {
            reader.skipValue();
          } else {
            throw new MalformedDataException("Unexpected name: " + name);
          }
        }
      }
    }
    // The closing token is consumed only after the loop has read every name in the object.
    reader.endObject();
    return new GetModResponse(data);
  }

  /**
   * The Transport sets up a reader over the character stream and runs the token-level deserialize
   * on it.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable GetModResponse deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
    return transport.read(in, reader -> deserialize(reader));
  }

  /**
   * The string is wrapped in a StringReader and handed to the stream overload.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable GetModResponse deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
    try (StringReader reader = new StringReader(serialized)) {
      return deserialize(reader, transport);
    }
  }

  /**
   * Reads from an already parsed DataElement tree through EmulatedReader, so no Transport is
   * needed; this reverses toDataTree.
   */
  public static @Nullable GetModResponse deserialize(DataElement tree) throws MalformedDataException {
    try (EmulatedReader reader = new EmulatedReader(tree)) {
      return deserialize(reader);
    }
  }

  /**
   * Files.newBufferedReader decodes the file as UTF-8, and the try block closes the file after
   * parsing.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable GetModResponse deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
    try (BufferedReader reader = Files.newBufferedReader(path)) {
      return deserialize(reader, transport);
    }
  }

  /**
   * The Transport creates a writer on out and runs the token-level serialize into it.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable GetModResponse value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
    transport.write(out, writer -> serialize(value, writer));
  }

  /**
   * Writes to a temporary file first and then moves it over path, so path is replaced only once
   * the whole text exists. If writing fails, the move is never reached and any file already at
   * path stays as it was.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable GetModResponse value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
    Path temp = Files.createTempFile("serializegenerator-", ".json");
    try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
      serialize(value, writer, transport);
      // The writer is closed before the move, so temp holds the whole text when it is moved.
      writer.close();
      Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
    } finally {
      // After a successful move temp no longer exists and nothing is deleted; after a failure the
      // partial temp file is removed.
      Files.deleteIfExists(temp);
    }
  }

  /**
   * Returns the text produced by the Transport's string-returning write.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(@Nullable GetModResponse value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
    return transport.write(writer -> serialize(value, writer));
  }

  /**
   * Builds an in-memory DataElement with EmulatedWriter; get() is read inside the try, before the
   * writer is closed.
   */
  public static DataElement toDataTree(@Nullable GetModResponse value) throws MalformedDataException {
    try (EmulatedWriter writer = new EmulatedWriter()) {
      serialize(value, writer);
      return writer.get();
    }
  }

  /**
   * Offers the same entry points for the nested record; the outer serialize and deserialize call
   * its token-level methods for the "data" member.
   */
  public static class Data {
    public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(GetModResponse.@Nullable Data value, Writer writer) throws TEx, MalformedDataException {
      if (value == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      Boolean allowModDistribution = value.allowModDistribution();
      // Boolean is boxed, so null means absent while false is still written: a false flag gives
      // {"allowModDistribution":false}.
      if (allowModDistribution != null || writer.isSerializeNulls()) {
        writer.name("allowModDistribution");
        if (allowModDistribution == null) {
          writer.nullValue();
        } else {
          writer.value(allowModDistribution);
        }
      }
      writer.endObject();
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> GetModResponse.@Nullable Data deserialize(Reader reader) throws TEx, MalformedDataException {
      if (reader.peek() == Token.NULL) {
        reader.nextNull();
        return null;
      }
      Boolean allowModDistribution = null;
      boolean hasAllowModDistribution = false;
      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.nextName()) {
          case "allowModDistribution" -> {
            // As in the outer class, a lenient reader keeps the last of repeated entries.
            if (hasAllowModDistribution && !reader.isLenient()) {
              throw new MalformedDataException("Duplicate entry for: allowModDistribution");
            }
            if (reader.peek() == Token.NULL) {
              reader.nextNull();
              allowModDistribution = null;
            } else {
              // Converting the value to a boolean is left to the reader's nextBoolean.
              allowModDistribution = reader.nextBoolean();
            }
            hasAllowModDistribution = true;
          }
          // Unknown names are skipped when lenient and rejected otherwise, just as in the outer
          // object.
          case String name -> {
            if (reader.isLenient()) {
              reader.skipValue();
            } else {
              throw new MalformedDataException("Unexpected name: " + name);
            }
          }
        }
      }
      reader.endObject();
      return new GetModResponse.Data(allowModDistribution);
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> GetModResponse.@Nullable Data deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
      return transport.read(in, reader -> deserialize(reader));
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> GetModResponse.@Nullable Data deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
      try (StringReader reader = new StringReader(serialized)) {
        return deserialize(reader, transport);
      }
    }

    public static GetModResponse.@Nullable Data deserialize(DataElement tree) throws MalformedDataException {
      try (EmulatedReader reader = new EmulatedReader(tree)) {
        return deserialize(reader);
      }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> GetModResponse.@Nullable Data deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
      try (BufferedReader reader = Files.newBufferedReader(path)) {
        return deserialize(reader, transport);
      }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(GetModResponse.@Nullable Data value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
      transport.write(out, writer -> serialize(value, writer));
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(GetModResponse.@Nullable Data value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
      // The same write-to-temp-then-move steps as the outer file overload. The writer is closed
      // before the move so that all buffered text reaches temp.
      Path temp = Files.createTempFile("serializegenerator-", ".json");
      try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
        serialize(value, writer, transport);
        writer.close();
        Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
      } finally {
        Files.deleteIfExists(temp);
      }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(GetModResponse.@Nullable Data value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
      return transport.write(writer -> serialize(value, writer));
    }

    /**
     * Builds the tree for a Data value alone, with no surrounding response object.
     */
    public static DataElement toDataTree(GetModResponse.@Nullable Data value) throws MalformedDataException {
      try (EmulatedWriter writer = new EmulatedWriter()) {
        serialize(value, writer);
        return writer.get();
      }
    }
  }
}
