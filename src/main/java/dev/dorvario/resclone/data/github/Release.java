/*
 * Immutable release record holding its assets and archive URL; each asset has a name, content type
 * and download URL.
 */
package dev.dorvario.resclone.data.github;

import java.util.List;

public record Release(List<Asset> assets, String zipball_url) {
    public record Asset(String name, String content_type, String browser_download_url) {
    }
}
