/*
 * Orders LnsModule objects by name with String.compareTo, so ordering is case-sensitive; the
 * stored repository plays no part in any comparison.
 */
package com.alsadex.lns;

import com.alsadex.models.LnsModule;

import java.util.Comparator;

class LnsModuleNameComparator implements Comparator<LnsModule> {

    final LnsRepository repository;

    LnsModuleNameComparator(LnsRepository lnsRepository) {
        this.repository = lnsRepository;
    }

    @Override
    public int compare(LnsModule a, LnsModule b) {
        return compareByName(a, b);
    }

    public int compareByName(LnsModule a, LnsModule b) {
        return a.getName().compareTo(b.getName());
    }
}
