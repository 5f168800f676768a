/*
 * Immutable record holding mod data, which contains one nullable distribution flag.
 */
package dev.dorvario.resclone.data.curseforge;

public record GetModResponse(GetModResponse.Data data) {
    public record Data(Boolean allowModDistribution) {}
}
