/*
 * Immutable record that holds only a repository's default branch name.
 */
package dev.dorvario.resclone.data.github;

public record Repository(String default_branch) {
}
