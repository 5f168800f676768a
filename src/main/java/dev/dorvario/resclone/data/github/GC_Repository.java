/*
 * Converts a Repository to and from an object holding a single "default_branch" string, using
 * SerializeWriter and SerializeReader streams. The two stream-level methods do the real work, and
 * the other overloads only provide the stream: a Transport over text, a String, a file Path, or a
 * DataElement tree. Null handling and the lenient and strict rules are the same as for the release
 * types.
 */
package dev.dorvario.resclone.data.github;

import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeReader;
import dev.dorvario.serialize.SerializeWriter;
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

import static dev.dorvario.serialize.Token.NULL;

public class GC_Repository {
	/**
	 * A null repository is written as a null token. A null branch is left out entirely unless the
	 * writer serializes nulls, so the result can be {}.
	 */
	public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(@Nullable Repository value, Writer writer) throws TEx, MalformedDataException {
		if (value == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		final String defaultBranch = value.default_branch();
		if (defaultBranch != null || writer.isSerializeNulls()) {
			writer.name("default_branch");
			if (defaultBranch == null)
				writer.nullValue();
			else writer.value(defaultBranch);
		}
		writer.endObject();
	}

	/**
	 * The has-flag exists only to detect a repeated "default_branch" key. An absent key simply
	 * leaves the branch null.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> @Nullable Repository deserialize(Reader reader) throws TEx, MalformedDataException {
		if (reader.peek() == NULL) {
			reader.nextNull();
			return null;
		}
		String defaultBranch = null;
		boolean hasDefaultBranch = false;
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "default_branch" -> {
					// Strict readers reject a second "default_branch" key; lenient readers keep
					// the value that comes last.
					if (hasDefaultBranch && !reader.isLenient())
						throw new MalformedDataException("Duplicate entry for: default_branch");
					if (reader.peek() == NULL) {
						reader.nextNull();
						defaultBranch = null;
					} else defaultBranch = reader.nextString();
					hasDefaultBranch = true;
				}
				// Any other key is skipped when lenient and rejected when strict, so {"name":"x"}
				// fails in strict mode.
				case String s -> {
					if (reader.isLenient()) reader.skipValue();
					else throw new MalformedDataException("Unexpected name: " + s);
				}
			}
		}
		reader.endObject();
		return new Repository(defaultBranch);
	}

	/**
	 * The Transport creates the stream reader over the input and calls the stream-level
	 * deserializer with it.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Repository deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
		return transport.read(in, r -> deserialize(r));
	}

	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Repository deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
        try (StringReader reader = new StringReader(serialized)) {
			return deserialize(reader, transport);
		}
    }

	public static @Nullable Repository deserialize(DataElement tree) throws MalformedDataException {
		try (EmulatedReader reader = new EmulatedReader(tree)) {
			return deserialize(reader);
		}
	}

	/**
	 * The file is opened with Files.newBufferedReader, which decodes it as UTF-8, and it is closed
	 * once reading ends.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Repository deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        try (BufferedReader reader = Files.newBufferedReader(path)) {
			return deserialize(reader, transport);
		}
    }

	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable Repository value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
		transport.write(out, w -> serialize(value, w));
	}

	/**
	 * Output goes to a temp file that replaces the target only after a full write; a failed write
	 * leaves the old file untouched.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable Repository value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
		final Path temp = Files.createTempFile("serializegenerator-", ".json");
		try (final BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
			serialize(value, writer, transport);
			// Closing here flushes the buffered text before the move. The try-with-resources close
			// that follows does nothing more.
			writer.close();
			Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// This only has an effect when something failed before the move, and it removes the
			// leftover temp file.
			Files.deleteIfExists(temp);
		}
	}

	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(@Nullable Repository value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        return transport.write(w -> serialize(value, w));
    }

	/**
	 * Builds a DataElement tree through EmulatedWriter, applying the same null-omission rule as
	 * text output.
	 */
	public static DataElement toDataTree(@Nullable Repository value) throws MalformedDataException {
		try (EmulatedWriter writer = new EmulatedWriter()) {
			serialize(value, writer);
			return writer.get();
		}
	}
}
