/*
 * Converts GetModFilesResponse objects and their nested Data entries to and from the token stream
 * of the dev.dorvario.serialize reader and writer abstraction. The token-level serialize and
 * deserialize methods hold all the field logic. The remaining overloads wrap them for java.io
 * streams and strings through a Transport, for files, and for in-memory DataElement trees through
 * EmulatedReader and EmulatedWriter. Deserialization records which keys actually appeared, so
 * absent keys leave the freshly constructed object's initial field values alone. Lenient readers
 * tolerate duplicate keys, unknown names and a bare value where an array is expected; strict
 * readers throw MalformedDataException for each of these.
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
import dev.dorvario.serialize.util.ISO8601Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jspecify.annotations.Nullable;

// CHECKSTYLE:OFF
public class GC_GetModFilesResponse {
  /**
   * Writes an object whose only member is "data", or a null token when value itself is null. A
   * null list is omitted entirely unless the writer serializes nulls, in which case "data": null
   * is written.
   */
  public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(@Nullable GetModFilesResponse value, Writer writer) throws TEx, MalformedDataException {
    if (value == null) {
      writer.nullValue();
      return;
    }
    writer.beginObject();
    List<GetModFilesResponse.Data> data = value.data;
    if (data != null || writer.isSerializeNulls()) {
      writer.name("data");
      if (data == null) {
        writer.nullValue();
      } else {
        writer.beginArray();
        for (GetModFilesResponse.Data element : data) {
          // Null list elements are dropped when the writer does not serialize nulls, so a list [a,
          // null, b] is written as a two-element array and reads back with b at index 1.
          if (element == null) {
            if (writer.isSerializeNulls()) {
              writer.nullValue();
            }
            continue;
          }
          // Each non-null entry is written by the nested Data codec, so the array holds one Data
          // object per element.
          Data.serialize(element, writer);
        }
        writer.endArray();
      }
    }
    writer.endObject();
  }

  /**
   * Collects the "data" array into a new mutable list, keeping null entries in place. With a
   * lenient reader, a single non-array value is wrapped as a one-element list: a bare object gives
   * one Data and a bare null gives [null]. A strict reader requires an array here, and beginArray
   * rejects anything else.
   */
  private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<GetModFilesResponse.Data> readData(Reader reader) throws TEx, MalformedDataException {
    List<GetModFilesResponse.Data> list = new ArrayList<>();
    if (reader.isLenient() && reader.peek() != Token.BEGIN_ARRAY) {
      if (reader.peek() == Token.NULL) {
        reader.nextNull();
        list.add(null);
      } else {
        list.add(Data.deserialize(reader));
      }
      return list;
    }
    reader.beginArray();
    while (reader.hasNext()) {
      if (reader.peek() == Token.NULL) {
        reader.nextNull();
        list.add(null);
      } else {
        list.add(Data.deserialize(reader));
      }
    }
    reader.endArray();
    return list;
  }

  /**
   * Returns null for a null token; otherwise reads one object, accepting only the key "data". Any
   * other name is skipped when lenient and throws when strict.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> @Nullable GetModFilesResponse deserialize(Reader reader) throws TEx, MalformedDataException {
    if (reader.peek() == Token.NULL) {
      reader.nextNull();
      return null;
    }
    List<GetModFilesResponse.Data> data = null;
    boolean hasData = false;
    reader.beginObject();
    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "data" -> {
          // A repeated "data" key throws only in strict mode; when lenient, the later occurrence
          // overwrites the earlier, so the last one wins.
          if (hasData && !reader.isLenient()) {
            throw new MalformedDataException("Duplicate entry for: data");
          }
          // An explicit null still counts as present, so hasData becomes true and result.data is
          // set to null rather than left at its initial value.
          if (reader.peek() == Token.NULL) {
            reader.nextNull();
            data = null;
          } else {
            data = readData(reader);
          }
          hasData = true;
        }
        case String s -> {
          if (reader.isLenient()) {
            reader.skipValue();
          } else {
            throw new MalformedDataException("Unexpected name: " + s);
          }
        }
      }
    }
    reader.endObject();
    GetModFilesResponse result = new GetModFilesResponse();
    // Assigning only when the key appeared means a missing "data" key keeps whatever new
    // GetModFilesResponse() set.
    if (hasData) {
      result.data = data;
    }
    return result;
  }

  /**
   * The transport builds a reader over in and hands it to the token-level deserialize above.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable GetModFilesResponse deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
    return transport.read(in, GC_GetModFilesResponse::deserialize);
  }

  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable GetModFilesResponse deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
    // The StringReader is closed by try-with-resources once parsing finishes or throws.
    try (StringReader reader = new StringReader(serialized)) {
      return deserialize(reader, transport);
    }
  }

  /**
   * EmulatedReader replays a DataElement tree as tokens, so trees go through the same parsing
   * logic as text.
   */
  public static @Nullable GetModFilesResponse deserialize(DataElement tree) throws MalformedDataException {
    try (EmulatedReader reader = new EmulatedReader(tree)) {
      return deserialize(reader);
    }
  }

  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable GetModFilesResponse deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
    // The file is opened with Files.newBufferedReader, which decodes it as UTF-8, and is closed
    // after parsing.
    try (BufferedReader reader = Files.newBufferedReader(path)) {
      return deserialize(reader, transport);
    }
  }

  /**
   * The transport creates the writer over out and runs the token-level serialize inside it.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable GetModFilesResponse value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
    transport.write(out, writer -> serialize(value, writer));
  }

  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable GetModFilesResponse value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
    // Output goes to a temp file that is then moved over path, so a failure during serialization
    // leaves the existing target unchanged. The finally block removes the temp file when the move
    // did not happen; after a successful move, deleteIfExists finds nothing to remove.
    Path temp = Files.createTempFile("serializegenerator-", ".json");
    try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
      serialize(value, writer, transport);
      // The writer is closed before the move so the buffered content is flushed to the temp file
      // first; the later try-with-resources close then acts on an already closed writer.
      writer.close();
      Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
    } finally {
      Files.deleteIfExists(temp);
    }
  }

  /**
   * This variant of transport.write returns the produced text instead of writing to a caller's
   * stream.
   */
  public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(@Nullable GetModFilesResponse value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
    return transport.write(writer -> serialize(value, writer));
  }

  /**
   * EmulatedWriter collects the written tokens into a DataElement, which get() returns; a null
   * value gives the tree form of a null token.
   */
  public static DataElement toDataTree(@Nullable GetModFilesResponse value) throws MalformedDataException {
    try (EmulatedWriter writer = new EmulatedWriter()) {
      serialize(value, writer);
      return writer.get();
    }
  }

  /**
   * Codec for a single Data entry, built the same way as the outer class: the token-level methods
   * do the work and the other overloads wrap them.
   */
  public static class Data {
    /**
     * downloadUrl, fileDate and gameVersions follow the same rule as "data": each is omitted when
     * null unless the writer serializes nulls.
     */
    public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(GetModFilesResponse.@Nullable Data value, Writer writer) throws TEx, MalformedDataException {
      if (value == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      String downloadUrl = value.downloadUrl;
      if (downloadUrl != null || writer.isSerializeNulls()) {
        writer.name("downloadUrl");
        if (downloadUrl == null) {
          writer.nullValue();
        } else {
          writer.value(downloadUrl);
        }
      }
      Date fileDate = value.fileDate;
      if (fileDate != null || writer.isSerializeNulls()) {
        writer.name("fileDate");
        if (fileDate == null) {
          writer.nullValue();
        } else {
          // Dates are written as ISO 8601 strings, which deserializeDate parses back.
          writer.value(ISO8601Utils.format(fileDate));
        }
      }
      List<String> gameVersions = value.gameVersions;
      if (gameVersions != null || writer.isSerializeNulls()) {
        writer.name("gameVersions");
        if (gameVersions == null) {
          writer.nullValue();
        } else {
          writer.beginArray();
          // As in the outer list, null versions vanish when nulls are not serialized, so ["1.20",
          // null] is written as ["1.20"].
          for (String version : gameVersions) {
            if (version == null) {
              if (writer.isSerializeNulls()) {
                writer.nullValue();
              }
              continue;
            }
            writer.value(version);
          }
          writer.endArray();
        }
      }
      // fileFingerprint has no presence or null check and is written on every call.
      writer.name("fileFingerprint");
      writer.value(value.fileFingerprint);
      writer.endObject();
    }

    /**
     * Reads a string and parses it as ISO 8601 from position 0. A ParseException is rethrown as
     * MalformedDataException, carrying the offending text and the original exception as its cause.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Date deserializeDate(Reader reader) throws TEx, MalformedDataException {
      String date = reader.nextString();
      try {
        return ISO8601Utils.parse(date, new ParsePosition(0));
      } catch (ParseException e) {
        throw new MalformedDataException("Failed Parsing '" + date + "' as Date", e);
      }
    }

    /**
     * Same shape rules as readData, but for strings. A lenient reader given a bare "1.20" yields
     * ["1.20"], and a bare null yields [null].
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<String> readGameVersions(Reader reader) throws TEx, MalformedDataException {
      List<String> list = new ArrayList<>();
      if (reader.isLenient() && reader.peek() != Token.BEGIN_ARRAY) {
        if (reader.peek() == Token.NULL) {
          reader.nextNull();
          list.add(null);
        } else {
          list.add(reader.nextString());
        }
        return list;
      }
      reader.beginArray();
      while (reader.hasNext()) {
        if (reader.peek() == Token.NULL) {
          reader.nextNull();
          list.add(null);
        } else {
          list.add(reader.nextString());
        }
      }
      reader.endArray();
      return list;
    }

    /**
     * Parses one Data object. Each field has its own has-flag, so duplicates can be detected and
     * only keys that appeared are copied into the result.
     */
    public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> GetModFilesResponse.@Nullable Data deserialize(Reader reader) throws TEx, MalformedDataException {
      if (reader.peek() == Token.NULL) {
        reader.nextNull();
        return null;
      }
      String downloadUrl = null;
      boolean hasDownloadUrl = false;
      Date fileDate = null;
      boolean hasFileDate = false;
      List<String> gameVersions = null;
      boolean hasGameVersions = false;
      // The 0L start is only a placeholder; it reaches the result only through the
      // hasFileFingerprint branch, and that flag is set only after nextLong has returned.
      long fileFingerprint = 0L;
      boolean hasFileFingerprint = false;
      reader.beginObject();
      while (reader.hasNext()) {
        switch (reader.nextName()) {
          case "downloadUrl" -> {
            if (hasDownloadUrl && !reader.isLenient()) {
              throw new MalformedDataException("Duplicate entry for: downloadUrl");
            }
            if (reader.peek() == Token.NULL) {
              reader.nextNull();
              downloadUrl = null;
            } else {
              downloadUrl = reader.nextString();
            }
            hasDownloadUrl = true;
          }
          case "fileDate" -> {
            if (hasFileDate && !reader.isLenient()) {
              throw new MalformedDataException("Duplicate entry for: fileDate");
            }
            if (reader.peek() == Token.NULL) {
              reader.nextNull();
              fileDate = null;
            } else {
              fileDate = deserializeDate(reader);
            }
            hasFileDate = true;
          }
          case "gameVersions" -> {
            if (hasGameVersions && !reader.isLenient()) {
              throw new MalformedDataException("Duplicate entry for: gameVersions");
            }
            if (reader.peek() == Token.NULL) {
              reader.nextNull();
              gameVersions = null;
            } else {
              gameVersions = readGameVersions(reader);
            }
            hasGameVersions = true;
          }
          case "fileFingerprint" -> {
            if (hasFileFingerprint && !reader.isLenient()) {
              throw new MalformedDataException("Duplicate entry for: fileFingerprint");
            }
            // Unlike the other keys there is no NULL branch here; the value is read directly with
            // nextLong.
            fileFingerprint = reader.nextLong();
            hasFileFingerprint = true;
          }
          // Any unrecognized key is skipped together with its whole value when lenient, and throws
          // when strict.
          case String s -> {
            if (reader.isLenient()) {
              reader.skipValue();
            } else {
              throw new MalformedDataException("Unexpected name: " + s);
            }
          }
        }
      }
      reader.endObject();
      // Copying only flagged fields keeps the initial values of new GetModFilesResponse.Data() for
      // keys missing from the input.
      GetModFilesResponse.Data result = new GetModFilesResponse.Data();
      if (hasDownloadUrl) {
        result.downloadUrl = downloadUrl;
      }
      if (hasFileDate) {
        result.fileDate = fileDate;
      }
      if (hasGameVersions) {
        result.gameVersions = gameVersions;
      }
      if (hasFileFingerprint) {
        result.fileFingerprint = fileFingerprint;
      }
      return result;
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> GetModFilesResponse.@Nullable Data deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
      // The method reference selects the token-level Data deserialize, so the transport parses a
      // single Data object rather than a whole response.
      return transport.read(in, GC_GetModFilesResponse.Data::deserialize);
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> GetModFilesResponse.@Nullable Data deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
      // Closes the StringReader after delegating to the Reader overload above.
      try (StringReader reader = new StringReader(serialized)) {
        return deserialize(reader, transport);
      }
    }

    public static GetModFilesResponse.@Nullable Data deserialize(DataElement tree) throws MalformedDataException {
      // Runs the token-level Data parser over the tree through an EmulatedReader.
      try (EmulatedReader reader = new EmulatedReader(tree)) {
        return deserialize(reader);
      }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> GetModFilesResponse.@Nullable Data deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
      // Opens the file as UTF-8 text and delegates to the Reader overload, closing the file
      // afterward.
      try (BufferedReader reader = Files.newBufferedReader(path)) {
        return deserialize(reader, transport);
      }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(GetModFilesResponse.@Nullable Data value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
      // The transport supplies the writer over out and runs the token-level Data serialize inside
      // it.
      transport.write(out, writer -> serialize(value, writer));
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(GetModFilesResponse.@Nullable Data value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
      // Same temp-file-then-move sequence as the outer file serializer, so a failed write never
      // replaces the target.
      Path temp = Files.createTempFile("serializegenerator-", ".json");
      try (BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
        serialize(value, writer, transport);
        writer.close();
        Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
      } finally {
        Files.deleteIfExists(temp);
      }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(GetModFilesResponse.@Nullable Data value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
      // Returns the Data entry's text as produced by the transport.
      return transport.write(writer -> serialize(value, writer));
    }

    public static DataElement toDataTree(GetModFilesResponse.@Nullable Data value) throws MalformedDataException {
      // Builds a DataElement for one Data entry through EmulatedWriter and returns it with get().
      try (EmulatedWriter writer = new EmulatedWriter()) {
        serialize(value, writer);
        return writer.get();
      }
    }
  }
}
// CHECKSTYLE:ON
