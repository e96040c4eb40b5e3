/*
 * A visit row for one module that shows the module's favourite count and header image, and opens
 * the module's list when tapped.
 */
package com.alsadex.modules.myvisit.items;

import com.alsadex.Application;
import com.alsadex.common.events.fragments.PushFragmentEvent;
import com.alsadex.lns.LnsRepository;
import com.alsadex.theme.style.LnsHeaderTheme;
import de.greenrobot.event.EventBus;
import com.alsadex.models.LnsModule;
import com.alsadex.modules.analytics.Analytics;
import com.alsadex.modules.lns.list.LnsListFragment;
import com.heidelberg.diabeteskongress.R;

public class LnsModuleItem extends VisitItem {
    private LnsModule module;

    public LnsModuleItem(long eventId, LnsModule module) {
        // The count comes from the repository's favourites in this module for the event, so
        // SectionAdapter shows it whenever it is zero or more. The image is the module's header
        // image URL.
        super(module.getName(),
                Application.getInstance().getString(R.string.visit_desc_modules),
                new LnsRepository(eventId, module.getId()).countFavorites(),
                new LnsHeaderTheme(module.getId()).getHeaderImageUrl());
        this.module = module;
    }

    @Override
    public void execute() {
        Analytics.getInstance().trackModule(Application.getInstance().getCurrentEventId(), module.getId());

        LnsListFragment fragment = LnsListFragment.newInstance(module.getId(), null, false, true);
        EventBus bus = EventBus.getDefault();
        // Navigation goes through a PushFragmentEvent on the default EventBus, so the item keeps
        // no activity reference.
        bus.post(new PushFragmentEvent(fragment, "lns_visit"));
    }
}
