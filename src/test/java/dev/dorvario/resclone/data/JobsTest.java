/*
 * Checks each GC_* reader-writer on the JSON transport as a caller would use it. Each test reads
 * fixed text into a record or class, compares it with a built value, then writes it back and
 * compares either the text or a second read. LENIENT and STRICT are shared with RulesTest, and
 * lenient reading is used only where the text carries keys the types lack. The path-based tests
 * check that a write replaces the whole file and leaves nothing beside it. The data-tree test
 * checks that the in-memory route gives back an equal value.
 */
package dev.dorvario.resclone.data;

import dev.dorvario.resclone.data.curseforge.GC_GetModFilesResponse;
import dev.dorvario.resclone.data.curseforge.GC_GetModResponse;
import dev.dorvario.resclone.data.curseforge.GetModFilesResponse;
import dev.dorvario.resclone.data.curseforge.GetModResponse;
import dev.dorvario.resclone.data.github.GC_Release;
import dev.dorvario.resclone.data.github.GC_Repository;
import dev.dorvario.resclone.data.github.Release;
import dev.dorvario.resclone.data.github.Repository;
import dev.dorvario.resclone.data.modrinth.GC_Version;
import dev.dorvario.resclone.data.modrinth.Version;
import dev.dorvario.serialize.MalformedDataException;
import dev.dorvario.serialize.Transport;
import dev.dorvario.serialize.json.JsonSerializeReader;
import dev.dorvario.serialize.json.JsonSerializeWriter;
import dev.dorvario.serialize.json.JsonTransport;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Date;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * One test a job: each GC_* class on JSON as a caller hands it the JSON transport.
 */
class JobsTest {
    /**
     * Going by the tests, the first argument lets reading skip unknown keys and keep the last of
     * repeated ones, and the second makes writing emit null members; neither of these two writes
     * nulls.
     */
    static final JsonTransport LENIENT = new JsonTransport(true, false);
    static final JsonTransport STRICT = new JsonTransport(false, false);

    /** JSON written with single quotes, for readability. */
    static String json(String text) {
        // Every single quote becomes a double quote, so no JSON built here can hold an apostrophe
        // inside a string.
        return text.replace('\'', '"');
    }

    /**
     * Written-back text is compared with this exactly, so the keys stand in the order the writer
     * emits them and there is no whitespace; changing either breaks the write-back assertion.
     */
    static final String RELEASE = json("{'assets':[{'name':'a.jar','content_type':'application/java-archive',"
            + "'browser_download_url':'https://example.com/a.jar'},{'name':'b.zip','content_type':'application/zip',"
            + "'browser_download_url':'https://example.com/b.zip'}],'zipball_url':'https://example.com/zip'}");

    /**
     * Carries changelog_url, which Version has no component for, so it reads only with LENIENT.
     * The first file's file_type is null and the second's is missing, and both read as null. Its
     * line breaks mean it is only ever compared by value, never as text.
     */
    static final String VERSION = json("""
            {'game_versions':['1.20.1','1.20.2'],'loaders':['fabric','quilt'],'id':'VID','project_id':'PID',
             'author_id':'AID','featured':true,'name':'Version 1.0','version_number':'1.0.0','changelog':'Fixes',
             'changelog_url':null,'date_published':'2023-08-11T14:21:35.123456Z','downloads':42,
             'version_type':'beta','status':'listed','requested_status':'unlisted',
             'files':[{'hashes':{'sha512':'s512a','sha1':'s1a'},'url':'https://cdn.example.com/a.jar',
                       'filename':'a.jar','primary':true,'size':1024,'file_type':null},
                      {'hashes':{'sha512':'s512b','sha1':'s1b'},'url':'https://cdn.example.com/b.zip',
                       'filename':'b.zip','primary':false,'size':2048}],
             'dependencies':[{'version_id':'DV1','project_id':'DP1','file_name':null,'dependency_type':'required'},
                             {'version_id':null,'project_id':'DP2','file_name':'dep.jar','dependency_type':'incompatible'}]}
            """);

    /**
     * The value VERSION must read as: the microsecond date is cut to '.123' because Date keeps
     * milliseconds, and both files carry a null file_type.
     */
    static final Version EXPECTED_VERSION = new Version("Version 1.0", "1.0.0", "Fixes",
            List.of(new Version.Dependency("DV1", "DP1", null, Version.Dependency.Type.required),
                    new Version.Dependency(null, "DP2", "dep.jar", Version.Dependency.Type.incompatible)),
            List.of("1.20.1", "1.20.2"), Version.VersionType.beta, List.of("fabric", "quilt"), true,
            Version.Status.listed, Version.Status.unlisted, "VID", "PID", "AID",
            Date.from(Instant.parse("2023-08-11T14:21:35.123Z")), 42,
            List.of(new Version.File(new Version.File.Hashes("s512a", "s1a"), "https://cdn.example.com/a.jar", "a.jar", true, 1024, null),
                    new Version.File(new Version.File.Hashes("s512b", "s1b"), "https://cdn.example.com/b.zip", "b.zip", false, 2048, null)));

    @Test
    void repositoryReadsDefaultBranchAndWritesItBack() throws Exception {
        // Only default_branch maps to a component; id, name, owner and topics are skipped, which
        // needs LENIENT, so the write-back holds that one key alone.
        final Repository repository = GC_Repository.deserialize(
                json("{'id':1,'name':'demo','owner':{'login':'someone'},'default_branch':'main','topics':[]}"), LENIENT);
        assertEquals(new Repository("main"), repository);
        assertEquals(json("{'default_branch':'main'}"), GC_Repository.serializeToString(repository, STRICT));
    }

    @Test
    void releaseWithTwoAssetsReadsAndWritesBack() throws Exception {
        // STRICT suffices because RELEASE has only keys that Release and Asset know.
        final Release release = GC_Release.deserialize(RELEASE, STRICT);
        assertEquals(new Release(List.of(
                new Release.Asset("a.jar", "application/java-archive", "https://example.com/a.jar"),
                new Release.Asset("b.zip", "application/zip", "https://example.com/b.zip")),
                "https://example.com/zip"), release);
        assertEquals(RELEASE, GC_Release.serializeToString(release, STRICT));
    }

    @Test
    void modAllowsDistributionOrLeavesItNull() throws Exception {
        // Data is built from allowModDistribution alone, so id and name need LENIENT; the Boolean
        // is boxed, so a missing key stays null instead of false.
        assertEquals(Boolean.TRUE, GC_GetModResponse.deserialize(
                json("{'data':{'id':7,'name':'Mod','allowModDistribution':true}}"), LENIENT).data().allowModDistribution());
        assertNull(GC_GetModResponse.deserialize(json("{'data':{'id':7,'name':'Mod'}}"), LENIENT).data().allowModDistribution());
    }

    @Test
    void modFilesReadAndWriteBackWithDateAndFingerprint() throws Exception {
        // 3456789012 is above Integer.MAX_VALUE (2147483647), so this checks that fileFingerprint
        // reads as a long. The final text comparison also requires dates to be written back as ISO
        // text with milliseconds and a Z.
        final String text = json("{'data':[{'downloadUrl':'https://example.com/1.jar','fileDate':'2024-01-02T03:04:05.678Z',"
                + "'gameVersions':['1.20.1','Fabric'],'fileFingerprint':3456789012},{'downloadUrl':'https://example.com/2.jar',"
                + "'fileDate':'2023-12-31T23:59:59.001Z','gameVersions':['1.19.4'],'fileFingerprint':17}]}");
        final GetModFilesResponse response = GC_GetModFilesResponse.deserialize(text, STRICT);
        assertEquals(2, response.data.size());
        final GetModFilesResponse.Data first = response.data.get(0);
        assertEquals("https://example.com/1.jar", first.downloadUrl);
        assertEquals(Date.from(Instant.parse("2024-01-02T03:04:05.678Z")), first.fileDate);
        assertEquals(List.of("1.20.1", "Fabric"), first.gameVersions);
        assertEquals(3456789012L, first.fileFingerprint);
        assertEquals(17L, response.data.get(1).fileFingerprint);
        assertEquals(text, GC_GetModFilesResponse.serializeToString(response, STRICT));
    }

    @Test
    void versionReadsEveryComponentAndWritesBackToAnEqualRecord() throws Exception {
        // LENIENT skips changelog_url; the written text lacks it, so rereading that text with
        // STRICT must work and give an equal record.
        final Version version = GC_Version.deserialize(VERSION, LENIENT);
        assertEquals(EXPECTED_VERSION, version);
        assertEquals(version, GC_Version.deserialize(GC_Version.serializeToString(version, STRICT), STRICT));
    }

    @Test
    void fileIsReplacedByTheWholeNewValue(@TempDir Path dir) throws Exception {
        final Path path = dir.resolve("version.json");
        // The file is filled with twice the document first, so a write that overwrote only a
        // prefix would leave a tail of old text behind the new document.
        Files.writeString(path, VERSION + VERSION);
        GC_Version.serialize(EXPECTED_VERSION, path, STRICT);
        assertEquals(EXPECTED_VERSION, GC_Version.deserialize(path, STRICT));
        // Afterwards the directory must hold only the target file, so the write leaves no other
        // file behind in it.
        assertEquals(List.of(path), Files.list(dir).toList());
    }

    /** Hands the whole text to out and leaves it unflushed there. */
    static final Transport<IOException, JsonSerializeReader, JsonSerializeWriter> UNFLUSHED = new Transport<>() {
        @Override
        public <R> R read(java.io.Reader in, ReadFunction<IOException, JsonSerializeReader, R> fn) throws IOException, MalformedDataException {
            // Reading is plain STRICT; only writing differs.
            return STRICT.read(in, fn);
        }

        @Override
        public void write(java.io.Writer out, WriteFunction<IOException, JsonSerializeWriter> fn) throws IOException, MalformedDataException {
            // Puts the full text into out but never flushes it, so the text reaches the file only
            // if the path-based serialize flushes or closes the writer itself.
            out.write(STRICT.write(fn));
        }

        @Override
        public String write(WriteFunction<IOException, JsonSerializeWriter> fn) throws IOException, MalformedDataException {
            return STRICT.write(fn);
        }
    };

    @Test
    void fileOnAnotherFileSystemThanTheTempFileHoldsTheWholeText() throws Exception {
        // /dev/shm is a memory file system on most Linux systems; where it is missing or not
        // writable, assumeTrue ends the test as skipped, not failed.
        final Path dir = Path.of("/dev/shm");
        assumeTrue(Files.isWritable(dir));
        // Created empty outside JUnit's TempDir, so the finally block must delete it. Every type
        // below is written to this same path in turn, and each write replaces a different earlier
        // document.
        final Path path = Files.createTempFile(dir, "saved-", ".json");
        try {
            GC_Repository.serialize(new Repository("main"), path, UNFLUSHED);
            assertEquals(new Repository("main"), GC_Repository.deserialize(path, STRICT));
            final Release release = GC_Release.deserialize(RELEASE, STRICT);
            GC_Release.serialize(release, path, UNFLUSHED);
            assertEquals(release, GC_Release.deserialize(path, STRICT));
            GC_Release.Asset.serialize(release.assets().get(0), path, UNFLUSHED);
            assertEquals(release.assets().get(0), GC_Release.Asset.deserialize(path, STRICT));
            final GetModResponse mod = new GetModResponse(new GetModResponse.Data(true));
            GC_GetModResponse.serialize(mod, path, UNFLUSHED);
            assertEquals(mod, GC_GetModResponse.deserialize(path, STRICT));
            GC_GetModResponse.Data.serialize(mod.data(), path, UNFLUSHED);
            assertEquals(mod.data(), GC_GetModResponse.Data.deserialize(path, STRICT));
            final String files = json("{'data':[{'downloadUrl':'https://example.com/1.jar','fileFingerprint':17}]}");
            GC_GetModFilesResponse.serialize(GC_GetModFilesResponse.deserialize(files, STRICT), path, UNFLUSHED);
            // Compared as text: the file must match the input exactly, with key order kept and the
            // absent fileDate and gameVersions left out, since STRICT writes no nulls.
            assertEquals(files, Files.readString(path));
            GC_GetModFilesResponse.Data.serialize(GC_GetModFilesResponse.deserialize(files, STRICT).data.get(0), path, UNFLUSHED);
            assertEquals(json("{'downloadUrl':'https://example.com/1.jar','fileFingerprint':17}"), Files.readString(path));
            GC_Version.serialize(EXPECTED_VERSION, path, UNFLUSHED);
            assertEquals(EXPECTED_VERSION, GC_Version.deserialize(path, STRICT));
            final Version.File file = EXPECTED_VERSION.files().get(0);
            GC_Version.File.serialize(file, path, UNFLUSHED);
            assertEquals(file, GC_Version.File.deserialize(path, STRICT));
            GC_Version.File.Hashes.serialize(file.hashes(), path, UNFLUSHED);
            assertEquals(file.hashes(), GC_Version.File.Hashes.deserialize(path, STRICT));
            GC_Version.Dependency.serialize(EXPECTED_VERSION.dependencies().get(0), path, UNFLUSHED);
            assertEquals(EXPECTED_VERSION.dependencies().get(0), GC_Version.Dependency.deserialize(path, STRICT));
        } finally {
            Files.deleteIfExists(path);
        }
    }

    @Test
    void dataTreeGivesAnEqualValue() throws Exception {
        // The data-tree route skips text entirely, and each value must come back equal, Date and
        // nested lists included.
        assertEquals(EXPECTED_VERSION, GC_Version.deserialize(GC_Version.toDataTree(EXPECTED_VERSION)));
        final Release release = GC_Release.deserialize(RELEASE, STRICT);
        assertEquals(release, GC_Release.deserialize(GC_Release.toDataTree(release)));
    }

    @Test
    void releaseWithOtherFieldsReadsOnlyWhenLenient() throws Exception {
        // Unknown keys sit at the top (id, tag_name, author) and inside the asset (id, and
        // uploader, a whole nested object), so lenient reading must skip whole values. The asset's
        // missing content_type and browser_download_url read as null.
        final String text = json("{'id':9,'tag_name':'v1','assets':[{'id':3,'name':'a.jar','uploader':{'login':'x'}}],"
                + "'zipball_url':'https://example.com/zip','author':null}");
        final Release release = GC_Release.deserialize(text, LENIENT);
        assertEquals(new Release(List.of(new Release.Asset("a.jar", null, null)), "https://example.com/zip"), release);
        final MalformedDataException e = assertThrows(MalformedDataException.class, () -> GC_Release.deserialize(text, STRICT));
        // 'id' is the first unknown key met, so the strict failure has to name it.
        assertTrue(e.getMessage().contains("id"), e.getMessage());
    }
}
