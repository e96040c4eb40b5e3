/*
 * Reads the advert section of an event payload as one JSON tree and writes it to the local
 * database through the inherited DAO session and object mapper. The parse method applies up to
 * three sub-sections in a fixed order. Campaign ids under "delete" are removed first, then
 * campaigns under "list" are stored, and finally configs under "cfg" replace every stored config
 * and advert. The inherited replaceExisting flag chooses insertOrReplace over plain insert for
 * each write, and parse always returns null.
 */
package com.alsadex.mappers.event;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.dao.DaoSession;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Advert;
import com.alsadex.models.AdvertCampaign;
import com.alsadex.models.AdvertConfig;

import java.io.IOException;

import timber.log.Timber;

public class AdvertParser extends BaseMapper {

    public AdvertParser(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
        super(totalSize, daoSession, eventId, replaceExisting);
    }

    @Override
    public Object parse(JsonParser parser) throws MappingException {

        try {
            final JsonNode node = parser.readValueAsTree();
            if (node != null) {
                // Deletes run before the campaign list, so a campaign id that appears in both ends
                // up stored with the new data.
                if (node.hasNonNull("delete"))
                    deleteCampaigns(node.get("delete"));

                if (node.hasNonNull("list"))
                    parseCampaigns(node.get("list"));

                // This check uses has rather than hasNonNull, so an explicit null "cfg" still
                // wipes all configs and adverts and then inserts nothing, because a null node
                // yields no elements.
                if (node.has("cfg"))
                    parseConfigs(node.get("cfg"));
            }
        } catch (IOException e) {
            Timber.w(e, "IOException");
            throw new MappingException(e);
        }
        return null;
    }

    private void parseConfigs(final JsonNode cfgs) throws IOException {
        // Clearing first makes the cfg section a full replacement, whatever replaceExisting says.
        deleteAllConfigs();
        for (JsonNode cfg : CollectionUtils.toIterable(cfgs.elements()))
            parseConfig(cfg);
    }

    private void parseConfig(JsonNode cfg) throws IOException {
        AdvertConfig config = objectMapper.treeToValue(cfg, AdvertConfig.class);
        if (config != null) {
            if (replaceExisting)
                daoSession.getAdvertConfigDao().insertOrReplace(config);
            else
                daoSession.getAdvertConfigDao().insert(config);

            if (cfg.hasNonNull("adverts"))
                parseAdverts(cfg.get("adverts"), config);
        }
    }

    private void parseAdverts(JsonNode adverts, AdvertConfig config) throws IOException {
        final Advert[] models = objectMapper.treeToValue(adverts, Advert[].class);
        if (!CollectionUtils.isEmpty(models)) {
            for (Advert advert : models) {
                // Each advert is linked to its parent by the config id read after the config row
                // was inserted.
                advert.setConfigId(config.getId());
            }
            if (replaceExisting)
                daoSession.getAdvertDao().insertOrReplaceInTx(models);
            else
                daoSession.getAdvertDao().insertInTx(models);
        }
    }

    private void deleteAllConfigs() {
        daoSession.getAdvertConfigDao().deleteAll();
        deleteAllAdverts();
    }

    private void deleteAllAdverts() {
        daoSession.getAdvertDao().deleteAll();
    }

    private void parseCampaigns(final JsonNode campaignsNode) throws IOException {
        final AdvertCampaign[] models = objectMapper.treeToValue(campaignsNode, AdvertCampaign[].class);
        if (!CollectionUtils.isEmpty(models)) {
            if (replaceExisting)
                daoSession.getAdvertCampaignDao().insertOrReplaceInTx(models);
            else
                daoSession.getAdvertCampaignDao().insertInTx(models);
        }
    }

    private void deleteCampaigns(final JsonNode campaignsNode) throws IOException {
        // Expects a JSON array of campaign keys; each key is removed by its own deleteByKey call,
        // and an empty array deletes nothing.
        final String[] campaignIds = objectMapper.treeToValue(campaignsNode, String[].class);
        if (!CollectionUtils.isEmpty(campaignIds)) {
            for (String campaignId : campaignIds) {
                daoSession.getAdvertCampaignDao().deleteByKey(campaignId);
            }
        }
    }
}
