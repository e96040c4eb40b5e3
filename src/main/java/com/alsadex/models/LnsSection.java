package com.alsadex.models;

/**
 * A section of an LNS structure, grouping field descriptions.
 */
public class LnsSection extends LnsSectionBase {

    public LnsSection() {
        super();
    }

    public LnsSection(Long id) {
        super(id);
    }

    public LnsSection(Long id, String idStructure, Integer prio, Integer columns, String name) {
        super(id, idStructure, prio, columns, name);
    }

    /** The initials of the section's name, for the places too small for the name. */
    public String getAbbreviationName() {
        if (name == null) {
            return null;
        }
        final StringBuilder initials = new StringBuilder();
        for (String word : name.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                initials.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return initials.toString();
    }
}
