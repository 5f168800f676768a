/*
 * Immutable value for one Modrinth version, with nested records for its dependencies, files and
 * hashes, which GC_Version reads and writes, as the tests use it. date_published is a
 * java.util.Date, so it keeps milliseconds only: '...35.123456Z' reads equal to '...35.123Z'.
 */
package dev.dorvario.resclone.data.modrinth;

import java.util.Date;
import java.util.List;

/**
 * Component names match the serialized keys; all components may be null.
 */
public record Version(String name, String version_number, String changelog, List<Dependency> dependencies,
                      List<String> game_versions, VersionType version_type, List<String> loaders, Boolean featured,
                      Status status, Status requested_status, String id, String project_id, String author_id,
                      Date date_published, Integer downloads, List<File> files) {
    /**
     * Text that matches no constant, such as 'snapshot', reads as null rather than failing, even
     * with a strict transport.
     */
    public enum VersionType { release, beta, alpha }

    public enum Status { listed, archived, draft, unlisted, scheduled, unknown }

    public record Dependency(String version_id, String project_id, String file_name, Type dependency_type) {
        public enum Type { required, optional, incompatible, embedded }
    }

    public record File(Hashes hashes, String url, String filename, Boolean primary, Integer size, Type file_type) {
        /**
         * Modrinth spells these with hyphens, which no Java name can hold, so its text reads as null.
         */
        public enum Type { required_resource_pack, optional_resource_pack }

        public record Hashes(String sha512, String sha1) {
        }
    }
}
