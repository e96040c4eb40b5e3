package com.alsadex.lns;

import com.alsadex.models.LnsModule;

import java.util.Comparator;

/**
 * Orders modules by name with String.compareTo, which is case-sensitive: "Zoo" sorts before
 * "apple". Names must be non-null.
 */
class LnsModuleNameComparator implements Comparator {

    final LnsRepository repository;

    LnsModuleNameComparator(LnsRepository lnsRepository) {
        this.repository = lnsRepository;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareByName((LnsModule) a, (LnsModule) b);
    }

    public int compareByName(LnsModule a, LnsModule b) {
        return a.getName().compareTo(b.getName());
    }
}
