package com.alsadex.lns;

import com.alsadex.Application;
import com.alsadex.dao.HomeButtonDao;
import com.alsadex.models.HomeButton;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * A module whose content is what its home button holds (title, subtitle, icon): the modules
 * whose content the event's payload does not carry.
 */
public class ButtonModule extends BaseModule {

    protected final long eventId;
    private final String module;
    private final String moduleId;
    private HomeButton button;

    public ButtonModule(long eventId, String module, String moduleId) {
        this.eventId = eventId;
        this.module = module;
        this.moduleId = moduleId;
    }

    /** The first home button (by prio) of the module, and of its module id when one is set. */
    @Override
    public void load() {
        QueryBuilder<HomeButton> query = Application.getInstance().getDaoSession(eventId).getHomeButtonDao()
                .queryBuilder().where(HomeButtonDao.Properties.Module.eq(module));
        if (moduleId != null) {
            query.where(HomeButtonDao.Properties.ModuleId.eq(moduleId));
        }
        List<HomeButton> buttons = query.orderAsc(HomeButtonDao.Properties.Prio).limit(1).list();
        button = buttons.isEmpty() ? null : buttons.get(0);
    }

    /** Null before load() and when the event has no button for the module. */
    public HomeButton getButton() {
        return button;
    }

    public String getTitle() {
        return button != null ? button.getTitle() : null;
    }

    @Override
    public String getSubtitle() {
        return button != null ? button.getSubtitle() : null;
    }

    public String getIcon() {
        return button != null ? button.getIcon() : null;
    }

    public long getEventId() {
        return eventId;
    }

    @Override
    public String getModuleName() {
        return module;
    }

    @Override
    public String getModuleId() {
        return moduleId;
    }
}
