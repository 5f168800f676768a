// Stand-in for the dev.dorvario.serialize library, which no registry here serves.
package dev.dorvario.serialize;

/**
 * The kind of the next item a reader holds.
 */
public enum Token {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
