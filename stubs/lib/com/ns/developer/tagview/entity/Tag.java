/* Stand-in for the tag-cloud library's Tag (not served): an id and the text shown. */
package com.ns.developer.tagview.entity;

public class Tag {
    private final long id;
    private final String text;

    public Tag(long id, String text) {
        this.id = id;
        this.text = text;
    }

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
