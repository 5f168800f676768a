/*
 * Mutable holder for a list of file entries, each with a download URL, date, game versions and
 * fingerprint.
 */
package dev.dorvario.resclone.data.curseforge;

import java.util.Date;
import java.util.List;

public class GetModFilesResponse {
    public static class Data {
        public String downloadUrl;
        public Date fileDate;
        public List<String> gameVersions;
        public long fileFingerprint;
    }

    public List<Data> data;
}
