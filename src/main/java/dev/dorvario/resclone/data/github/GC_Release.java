/*
 * Converts Release values to and from a structured object format with a "assets" array and a
 * "zipball_url" string, through the pluggable SerializeWriter and SerializeReader streams. The two
 * stream-level methods of each class do the actual work, and every other overload only supplies a
 * stream: a Transport over a character Reader or Writer, a String, a file Path, or an in-memory
 * DataElement tree. The nested Asset class repeats the same scheme for one asset object, and the
 * release methods call it once per array element. The reader's lenient flag relaxes three rules:
 * duplicate keys, unknown keys, and a bare value where the asset array is expected.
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
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

import static dev.dorvario.serialize.Token.BEGIN_ARRAY;
import static dev.dorvario.serialize.Token.NULL;

public class GC_Release {
	/**
	 * Writes null for a null release; otherwise writes one object, and each null field is left out
	 * unless the writer is set to serialize nulls.
	 */
	public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(@Nullable Release value, Writer writer) throws TEx, MalformedDataException {
		if (value == null) {
			writer.nullValue();
			return;
		}
		writer.beginObject();
		final List<Release.Asset> assets = value.assets();
		if (assets != null || writer.isSerializeNulls()) {
			writer.name("assets");
			if (assets == null)
				writer.nullValue();
			else {
				writer.beginArray();
				for (final Release.Asset asset : assets) {
					// A null element is dropped when nulls are not serialized, so the array can
					// come out shorter: [a, null, b] is written as two elements.
					if (asset == null) {
						if (writer.isSerializeNulls())
							writer.nullValue();
					} else Asset.serialize(asset, writer);
				}
				writer.endArray();
			}
		}
		final String zipballUrl = value.zipball_url();
		if (zipballUrl != null || writer.isSerializeNulls()) {
			writer.name("zipball_url");
			if (zipballUrl == null)
				writer.nullValue();
			else writer.value(zipballUrl);
		}
		writer.endObject();
	}

	/**
	 * Reads the asset list, keeping null elements as null entries so the list length matches the
	 * input array.
	 */
	private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<Release.Asset> readAssets(Reader reader) throws TEx, MalformedDataException {
		final List<Release.Asset> list = new ArrayList<>();
		// In lenient mode a lone object or null stands for a one-element list: {"name":"x"} reads
		// as [x], and null reads as [null].
		if (reader.isLenient() && reader.peek() != BEGIN_ARRAY) {
			if (reader.peek() == NULL) {
				reader.nextNull();
				list.add(null);
			} else list.add(Asset.deserialize(reader));
			return list;
		}
		reader.beginArray();
		while (reader.hasNext()) {
			if (reader.peek() == NULL) {
				reader.nextNull();
				list.add(null);
			} else list.add(Asset.deserialize(reader));
		}
		reader.endArray();
		return list;
	}

	/**
	 * Returns null for a null token. Otherwise it reads the object's keys in any order, and each
	 * has-flag records only whether that key was already seen.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> @Nullable Release deserialize(Reader reader) throws TEx, MalformedDataException {
		if (reader.peek() == NULL) {
			reader.nextNull();
			return null;
		}
		List<Release.Asset> assets = null;
		boolean hasAssets = false;
		String zipballUrl = null;
		boolean hasZipballUrl = false;
		reader.beginObject();
		while (reader.hasNext()) {
			switch (reader.nextName()) {
				case "assets" -> {
					// In lenient mode a repeated key is accepted and the last occurrence wins; in
					// strict mode it is an error.
					if (hasAssets && !reader.isLenient())
						throw new MalformedDataException("Duplicate entry for: assets");
					// An explicit null gives a null list instead of an empty one.
					if (reader.peek() == NULL) {
						reader.nextNull();
						assets = null;
					} else assets = readAssets(reader);
					hasAssets = true;
				}
				case "zipball_url" -> {
					if (hasZipballUrl && !reader.isLenient())
						throw new MalformedDataException("Duplicate entry for: zipball_url");
					if (reader.peek() == NULL) {
						reader.nextNull();
						zipballUrl = null;
					} else zipballUrl = reader.nextString();
					hasZipballUrl = true;
				}
				// This type pattern catches every name the earlier cases did not match. A lenient
				// reader skips that name's whole value, and a strict reader rejects the input.
				case String s -> {
					if (reader.isLenient()) reader.skipValue();
					else throw new MalformedDataException("Unexpected name: " + s);
				}
			}
		}
		reader.endObject();
		// Missing keys are not an error, so an empty object {} yields a Release with both
		// components null.
		return new Release(assets, zipballUrl);
	}

	/**
	 * The Transport sets up the stream reader over the input and passes it to the stream-level
	 * method.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Release deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
		return transport.read(in, r -> deserialize(r));
	}

	/**
	 * The StringReader is closed when the method exits, even if reading fails.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Release deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
        try (StringReader reader = new StringReader(serialized)) {
			return deserialize(reader, transport);
		}
    }

	/**
	 * Reads from an already parsed DataElement tree, with no text or Transport involved.
	 */
	public static @Nullable Release deserialize(DataElement tree) throws MalformedDataException {
		try (EmulatedReader reader = new EmulatedReader(tree)) {
			return deserialize(reader);
		}
	}

	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Release deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        try (BufferedReader reader = Files.newBufferedReader(path)) {
			return deserialize(reader, transport);
		}
    }

	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable Release value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
		transport.write(out, w -> serialize(value, w));
	}

	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable Release value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
		// Writes to a temporary file first, then moves it over the target, so a failed write never
		// leaves a half-written target in place.
		final Path temp = Files.createTempFile("serializegenerator-", ".json");
		try (final BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
			serialize(value, writer, transport);
			// The writer must be closed, which flushes its buffer, before the move; otherwise the
			// moved file could be missing buffered text.
			writer.close();
			Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
		} finally {
			// After a successful move the temp path no longer exists and this does nothing; after
			// a failure it removes the partial temp file.
			Files.deleteIfExists(temp);
		}
	}

	/**
	 * Uses the Transport overload that collects the output and returns it as a String.
	 */
	public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(@Nullable Release value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        return transport.write(w -> serialize(value, w));
    }

	/**
	 * Runs the stream-level serializer into an EmulatedWriter and returns the tree it built, so
	 * the same null-omission rules apply as for text output.
	 */
	public static DataElement toDataTree(@Nullable Release value) throws MalformedDataException {
		try (EmulatedWriter writer = new EmulatedWriter()) {
			serialize(value, writer);
			return writer.get();
		}
	}

	/**
	 * Handles one Release.Asset object with three optional string fields. Release's array code
	 * calls these methods, and they can also be used on their own.
	 */
	public static class Asset {
		public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(Release.@Nullable Asset value, Writer writer) throws TEx, MalformedDataException {
			if (value == null) {
				writer.nullValue();
				return;
			}
			writer.beginObject();
			final String name = value.name();
			// Fields are written in a fixed order: name, content_type, browser_download_url. A
			// null field is left out unless nulls are serialized.
			if (name != null || writer.isSerializeNulls()) {
				writer.name("name");
				if (name == null)
					writer.nullValue();
				else writer.value(name);
			}
			final String contentType = value.content_type();
			if (contentType != null || writer.isSerializeNulls()) {
				writer.name("content_type");
				if (contentType == null)
					writer.nullValue();
				else writer.value(contentType);
			}
			final String browserDownloadUrl = value.browser_download_url();
			if (browserDownloadUrl != null || writer.isSerializeNulls()) {
				writer.name("browser_download_url");
				if (browserDownloadUrl == null)
					writer.nullValue();
				else writer.value(browserDownloadUrl);
			}
			writer.endObject();
		}

		/**
		 * Reads keys in any order. Duplicate and unknown keys follow the same strict and lenient
		 * rules as the release reader.
		 */
		public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Release.@Nullable Asset deserialize(Reader reader) throws TEx, MalformedDataException {
			if (reader.peek() == NULL) {
				reader.nextNull();
				return null;
			}
			String name = null;
			boolean hasName = false;
			String contentType = null;
			boolean hasContentType = false;
			String browserDownloadUrl = null;
			boolean hasBrowserDownloadUrl = false;
			reader.beginObject();
			while (reader.hasNext()) {
				switch (reader.nextName()) {
					case "name" -> {
						if (hasName && !reader.isLenient())
							throw new MalformedDataException("Duplicate entry for: name");
						// A null token must be consumed with nextNull before the next key can be
						// read. The same holds for every field below.
						if (reader.peek() == NULL) {
							reader.nextNull();
							name = null;
						} else name = reader.nextString();
						hasName = true;
					}
					case "content_type" -> {
						if (hasContentType && !reader.isLenient())
							throw new MalformedDataException("Duplicate entry for: content_type");
						if (reader.peek() == NULL) {
							reader.nextNull();
							contentType = null;
						} else contentType = reader.nextString();
						hasContentType = true;
					}
					case "browser_download_url" -> {
						if (hasBrowserDownloadUrl && !reader.isLenient())
							throw new MalformedDataException("Duplicate entry for: browser_download_url");
						if (reader.peek() == NULL) {
							reader.nextNull();
							browserDownloadUrl = null;
						} else browserDownloadUrl = reader.nextString();
						hasBrowserDownloadUrl = true;
					}
					// Any name other than the three above falls here, such as "size". It is
					// skipped when the reader is lenient and rejected otherwise.
					case String s -> {
						if (reader.isLenient()) reader.skipValue();
						else throw new MalformedDataException("Unexpected name: " + s);
					}
				}
			}
			reader.endObject();
			// Any of the three keys that was absent stays null in the returned Asset.
			return new Release.Asset(name, contentType, browserDownloadUrl);
		}

		/**
		 * These overloads match the release-level ones but read or write one asset object at the
		 * top level.
		 */
		public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Release.@Nullable Asset deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
			return transport.read(in, r -> deserialize(r));
		}

		public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Release.@Nullable Asset deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
	        try (StringReader reader = new StringReader(serialized)) {
				return deserialize(reader, transport);
			}
	    }

		public static Release.@Nullable Asset deserialize(DataElement tree) throws MalformedDataException {
			try (EmulatedReader reader = new EmulatedReader(tree)) {
				return deserialize(reader);
			}
		}

		public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Release.@Nullable Asset deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
	        try (BufferedReader reader = Files.newBufferedReader(path)) {
				return deserialize(reader, transport);
			}
	    }

		public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Release.@Nullable Asset value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
			transport.write(out, w -> serialize(value, w));
		}

		public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Release.@Nullable Asset value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
			// Uses the same temp-file-then-move sequence as the release file writer, with the
			// writer closed before the move.
			final Path temp = Files.createTempFile("serializegenerator-", ".json");
			try (final BufferedWriter writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
				serialize(value, writer, transport);
				writer.close();
				Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
			} finally {
				Files.deleteIfExists(temp);
			}
		}

		public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(Release.@Nullable Asset value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
	        return transport.write(w -> serialize(value, w));
	    }

		/**
		 * Builds a DataElement tree for one asset, or a null element when the value is null.
		 */
		public static DataElement toDataTree(Release.@Nullable Asset value) throws MalformedDataException {
			try (EmulatedWriter writer = new EmulatedWriter()) {
				serialize(value, writer);
				return writer.get();
			}
		}
	}
}
