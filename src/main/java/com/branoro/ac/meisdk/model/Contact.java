package com.branoro.ac.meisdk.model;

import java.util.List;

/**
 * A phone-book entry found for "call X" or "text X": its id, name and numbers.
 */
public class Contact {
    private String id;
    private String name;
    /**
     * This field is public and has no setter, so callers fill it directly. It is null until
     * assigned.
     */
    public List<String> phoneNumbers;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }
}
