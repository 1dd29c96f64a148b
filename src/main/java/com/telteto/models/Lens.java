/*
 * Generic result holder for a list of lens items, an error cause and a count, with null inputs
 * replaced by shared empty values.
 */
package com.telteto.models;

import java.util.ArrayList;
import java.util.List;

public class Lens<E> {
    static final List EMPTY_LIST = new ArrayList();
    static final String EMPTY_STRING = new String();

    public final List<E> items;

    public final String error_cause;

    public final int count;

    /**
     * count is stored exactly as passed and is not derived from items.size(). A null list becomes
     * the raw shared EMPTY_LIST, which must not be modified.
     */
    public Lens(List<E> items, String cause, int count) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = EMPTY_LIST;
        }
        this.count = count;
        if (cause != null) {
            this.error_cause = cause;
        } else {
            this.error_cause = EMPTY_STRING;
        }
    }

}
