/*
 * Extends the module base with one entity, named by the "key_entity_id" argument and loaded lazily
 * from the repository. When the entity exists, refreshDataModel fetches the comments (if the
 * module's social bar is on), the fields to display and the actions for three locations. Each
 * action list becomes handlers that could be created and report themselves available. The field
 * list is the method's result; if the entity is missing, the fragment is popped and null is
 * returned. Social bar flags are parsed once from the module's comma-separated parameter string.
 */
package com.alsadex.modules.lns.details;

import android.text.TextUtils;

import com.alsadex.lns.LnsRepository;
import com.alsadex.models.Comment;
import com.alsadex.models.LnsAction;
import com.alsadex.models.LnsEntity;
import com.alsadex.models.LnsField;
import com.alsadex.modules.basic.GEMainActivity;
import com.alsadex.modules.lns.base.GELnsBasicFragment;
import com.alsadex.modules.lns.details.actions.LnsActionHandler;
import com.alsadex.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseLnsDetailsFragment extends GELnsBasicFragment {

    protected LnsEntity entity;
    protected List<Comment> comments;
    protected List<LnsAction> headerActionModels;
    protected List<LnsAction> menuActionModels;
    protected List<LnsAction> bottomActionModels;
    protected List<LnsActionHandler> headerActions, menuActions, bottomActions;
    /**
     * volatile lets the double-checked lock in getSocialBarFlags hand out only a fully built map.
     */
    protected volatile HashMap<String, Boolean> socialBarFlags;

    protected LnsEntity getEntity() {
        if (entity == null) {
            entity = ((LnsRepository) getDataModel()).loadEntity(getEntityId());
        }
        return entity;
    }

    protected String getEntityId() {
        // Read from the arguments on every call, not cached like the module id.
        return getArguments().getString("key_entity_id");
    }

    public boolean matchesEntity(long eventId, String moduleId, String entityId) {
        // Ids are compared with equals, so different String instances with the same text still
        // match.
        return eventId == getEventId() && moduleId.equals(getModuleId()) && entityId.equals(getEntityId());
    }

    protected boolean isSocialBarActivated() {
        return getModule().isSocialBarActivated();
    }

    protected HashMap<String, Boolean> getSocialBarFlags() {
        if (socialBarFlags == null) {
            synchronized (this) {
                // Checked again under the lock so that two threads racing past the first check
                // parse the flags only once.
                if (socialBarFlags == null) {
                    // Published only once filled.
                    HashMap<String, Boolean> flags = new HashMap<String, Boolean>();
                    String socialbarFlagsString = getModule().getSocialBarParams();
                    if (!TextUtils.isEmpty(socialbarFlagsString)) {
                        // Example: "a,b" gives {a=true, b=true}. Spaces are kept, so "a, b" yields
                        // the key " b". Null or empty params give an empty map.
                        for (String flag : socialbarFlagsString.split(",")) {
                            flags.put(flag, true);
                        }
                    }
                    socialBarFlags = flags;
                }
            }
        }
        return socialBarFlags;
    }

    @Override
    protected Object refreshDataModel() {
        // The base refresh runs first, and the field list returned below becomes the load result.
        super.refreshDataModel();

        List<LnsField> list = null;
        if (getEntity() != null) {
            if (isSocialBarActivated()) {
                // Left untouched when the social bar is off, so comments stays null unless it was
                // loaded earlier.
                comments = ((LnsRepository) getDataModel()).getComments(getEntityId());
            }
            list = ((LnsRepository) getDataModel()).getDisplayFields(getEntityId(), getModule());

            // action locations: 1 = header, 2 = menu, 3 = bottom bar
            headerActionModels = ((LnsRepository) getDataModel()).getActions(getModule().getIdStructure(), 1);
            // Each handler list can be null when createDetailItems finds no actions for that
            // location.
            headerActions = createDetailItems(headerActionModels);

            menuActionModels = ((LnsRepository) getDataModel()).getActions(getModule().getIdStructure(), 2);
            menuActions = createDetailItems(menuActionModels);

            bottomActionModels = ((LnsRepository) getDataModel()).getActions(getModule().getIdStructure(), 3);
            bottomActions = createDetailItems(bottomActionModels);
        } else {
            ((GEMainActivity) getActivity()).popFragment();
        }

        return list;
    }

    private List<LnsActionHandler> createDetailItems(List<LnsAction> lnsActions) {
        // Returns null, not an empty list, for null or empty input.
        List<LnsActionHandler> handlers = null;
        if (!CollectionUtils.isEmpty(lnsActions)) {
            handlers = new ArrayList<LnsActionHandler>();
            for (LnsAction lnsAction : lnsActions) {
                LnsActionHandler action = LnsActionHandler.createAction(getToolbarContext(), lnsAction, (LnsRepository) getDataModel(), getEntity(), getEventId());
                // Handlers that could not be created or that report themselves unavailable are
                // dropped, so the list can end up empty.
                if (action != null && action.isAvailable()) {
                    handlers.add(action);
                }
            }

        }
        return handlers;
    }
}
