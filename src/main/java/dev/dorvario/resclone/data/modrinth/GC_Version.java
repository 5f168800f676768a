/*
 * Converts Version values and their nested File, Hashes and Dependency values to and from a token
 * stream, using SerializeReader and SerializeWriter. Each class has a core serialize(value,
 * writer) and deserialize(reader) that walk one object's fields; the other overloads route
 * Strings, java.io readers and writers, Paths and in-memory DataElement trees onto those cores,
 * through a Transport or through the emulated reader and writer. Version's core hands each element
 * of its dependencies and files lists to Dependency and File, and File hands its hashes to Hashes,
 * so the output nests in the same way. The reader's lenient flag and the writer's serialize-nulls
 * flag are the only settings these methods consult. Lenient reading allows repeated keys, unknown
 * keys, and single values where arrays are expected; serialize-nulls decides whether null fields
 * and list elements are written. No state is kept between calls; each call works only on its
 * locals and on the reader or writer it is given.
 */
package dev.dorvario.resclone.data.modrinth;

import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.SerializeReader;
import dev.dorvario.serialize.SerializeWriter;
import dev.dorvario.serialize.Token;
import dev.dorvario.serialize.Transport;
import dev.dorvario.serialize.emulated.DataElement;
import dev.dorvario.serialize.emulated.EmulatedReader;
import dev.dorvario.serialize.emulated.EmulatedWriter;
import dev.dorvario.serialize.util.ISO8601Utils;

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

/**
 * Holds only static methods plus the nested File, Hashes and Dependency classes, and none of them
 * declares a field, so calls made from different threads share no state inside this class.
 */
public class GC_Version {
    /**
     * Writes one Version as an object, or a single null value when value is null. Fields are
     * written in the same order as the constructor arguments at the end of deserialize, though the
     * reader accepts keys in any order. With isSerializeNulls false and a null name, no "name" key
     * is written at all; with it true, "name" is written followed by a null value.
     */
    public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(@Nullable Version value, Writer writer) throws TEx, MalformedDataException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.beginObject();
            var _name = value.name();
            // This two-step test repeats for every field. The key is written when the value is
            // present or nulls are requested, and the inner check then chooses between a null
            // value and the real value, so each written key is followed by exactly one value.
            if (_name != null || writer.isSerializeNulls()) {
                writer.name("name");
                if (_name == null) {
                    writer.nullValue();
                } else {
                    writer.value(_name);
                }
            }
            var _version_number = value.version_number();
            if (_version_number != null || writer.isSerializeNulls()) {
                writer.name("version_number");
                if (_version_number == null) {
                    writer.nullValue();
                } else {
                    writer.value(_version_number);
                }
            }
            var _changelog = value.changelog();
            if (_changelog != null || writer.isSerializeNulls()) {
                writer.name("changelog");
                if (_changelog == null) {
                    writer.nullValue();
                } else {
                    writer.value(_changelog);
                }
            }
            var _dependencies = value.dependencies();
            if (_dependencies != null || writer.isSerializeNulls()) {
                writer.name("dependencies");
                if (_dependencies == null) {
                    writer.nullValue();
                } else {
                    writer.beginArray();
                    // When isSerializeNulls is false, null elements are skipped rather than
                    // written, so the array can be shorter than the list. A list of three
                    // dependencies whose middle entry is null is written as a two-element array,
                    // and readDependencies then returns two entries, with the last one moved to
                    // index 1.
                    for (var dependency : _dependencies) {
                        if (dependency == null) {
                            if (writer.isSerializeNulls()) {
                                writer.nullValue();
                            }
                        } else {
                            // Each dependency is written as a nested object into this same writer,
                            // so it appears inline inside this array.
                            Dependency.serialize(dependency, writer);
                        }
                    }
                    writer.endArray();
                }
            }
            var _game_versions = value.game_versions();
            if (_game_versions != null || writer.isSerializeNulls()) {
                writer.name("game_versions");
                if (_game_versions == null) {
                    writer.nullValue();
                } else {
                    writer.beginArray();
                    for (var gameVersion : _game_versions) {
                        if (gameVersion == null) {
                            if (writer.isSerializeNulls()) {
                                writer.nullValue();
                            }
                        } else {
                            // Game versions are plain strings written unchanged; readGameVersions
                            // reads them back with nextString and follows the same rules for null
                            // elements.
                            writer.value(gameVersion);
                        }
                    }
                    writer.endArray();
                }
            }
            var _version_type = value.version_type();
            if (_version_type != null || writer.isSerializeNulls()) {
                writer.name("version_type");
                if (_version_type == null) {
                    writer.nullValue();
                } else {
                    // Enums are written by constant name, which readVersionType matches exactly.
                    // Renaming a constant therefore changes the data format.
                    writer.value(_version_type.name());
                }
            }
            var _loaders = value.loaders();
            if (_loaders != null || writer.isSerializeNulls()) {
                writer.name("loaders");
                if (_loaders == null) {
                    writer.nullValue();
                } else {
                    writer.beginArray();
                    for (var loader : _loaders) {
                        if (loader == null) {
                            if (writer.isSerializeNulls()) {
                                writer.nullValue();
                            }
                        } else {
                            // Loader names follow the same null-skipping rule as game_versions and
                            // are read back by readLoaders.
                            writer.value(loader);
                        }
                    }
                    writer.endArray();
                }
            }
            var _featured = value.featured();
            if (_featured != null || writer.isSerializeNulls()) {
                writer.name("featured");
                if (_featured == null) {
                    writer.nullValue();
                } else {
                    writer.value(_featured);
                }
            }
            var _status = value.status();
            if (_status != null || writer.isSerializeNulls()) {
                writer.name("status");
                if (_status == null) {
                    writer.nullValue();
                } else {
                    // Status is written by constant name, like version_type, so readStatus can
                    // only restore it if the enum still has a constant with exactly that name.
                    writer.value(_status.name());
                }
            }
            var _requested_status = value.requested_status();
            if (_requested_status != null || writer.isSerializeNulls()) {
                writer.name("requested_status");
                if (_requested_status == null) {
                    writer.nullValue();
                } else {
                    // requested_status uses the same Version.Status enum as status, so both keys
                    // share one set of constant names.
                    writer.value(_requested_status.name());
                }
            }
            var _id = value.id();
            if (_id != null || writer.isSerializeNulls()) {
                writer.name("id");
                if (_id == null) {
                    writer.nullValue();
                } else {
                    writer.value(_id);
                }
            }
            var _project_id = value.project_id();
            if (_project_id != null || writer.isSerializeNulls()) {
                writer.name("project_id");
                if (_project_id == null) {
                    writer.nullValue();
                } else {
                    writer.value(_project_id);
                }
            }
            var _author_id = value.author_id();
            if (_author_id != null || writer.isSerializeNulls()) {
                writer.name("author_id");
                if (_author_id == null) {
                    writer.nullValue();
                } else {
                    writer.value(_author_id);
                }
            }
            var _date_published = value.date_published();
            if (_date_published != null || writer.isSerializeNulls()) {
                writer.name("date_published");
                if (_date_published == null) {
                    writer.nullValue();
                } else {
                    // Dates are stored as ISO 8601 text. deserializeDate turns this string back
                    // into a Date with ISO8601Utils.parse, so a round trip depends on parse
                    // accepting what format produces.
                    writer.value(ISO8601Utils.format(_date_published));
                }
            }
            var _downloads = value.downloads();
            if (_downloads != null || writer.isSerializeNulls()) {
                writer.name("downloads");
                if (_downloads == null) {
                    writer.nullValue();
                } else {
                    // downloads is an Integer and is read back with nextInt, so the field only
                    // holds values in int range.
                    writer.value(_downloads);
                }
            }
            var _files = value.files();
            if (_files != null || writer.isSerializeNulls()) {
                writer.name("files");
                if (_files == null) {
                    writer.nullValue();
                } else {
                    writer.beginArray();
                    for (var file : _files) {
                        if (file == null) {
                            if (writer.isSerializeNulls()) {
                                writer.nullValue();
                            }
                        } else {
                            // Each file is a nested object written by File.serialize, which in
                            // turn writes that file's hashes as another nested object.
                            File.serialize(file, writer);
                        }
                    }
                    writer.endArray();
                }
            }
            // Closes the object opened above. Every field branch writes either nothing or a name
            // plus one value, so the begin and end calls always pair.
            writer.endObject();
        }
    }

    /**
     * Reads the value of the dependencies key into a new ArrayList. In strict mode the value
     * always goes through beginArray, so a non-array value is left to the reader to reject. In
     * lenient mode a lone value stands for a one-element list.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<Version.Dependency> readDependencies(Reader reader) throws TEx, MalformedDataException {
        var list = new ArrayList<Version.Dependency>();
        // Lenient single-value case: a single dependency object where an array is expected gives a
        // list holding that one dependency, and a bare null gives a list holding one null entry.
        if (reader.isLenient() && reader.peek() != Token.BEGIN_ARRAY) {
            if (reader.peek() == Token.NULL) {
                reader.nextNull();
                list.add(null);
            } else {
                list.add(Dependency.deserialize(reader));
            }
            return list;
        }
        reader.beginArray();
        // Null elements are kept as null entries, so an array of an object followed by null gives
        // a two-element list whose second entry is null. Each object element is parsed by
        // Dependency.deserialize.
        while (reader.hasNext()) {
            if (reader.peek() == Token.NULL) {
                reader.nextNull();
                list.add(null);
            } else {
                list.add(Dependency.deserialize(reader));
            }
        }
        // endArray consumes the end of the array, so the caller's object loop resumes at the next
        // key.
        reader.endArray();
        return list;
    }

    /**
     * Same shape as readDependencies, but the elements are strings. In lenient mode
     * "game_versions": "x" becomes the list ["x"], and inside an array every non-null element must
     * be readable by nextString.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<String> readGameVersions(Reader reader) throws TEx, MalformedDataException {
        var list = new ArrayList<String>();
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
     * Maps a string back to a VersionType by comparing it with each constant's name using equals,
     * so matching is exact and case-sensitive. When no constant matches, null is returned instead
     * of an exception, even for a strict reader, and the caller still records the key as seen.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.VersionType readVersionType(Reader reader) throws TEx, MalformedDataException {
        var enumValue = reader.nextString();
        for (var t : Version.VersionType.values()) {
            if (t.name().equals(enumValue)) return t;
        }
        return null;
    }

    /**
     * Reads loader names with the same single-value and null-element rules as readGameVersions.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<String> readLoaders(Reader reader) throws TEx, MalformedDataException {
        var list = new ArrayList<String>();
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
     * Exact-name lookup over Version.Status. An unmatched string returns null, so an unknown
     * status reads back the same as an explicit null.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.Status readStatus(Reader reader) throws TEx, MalformedDataException {
        var enumValue = reader.nextString();
        for (var t : Version.Status.values()) {
            if (t.name().equals(enumValue)) return t;
        }
        return null;
    }

    /**
     * Same lookup as readStatus over the same Version.Status enum, used for the requested_status
     * key; any change to the enum's constants affects both keys.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.Status readRequestedStatus(Reader reader) throws TEx, MalformedDataException {
        var enumValue = reader.nextString();
        for (var t : Version.Status.values()) {
            if (t.name().equals(enumValue)) return t;
        }
        return null;
    }

    /**
     * Reads the date as a string and parses it from position 0. A ParseException is rethrown as
     * MalformedDataException with the raw text and the original cause, so callers deal with only
     * one data error type. The lenient flag is not consulted, so a date that cannot be parsed
     * fails in lenient mode as well.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Date deserializeDate(Reader reader) throws TEx, MalformedDataException {
        var date = reader.nextString();
        try {
            return ISO8601Utils.parse(date, new ParsePosition(0));
        } catch (ParseException e) {
            throw new MalformedDataException("Failed Parsing '" + date + "' as Date", e);
        }
    }

    /**
     * Reads the files array. Each non-null element is a nested object parsed by File.deserialize,
     * null elements stay as null entries, and in lenient mode a lone object becomes a one-element
     * list.
     */
    private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> List<Version.File> readFiles(Reader reader) throws TEx, MalformedDataException {
        var list = new ArrayList<Version.File>();
        if (reader.isLenient() && reader.peek() != Token.BEGIN_ARRAY) {
            if (reader.peek() == Token.NULL) {
                reader.nextNull();
                list.add(null);
            } else {
                list.add(File.deserialize(reader));
            }
            return list;
        }
        reader.beginArray();
        while (reader.hasNext()) {
            if (reader.peek() == Token.NULL) {
                reader.nextNull();
                list.add(null);
            } else {
                list.add(File.deserialize(reader));
            }
        }
        reader.endArray();
        return list;
    }

    /**
     * Reads one Version object, or returns null when the next token is null. Each field has a
     * value local and a has_ flag. The flag is used only to detect a repeated key, so a key that
     * never appears and a key given as null both end up null in the result.
     */
    public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> @Nullable Version deserialize(Reader reader) throws TEx, MalformedDataException {
        if (reader.peek() == Token.NULL) {
            reader.nextNull();
            return null;
        } else {
            String _name = null;
            boolean has_name = false;
            String _version_number = null;
            boolean has_version_number = false;
            String _changelog = null;
            boolean has_changelog = false;
            List<Version.Dependency> _dependencies = null;
            boolean has_dependencies = false;
            List<String> _game_versions = null;
            boolean has_game_versions = false;
            Version.VersionType _version_type = null;
            boolean has_version_type = false;
            List<String> _loaders = null;
            boolean has_loaders = false;
            Boolean _featured = null;
            boolean has_featured = false;
            Version.Status _status = null;
            boolean has_status = false;
            Version.Status _requested_status = null;
            boolean has_requested_status = false;
            String _id = null;
            boolean has_id = false;
            String _project_id = null;
            boolean has_project_id = false;
            String _author_id = null;
            boolean has_author_id = false;
            Date _date_published = null;
            boolean has_date_published = false;
            Integer _downloads = null;
            boolean has_downloads = false;
            List<Version.File> _files = null;
            boolean has_files = false;
            // Everything up to the matching endObject is consumed inside this loop, so when the
            // method returns the reader sits just after this object.
            reader.beginObject();
            while (reader.hasNext()) {
                // The string cases match keys exactly; the final case String s catches any other
                // name and acts as the default branch.
                switch (reader.nextName()) {
                    case "name" -> {
                        // A second "name" key throws on a strict reader. On a lenient reader the
                        // branch runs again and overwrites, so keys name "a" then name "b" give
                        // "b". The same last-wins rule holds for every key in this switch.
                        if (has_name && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: name");
                        } else {
                            // The null token is consumed with nextNull so that the typed read
                            // below is only called on a non-null value; the same guard comes
                            // before every typed read in this method.
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _name = null;
                            } else {
                                _name = reader.nextString();
                            }
                            has_name = true;
                        }
                    }
                    case "version_number" -> {
                        if (has_version_number && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: version_number");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _version_number = null;
                            } else {
                                _version_number = reader.nextString();
                            }
                            has_version_number = true;
                        }
                    }
                    case "changelog" -> {
                        if (has_changelog && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: changelog");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _changelog = null;
                            } else {
                                _changelog = reader.nextString();
                            }
                            has_changelog = true;
                        }
                    }
                    case "dependencies" -> {
                        if (has_dependencies && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: dependencies");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _dependencies = null;
                            } else {
                                // readDependencies consumes the whole array, leaving the reader at
                                // the next key of this object.
                                _dependencies = readDependencies(reader);
                            }
                            has_dependencies = true;
                        }
                    }
                    case "game_versions" -> {
                        if (has_game_versions && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: game_versions");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _game_versions = null;
                            } else {
                                _game_versions = readGameVersions(reader);
                            }
                            has_game_versions = true;
                        }
                    }
                    case "version_type" -> {
                        if (has_version_type && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: version_type");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _version_type = null;
                            } else {
                                // readVersionType can return null for an unrecognised name, and
                                // has_version_type is still set in that case.
                                _version_type = readVersionType(reader);
                            }
                            has_version_type = true;
                        }
                    }
                    case "loaders" -> {
                        if (has_loaders && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: loaders");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _loaders = null;
                            } else {
                                _loaders = readLoaders(reader);
                            }
                            has_loaders = true;
                        }
                    }
                    case "featured" -> {
                        if (has_featured && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: featured");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _featured = null;
                            } else {
                                // nextBoolean fills the Boolean; a key that is missing or null
                                // leaves featured as null, not false.
                                _featured = reader.nextBoolean();
                            }
                            has_featured = true;
                        }
                    }
                    case "status" -> {
                        if (has_status && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: status");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _status = null;
                            } else {
                                _status = readStatus(reader);
                            }
                            has_status = true;
                        }
                    }
                    case "requested_status" -> {
                        if (has_requested_status && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: requested_status");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _requested_status = null;
                            } else {
                                _requested_status = readRequestedStatus(reader);
                            }
                            has_requested_status = true;
                        }
                    }
                    case "id" -> {
                        if (has_id && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: id");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _id = null;
                            } else {
                                _id = reader.nextString();
                            }
                            has_id = true;
                        }
                    }
                    case "project_id" -> {
                        if (has_project_id && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: project_id");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _project_id = null;
                            } else {
                                _project_id = reader.nextString();
                            }
                            has_project_id = true;
                        }
                    }
                    case "author_id" -> {
                        if (has_author_id && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: author_id");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _author_id = null;
                            } else {
                                _author_id = reader.nextString();
                            }
                            has_author_id = true;
                        }
                    }
                    case "date_published" -> {
                        if (has_date_published && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: date_published");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _date_published = null;
                            } else {
                                // deserializeDate throws MalformedDataException for text it cannot
                                // parse, whatever the lenient setting.
                                _date_published = deserializeDate(reader);
                            }
                            has_date_published = true;
                        }
                    }
                    case "downloads" -> {
                        if (has_downloads && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: downloads");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _downloads = null;
                            } else {
                                // downloads is read as an int and boxed; a key that is missing or
                                // null leaves the Integer null rather than zero.
                                _downloads = reader.nextInt();
                            }
                            has_downloads = true;
                        }
                    }
                    case "files" -> {
                        if (has_files && !reader.isLenient()) {
                            throw new MalformedDataException("Duplicate entry for: files");
                        } else {
                            if (reader.peek() == Token.NULL) {
                                reader.nextNull();
                                _files = null;
                            } else {
                                _files = readFiles(reader);
                            }
                            has_files = true;
                        }
                    }
                    // For unknown keys, a lenient reader discards the value with skipValue and
                    // continues with the next key; a strict reader throws an exception that names
                    // the key.
                    case String s -> {
                        if (reader.isLenient()) {
                            reader.skipValue();
                        } else {
                            throw new MalformedDataException("Unexpected name: " + s);
                        }
                    }
                }
            }
            // Reached once hasNext reports no more keys; endObject consumes the end of the object.
            reader.endObject();
            // Arguments are passed by position, so their order must match the Version constructor.
            // Swapping two String values such as id and project_id here would still compile and
            // would silently exchange those fields.
            return new Version(_name, _version_number, _changelog, _dependencies, _game_versions, _version_type, _loaders, _featured, _status, _requested_status, _id, _project_id, _author_id, _date_published, _downloads, _files);
        }
    }

    /**
     * Passes the character stream to the transport, which supplies a format-specific reader and
     * calls the core deserialize above through the method reference.
     */
    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Version deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
        return transport.read(in, GC_Version::deserialize);
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Version deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
        // The StringReader is closed by try-with-resources whether reading finishes or throws.
        try (var reader = new StringReader(serialized)) {
            return deserialize(reader, transport);
        }
    }

    /**
     * Reads from an in-memory DataElement tree through EmulatedReader instead of a Transport, so
     * MalformedDataException is the only checked exception declared.
     */
    public static @Nullable Version deserialize(DataElement tree) throws MalformedDataException {
        try (var reader = new EmulatedReader(tree)) {
            return deserialize(reader);
        }
    }

    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> @Nullable Version deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        // Files.newBufferedReader decodes the file as UTF-8. A missing or unreadable file fails
        // with IOException before any parsing starts, and the file is closed once parsing ends.
        try (var reader = Files.newBufferedReader(path)) {
            return deserialize(reader, transport);
        }
    }

    /**
     * The transport supplies a format-specific writer over out, and the lambda runs the core
     * serialize on it.
     */
    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable Version value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
        transport.write(out, writer -> serialize(value, writer));
    }

    /**
     * Writes to a temporary file first and only then moves it onto path. If serialize throws, an
     * existing file at path is left unchanged.
     */
    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(@Nullable Version value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        // The temporary file is created in the platform's default temporary directory. The .json
        // suffix is fixed and does not depend on the transport.
        var temp = Files.createTempFile("serializegenerator-", ".json");
        try (var writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
            serialize(value, writer, transport);
            // Closing before the move flushes buffered output, so the moved file holds the whole
            // value. The later close from try-with-resources has no further effect on a
            // BufferedWriter that is already closed.
            writer.close();
            // REPLACE_EXISTING allows an existing file at path to be overwritten; without it the
            // move would fail with FileAlreadyExistsException.
            Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temporary path no longer exists and this call does
            // nothing; after a failure it removes the partly written temporary file.
            Files.deleteIfExists(temp);
        }
    }

    /**
     * Returns the transport's text for the value. A null value gives the text for a single null
     * value.
     */
    public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(@Nullable Version value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
        return transport.write(writer -> serialize(value, writer));
    }

    /**
     * Builds a DataElement tree instead of text. EmulatedWriter records the calls that serialize
     * makes, and get is called only after serialize has finished the whole value.
     */
    public static DataElement toDataTree(@Nullable Version value) throws MalformedDataException {
        try (var writer = new EmulatedWriter()) {
            serialize(value, writer);
            return writer.get();
        }
    }

    /**
     * Converts Version.File values. Version's serialize and deserialize call it for each element
     * of files, and it calls Hashes for the hashes field.
     */
    public static class File {
        /**
         * Writes one file object using the same skip-or-write rule per field as Version.serialize,
         * in the order the File constructor takes its arguments.
         */
        public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(Version.@Nullable File value, Writer writer) throws TEx, MalformedDataException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.beginObject();
                var _hashes = value.hashes();
                if (_hashes != null || writer.isSerializeNulls()) {
                    writer.name("hashes");
                    if (_hashes == null) {
                        writer.nullValue();
                    } else {
                        // The hashes become a nested object written by Hashes.serialize into this
                        // same writer.
                        Hashes.serialize(_hashes, writer);
                    }
                }
                var _url = value.url();
                if (_url != null || writer.isSerializeNulls()) {
                    writer.name("url");
                    if (_url == null) {
                        writer.nullValue();
                    } else {
                        writer.value(_url);
                    }
                }
                var _filename = value.filename();
                if (_filename != null || writer.isSerializeNulls()) {
                    writer.name("filename");
                    if (_filename == null) {
                        writer.nullValue();
                    } else {
                        writer.value(_filename);
                    }
                }
                var _primary = value.primary();
                if (_primary != null || writer.isSerializeNulls()) {
                    writer.name("primary");
                    if (_primary == null) {
                        writer.nullValue();
                    } else {
                        writer.value(_primary);
                    }
                }
                var _size = value.size();
                if (_size != null || writer.isSerializeNulls()) {
                    writer.name("size");
                    if (_size == null) {
                        writer.nullValue();
                    } else {
                        // size is an Integer and is read back with nextInt, so the field only
                        // holds values in int range.
                        writer.value(_size);
                    }
                }
                var _file_type = value.file_type();
                if (_file_type != null || writer.isSerializeNulls()) {
                    writer.name("file_type");
                    if (_file_type == null) {
                        writer.nullValue();
                    } else {
                        // file_type is written by constant name and matched back exactly by
                        // readFileType.
                        writer.value(_file_type.name());
                    }
                }
                writer.endObject();
            }
        }

        /**
         * Exact, case-sensitive lookup over Version.File.Type constants. An unmatched string
         * returns null instead of failing, so the file's type reads back as if it were null.
         */
        private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.File.Type readFileType(Reader reader) throws TEx, MalformedDataException {
            var enumValue = reader.nextString();
            for (var t : Version.File.Type.values()) {
                if (t.name().equals(enumValue)) return t;
            }
            return null;
        }

        /**
         * Reads one file object with the same rules as Version.deserialize for repeated keys,
         * nulls and unknown keys. A null token gives a null File, which readFiles keeps as a null
         * list entry.
         */
        public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.@Nullable File deserialize(Reader reader) throws TEx, MalformedDataException {
            if (reader.peek() == Token.NULL) {
                reader.nextNull();
                return null;
            } else {
                Version.File.Hashes _hashes = null;
                boolean has_hashes = false;
                String _url = null;
                boolean has_url = false;
                String _filename = null;
                boolean has_filename = false;
                Boolean _primary = null;
                boolean has_primary = false;
                Integer _size = null;
                boolean has_size = false;
                Version.File.Type _file_type = null;
                boolean has_file_type = false;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "hashes" -> {
                            if (has_hashes && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: hashes");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _hashes = null;
                                } else {
                                    // Hashes.deserialize reads the nested object and leaves the
                                    // reader at the next key of this file object.
                                    _hashes = Hashes.deserialize(reader);
                                }
                                has_hashes = true;
                            }
                        }
                        case "url" -> {
                            if (has_url && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: url");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _url = null;
                                } else {
                                    _url = reader.nextString();
                                }
                                has_url = true;
                            }
                        }
                        case "filename" -> {
                            if (has_filename && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: filename");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _filename = null;
                                } else {
                                    _filename = reader.nextString();
                                }
                                has_filename = true;
                            }
                        }
                        case "primary" -> {
                            if (has_primary && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: primary");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _primary = null;
                                } else {
                                    // primary stays null, not false, when the key is missing or
                                    // given as null.
                                    _primary = reader.nextBoolean();
                                }
                                has_primary = true;
                            }
                        }
                        case "size" -> {
                            if (has_size && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: size");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _size = null;
                                } else {
                                    _size = reader.nextInt();
                                }
                                has_size = true;
                            }
                        }
                        case "file_type" -> {
                            if (has_file_type && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: file_type");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _file_type = null;
                                } else {
                                    _file_type = readFileType(reader);
                                }
                                has_file_type = true;
                            }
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
                // Arguments are positional, in File constructor order. url and filename are both
                // Strings, so swapping them here would compile and silently exchange the values.
                return new Version.File(_hashes, _url, _filename, _primary, _size, _file_type);
            }
        }

        /**
         * Same entry point as for Version, applied to a single File: the transport builds the
         * reader and calls File's core deserialize.
         */
        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.@Nullable File deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
            return transport.read(in, File::deserialize);
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.@Nullable File deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
            // The StringReader is closed by try-with-resources once reading ends.
            try (var reader = new StringReader(serialized)) {
                return deserialize(reader, transport);
            }
        }

        /**
         * Reads a File from an in-memory tree through EmulatedReader; no Transport is involved.
         */
        public static Version.@Nullable File deserialize(DataElement tree) throws MalformedDataException {
            try (var reader = new EmulatedReader(tree)) {
                return deserialize(reader);
            }
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.@Nullable File deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
            // Reads the file as UTF-8 and closes it when parsing ends; problems opening the file
            // surface as IOException.
            try (var reader = Files.newBufferedReader(path)) {
                return deserialize(reader, transport);
            }
        }

        /**
         * Writes one File through the writer the transport supplies over out.
         */
        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Version.@Nullable File value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
            transport.write(out, writer -> serialize(value, writer));
        }

        /**
         * Writes to a temporary file and then moves it, as for Version, so the file at path
         * changes only after the value has been fully written and closed.
         */
        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Version.@Nullable File value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
            var temp = Files.createTempFile("serializegenerator-", ".json");
            try (var writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                serialize(value, writer, transport);
                // The explicit close flushes the buffer before the move.
                writer.close();
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                // Removes the temporary file if the write or the move failed; after a successful
                // move this does nothing.
                Files.deleteIfExists(temp);
            }
        }

        /**
         * Returns the transport's text for a single File.
         */
        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(Version.@Nullable File value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
            return transport.write(writer -> serialize(value, writer));
        }

        /**
         * Records the File as a DataElement tree; get is called only after serialize has
         * completed.
         */
        public static DataElement toDataTree(Version.@Nullable File value) throws MalformedDataException {
            try (var writer = new EmulatedWriter()) {
                serialize(value, writer);
                return writer.get();
            }
        }

        /**
         * Converts a file's two hash strings. The values are written and read as plain strings,
         * and nothing here checks their length or characters.
         */
        public static class Hashes {
            /**
             * Writes sha512 then sha1, each skipped when null unless nulls are requested. With
             * both hashes null and isSerializeNulls false, the result is an empty object.
             */
            public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(Version.File.@Nullable Hashes value, Writer writer) throws TEx, MalformedDataException {
                if (value == null) {
                    writer.nullValue();
                } else {
                    writer.beginObject();
                    var _sha512 = value.sha512();
                    if (_sha512 != null || writer.isSerializeNulls()) {
                        writer.name("sha512");
                        if (_sha512 == null) {
                            writer.nullValue();
                        } else {
                            writer.value(_sha512);
                        }
                    }
                    var _sha1 = value.sha1();
                    if (_sha1 != null || writer.isSerializeNulls()) {
                        writer.name("sha1");
                        if (_sha1 == null) {
                            writer.nullValue();
                        } else {
                            writer.value(_sha1);
                        }
                    }
                    writer.endObject();
                }
            }

            /**
             * Reads the hashes object. Both keys are optional, a repeated key throws only on a
             * strict reader, and any other key is skipped when lenient or rejected when strict.
             */
            public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.File.@Nullable Hashes deserialize(Reader reader) throws TEx, MalformedDataException {
                if (reader.peek() == Token.NULL) {
                    reader.nextNull();
                    return null;
                } else {
                    String _sha512 = null;
                    boolean has_sha512 = false;
                    String _sha1 = null;
                    boolean has_sha1 = false;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "sha512" -> {
                                if (has_sha512 && !reader.isLenient()) {
                                    throw new MalformedDataException("Duplicate entry for: sha512");
                                } else {
                                    if (reader.peek() == Token.NULL) {
                                        reader.nextNull();
                                        _sha512 = null;
                                    } else {
                                        // nextString is reached only after the null check above,
                                        // so an explicit null leaves sha512 null.
                                        _sha512 = reader.nextString();
                                    }
                                    has_sha512 = true;
                                }
                            }
                            case "sha1" -> {
                                if (has_sha1 && !reader.isLenient()) {
                                    throw new MalformedDataException("Duplicate entry for: sha1");
                                } else {
                                    if (reader.peek() == Token.NULL) {
                                        reader.nextNull();
                                        _sha1 = null;
                                    } else {
                                        _sha1 = reader.nextString();
                                    }
                                    has_sha1 = true;
                                }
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
                    // Both arguments are Strings, so the order sha512 then sha1 must match the
                    // constructor, or the two hashes would swap without any compile error.
                    return new Version.File.Hashes(_sha512, _sha1);
                }
            }

            public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.File.@Nullable Hashes deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
                // The transport supplies the reader and calls the core Hashes deserialize through
                // the method reference.
                return transport.read(in, Hashes::deserialize);
            }

            public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.File.@Nullable Hashes deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
                // The StringReader is closed by try-with-resources once reading ends.
                try (var reader = new StringReader(serialized)) {
                    return deserialize(reader, transport);
                }
            }

            public static Version.File.@Nullable Hashes deserialize(DataElement tree) throws MalformedDataException {
                // Reads Hashes from an in-memory tree through EmulatedReader instead of a
                // Transport.
                try (var reader = new EmulatedReader(tree)) {
                    return deserialize(reader);
                }
            }

            public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.File.@Nullable Hashes deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
                // Reads the file as UTF-8 and closes it after parsing.
                try (var reader = Files.newBufferedReader(path)) {
                    return deserialize(reader, transport);
                }
            }

            public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Version.File.@Nullable Hashes value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
                // Writes one Hashes object through the writer the transport supplies over out.
                transport.write(out, writer -> serialize(value, writer));
            }

            public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Version.File.@Nullable Hashes value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
                // Temporary-file-then-move write, as for Version: the file at path is replaced
                // only after a complete write.
                var temp = Files.createTempFile("serializegenerator-", ".json");
                try (var writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                    serialize(value, writer, transport);
                    // Closing first flushes the buffer so that the move carries the whole output.
                    writer.close();
                    Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    // Cleans up the temporary file on failure and does nothing after a successful
                    // move.
                    Files.deleteIfExists(temp);
                }
            }

            public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(Version.File.@Nullable Hashes value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
                // Returns the transport's text for one Hashes value.
                return transport.write(writer -> serialize(value, writer));
            }

            public static DataElement toDataTree(Version.File.@Nullable Hashes value) throws MalformedDataException {
                // Records the Hashes value as a DataElement tree, retrieved with get once
                // serialize has finished.
                try (var writer = new EmulatedWriter()) {
                    serialize(value, writer);
                    return writer.get();
                }
            }
        }
    }

    /**
     * Converts Version.Dependency values, the elements of a version's dependencies list.
     */
    public static class Dependency {
        /**
         * Writes version_id, project_id, file_name and dependency_type, each by the same
         * skip-or-write rule; dependency_type is written by its constant name.
         */
        public static <TEx extends Exception, Writer extends SerializeWriter<TEx, ?>> void serialize(Version.@Nullable Dependency value, Writer writer) throws TEx, MalformedDataException {
            if (value == null) {
                writer.nullValue();
            } else {
                writer.beginObject();
                var _version_id = value.version_id();
                if (_version_id != null || writer.isSerializeNulls()) {
                    writer.name("version_id");
                    if (_version_id == null) {
                        writer.nullValue();
                    } else {
                        writer.value(_version_id);
                    }
                }
                var _project_id = value.project_id();
                if (_project_id != null || writer.isSerializeNulls()) {
                    writer.name("project_id");
                    if (_project_id == null) {
                        writer.nullValue();
                    } else {
                        writer.value(_project_id);
                    }
                }
                var _file_name = value.file_name();
                if (_file_name != null || writer.isSerializeNulls()) {
                    writer.name("file_name");
                    if (_file_name == null) {
                        writer.nullValue();
                    } else {
                        writer.value(_file_name);
                    }
                }
                var _dependency_type = value.dependency_type();
                if (_dependency_type != null || writer.isSerializeNulls()) {
                    writer.name("dependency_type");
                    if (_dependency_type == null) {
                        writer.nullValue();
                    } else {
                        // Written by constant name, so readDependencyType can only restore it
                        // while a constant with exactly that name exists.
                        writer.value(_dependency_type.name());
                    }
                }
                writer.endObject();
            }
        }

        /**
         * Exact-name lookup over Version.Dependency.Type. An unknown name returns null, which
         * deserialize stores the same way as a missing type.
         */
        private static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.Dependency.Type readDependencyType(Reader reader) throws TEx, MalformedDataException {
            var enumValue = reader.nextString();
            for (var t : Version.Dependency.Type.values()) {
                if (t.name().equals(enumValue)) return t;
            }
            return null;
        }

        /**
         * Reads one dependency object; a null token gives null, which readDependencies keeps as a
         * null list entry.
         */
        public static <TEx extends Exception, Reader extends SerializeReader<TEx, ?>> Version.@Nullable Dependency deserialize(Reader reader) throws TEx, MalformedDataException {
            if (reader.peek() == Token.NULL) {
                reader.nextNull();
                return null;
            } else {
                String _version_id = null;
                boolean has_version_id = false;
                String _project_id = null;
                boolean has_project_id = false;
                String _file_name = null;
                boolean has_file_name = false;
                Version.Dependency.Type _dependency_type = null;
                boolean has_dependency_type = false;
                reader.beginObject();
                while (reader.hasNext()) {
                    switch (reader.nextName()) {
                        case "version_id" -> {
                            // A repeated version_id throws on a strict reader; on a lenient reader
                            // the later value overwrites the earlier one.
                            if (has_version_id && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: version_id");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _version_id = null;
                                } else {
                                    _version_id = reader.nextString();
                                }
                                has_version_id = true;
                            }
                        }
                        case "project_id" -> {
                            if (has_project_id && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: project_id");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _project_id = null;
                                } else {
                                    _project_id = reader.nextString();
                                }
                                has_project_id = true;
                            }
                        }
                        case "file_name" -> {
                            if (has_file_name && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: file_name");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _file_name = null;
                                } else {
                                    _file_name = reader.nextString();
                                }
                                has_file_name = true;
                            }
                        }
                        case "dependency_type" -> {
                            if (has_dependency_type && !reader.isLenient()) {
                                throw new MalformedDataException("Duplicate entry for: dependency_type");
                            } else {
                                if (reader.peek() == Token.NULL) {
                                    reader.nextNull();
                                    _dependency_type = null;
                                } else {
                                    // readDependencyType can return null for an unrecognised name,
                                    // and has_dependency_type is still set.
                                    _dependency_type = readDependencyType(reader);
                                }
                                has_dependency_type = true;
                            }
                        }
                        // Unknown keys in a dependency are skipped when lenient and rejected by
                        // name when strict.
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
                // Three String arguments come before the type, so their order must match the
                // Dependency constructor exactly; putting them in the wrong order would still
                // compile.
                return new Version.Dependency(_version_id, _project_id, _file_name, _dependency_type);
            }
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.@Nullable Dependency deserialize(java.io.Reader in, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
            // The transport supplies the reader and calls the core Dependency deserialize through
            // the method reference.
            return transport.read(in, Dependency::deserialize);
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.@Nullable Dependency deserialize(String serialized, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
            // The StringReader is closed by try-with-resources once reading ends.
            try (var reader = new StringReader(serialized)) {
                return deserialize(reader, transport);
            }
        }

        public static Version.@Nullable Dependency deserialize(DataElement tree) throws MalformedDataException {
            // Reads a Dependency from an in-memory tree through EmulatedReader;
            // MalformedDataException is the only checked exception declared.
            try (var reader = new EmulatedReader(tree)) {
                return deserialize(reader);
            }
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> Version.@Nullable Dependency deserialize(Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
            // Reads the file as UTF-8 and closes it after parsing; problems opening it surface as
            // IOException.
            try (var reader = Files.newBufferedReader(path)) {
                return deserialize(reader, transport);
            }
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Version.@Nullable Dependency value, java.io.Writer out, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException {
            // Writes one Dependency through the writer the transport supplies over out.
            transport.write(out, writer -> serialize(value, writer));
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> void serialize(Version.@Nullable Dependency value, Path path, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
            // Temporary-file-then-move write, as for Version, so a failed serialize leaves any
            // existing file at path unchanged.
            var temp = Files.createTempFile("serializegenerator-", ".json");
            try (var writer = Files.newBufferedWriter(temp, StandardOpenOption.CREATE, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING)) {
                serialize(value, writer, transport);
                // Closing before the move flushes buffered output to the temporary file.
                writer.close();
                Files.move(temp, path, StandardCopyOption.REPLACE_EXISTING);
            } finally {
                // Removes the temporary file if anything failed; after a successful move the path
                // is gone and this does nothing.
                Files.deleteIfExists(temp);
            }
        }

        public static <TEx extends Exception, Reader extends SerializeReader<TEx, Reader>, Writer extends SerializeWriter<TEx, Writer>> String serializeToString(Version.@Nullable Dependency value, Transport<TEx, Reader, Writer> transport) throws TEx, MalformedDataException, IOException {
            // Returns the transport's text for one Dependency, or for a single null value when
            // value is null.
            return transport.write(writer -> serialize(value, writer));
        }

        public static DataElement toDataTree(Version.@Nullable Dependency value) throws MalformedDataException {
            // Records the Dependency as a DataElement tree, taken with get only after serialize
            // has finished.
            try (var writer = new EmulatedWriter()) {
                serialize(value, writer);
                return writer.get();
            }
        }
    }
}
