/*
 * Turns one JSON object from a streaming parser into a BeaconModule and stores it, with its beacon
 * triggers, through the DaoSession inherited from BaseMapper. The parser's current value is read
 * as a tree once, bound to the module, and its optional "elements" object drives the trigger
 * changes. A "delete" array of trigger ids is applied only when replaceExisting is set, and a
 * "list" array is bound to triggers linked to this module. Triggers are written before the module
 * row.
 */
package com.alsadex.mappers.lns;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.dao.BeaconTriggerDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.models.BeaconModule;
import com.alsadex.models.BeaconTrigger;

import java.io.IOException;

public class BeaconModuleMapper extends BaseMapper {
    public BeaconModuleMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    /**
     * Consumes the parser's current value, so the parser must sit at the start of a module object;
     * read and binding failures, including JsonProcessingException, surface as MappingException.
     */
    public BeaconModule parseBeaconModule(JsonParser parser) throws MappingException {
        try {
            JsonNode jNode = parser.readValueAsTree();
            BeaconModule beaconModule = objectMapper.treeToValue(jNode, BeaconModule.class);
            if (jNode.hasNonNull("elements")) {
                processElements(beaconModule, jNode.get("elements"));
            }
            if (replaceExisting) {
                daoSession.getBeaconModuleDao().insertOrReplace(beaconModule);
            } else {
                daoSession.getBeaconModuleDao().insertOrReplace(beaconModule);
            }
            return beaconModule;
        } catch (IOException e) {
            throw new MappingException("Cannot parse this as a tree, sorry", e);
        }
    }

    private void processElements(BeaconModule beaconModule, JsonNode elems) throws JsonProcessingException {
        // Deleting before saving means a trigger id found in both "delete" and "list" ends up
        // stored.
        if (replaceExisting && elems.hasNonNull("delete") ) {
            deleteTriggers(elems.get("delete"));
        }
        if (elems.hasNonNull("list")) {
            saveTriggers(beaconModule, elems.get("list"));
        }
    }

    private void saveTriggers(BeaconModule beaconModule, JsonNode triggersNode) throws JsonProcessingException {
        // An empty "list" binds to a zero-length array, so no trigger is linked and the batch
        // write gets nothing to store.
        BeaconTrigger[] triggers = objectMapper.treeToValue(triggersNode,BeaconTrigger[].class);
        for (BeaconTrigger trigger : triggers) {
            // Each trigger gets its owning module set before the batch write, so stored rows point
            // at this module.
            trigger.setBeaconModule(beaconModule);
        }
        if (replaceExisting) {
            daoSession.getBeaconTriggerDao().insertOrReplaceInTx(triggers);
        } else {
            daoSession.getBeaconTriggerDao().insertInTx(triggers);
        }
    }

    private void deleteTriggers(JsonNode deletedNodes) throws JsonProcessingException {
        // Ids are bound as strings and spread as varargs into a single IN clause; rows are removed
        // without detaching entities already cached in the session.
        String[] deletes = objectMapper.treeToValue(deletedNodes, String[].class);
        daoSession.getBeaconTriggerDao()
                .queryBuilder()
                .where(BeaconTriggerDao.Properties.Id.in((Object[]) deletes))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    @Override
    public Object parse(JsonParser parser) throws MappingException {
        return parseBeaconModule(parser);
    }
}
