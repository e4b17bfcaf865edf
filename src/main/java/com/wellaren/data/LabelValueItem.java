/*
 * ForumCache.rows fills these fields with optString, so a key missing from a JSON item gives an
 * empty string, not null.
 */
package com.wellaren.data;

/**
 * One row of a list: a label and its value.
 */
public final class LabelValueItem {
    public String label;
    public String value;

    /** The row's two lines, as a plain list shows it. */
    @Override
    public final String toString() {
        return label + "\n" + value;
    }
}
