/*
 * Pins down the reading and writing rules the GC_* classes keep, each with the smallest JSON that
 * shows it. Strict reading fails on unknown or repeated keys and on bare values where lists
 * belong, while lenient reading copes with them. Nulls are kept on reading and written only by a
 * null-writing transport. Enum text that matches no constant reads as null, bad dates fail with a
 * message quoting the text, and a top-level null goes both ways.
 */
package dev.dorvario.resclone.data;

import dev.dorvario.resclone.data.curseforge.GC_GetModFilesResponse;
import dev.dorvario.resclone.data.curseforge.GetModFilesResponse;
import dev.dorvario.resclone.data.github.GC_Release;
import dev.dorvario.resclone.data.github.GC_Repository;
import dev.dorvario.resclone.data.github.Release;
import dev.dorvario.resclone.data.modrinth.GC_Version;
import dev.dorvario.resclone.data.modrinth.Version;
import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.json.JsonTransport;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static dev.dorvario.resclone.data.JobsTest.LENIENT;
import static dev.dorvario.resclone.data.JobsTest.STRICT;
import static dev.dorvario.resclone.data.JobsTest.json;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The rules that the jobs rest on: strict and lenient reading, nulls, enums, dates.
 */
class RulesTest {
    @Test
    void strictRejectsUnknownAndRepeatedKeysWhileLenientSkipsAndKeepsTheLast() throws Exception {
        final String unknown = json("{'default_branch':'main','private':false}");
        final String repeated = json("{'default_branch':'main','default_branch':'dev'}");
        // Strict messages are checked word for word, so rewording them breaks this test; lenient
        // reading keeps the later of two repeated values, 'dev'.
        assertEquals("Unexpected name: private",
                assertThrows(MalformedDataException.class, () -> GC_Repository.deserialize(unknown, STRICT)).getMessage());
        assertEquals("Duplicate entry for: default_branch",
                assertThrows(MalformedDataException.class, () -> GC_Repository.deserialize(repeated, STRICT)).getMessage());
        assertEquals("main", GC_Repository.deserialize(unknown, LENIENT).default_branch());
        assertEquals("dev", GC_Repository.deserialize(repeated, LENIENT).default_branch());
    }

    @Test
    void lenientTakesABareValueAsAOneElementListAndStrictFails() throws Exception {
        // data is an object, not an array, and gameVersions is a string, not an array: lenient
        // reading wraps each into a one-element list, and strict reading throws.
        final String bare = json("{'data':{'gameVersions':'1.20.1','fileFingerprint':5}}");
        final GetModFilesResponse response = GC_GetModFilesResponse.deserialize(bare, LENIENT);
        assertEquals(1, response.data.size());
        assertEquals(List.of("1.20.1"), response.data.get(0).gameVersions);
        assertEquals(5L, response.data.get(0).fileFingerprint);
        assertThrows(MalformedDataException.class, () -> GC_GetModFilesResponse.deserialize(bare, STRICT));
    }

    @Test
    void nullsAreKeptOnReadingAndWrittenOnlyWhenTheWriterSerializesNulls() throws Exception {
        // Arrays.asList is needed because List.of rejects null elements. The STRICT write drops
        // the null list element and every null member, leaving just the asset's name. The
        // null-writing transport writes every component, even ones absent from the input.
        final Release release = GC_Release.deserialize(json("{'assets':[null,{'name':'a.jar'}],'zipball_url':null}"), STRICT);
        assertEquals(new Release(Arrays.asList(null, new Release.Asset("a.jar", null, null)), null), release);
        assertEquals(json("{'assets':[{'name':'a.jar'}]}"), GC_Release.serializeToString(release, STRICT));
        assertEquals(json("{'assets':[null,{'name':'a.jar','content_type':null,'browser_download_url':null}],'zipball_url':null}"),
                GC_Release.serializeToString(release, new JsonTransport(false, true)));
    }

    @Test
    void enumTextThatNoConstantHasReadsAsNull() throws Exception {
        // Read with STRICT, so text that matches no constant is still not an error: 'snapshot' and
        // the hyphenated 'required-resource-pack' both give null, while 'listed' maps. Every key
        // left out reads as null too.
        final Version version = GC_Version.deserialize(json(
                "{'version_type':'snapshot','status':'listed','files':[{'file_type':'required-resource-pack'}]}"), STRICT);
        assertNull(version.version_type());
        assertEquals(Version.Status.listed, version.status());
        assertNull(version.files().get(0).file_type());
    }

    @Test
    void unparsableDateFailsQuotingTheText() {
        // The message must quote the text in single quotes. '2024-13-45' has month 13 and day 45,
        // and the fileDate of GetModFilesResponse must fail the same way.
        final MalformedDataException version = assertThrows(MalformedDataException.class,
                () -> GC_Version.deserialize(json("{'date_published':'yesterday'}"), STRICT));
        assertTrue(version.getMessage().contains("'yesterday'"), version.getMessage());
        final MalformedDataException files = assertThrows(MalformedDataException.class,
                () -> GC_GetModFilesResponse.deserialize(json("{'data':[{'fileDate':'2024-13-45'}]}"), STRICT));
        assertTrue(files.getMessage().contains("'2024-13-45'"), files.getMessage());
    }

    @Test
    void topLevelNullReadsAsNull() throws Exception {
        // The literal null reads as a null Version, and writing null gives 'null', even though
        // STRICT leaves null members out.
        assertNull(GC_Version.deserialize("null", STRICT));
        assertEquals("null", GC_Version.serializeToString(null, STRICT));
    }
}
