/*
 * Matches a sort whose id equals the given value, as used by resolveSort for the sort id argument.
 */
package com.alsadex.modules.lns.list;

import com.alsadex.models.LnsSort;
import com.alsadex.utils.Predicate;

class SortIdPredicate implements Predicate<LnsSort, String> {

    final LnsListFragment owner;

    SortIdPredicate(LnsListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean matches(LnsSort item, String value) {
        return item.getId().equals(value);
    }
}
