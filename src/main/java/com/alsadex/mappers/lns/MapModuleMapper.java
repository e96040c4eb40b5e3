/*
 * Streams one map module JSON object through a shared Jackson parser and stores what it reads
 * through the DAO session. parseMapModule walks the top-level fields and hands each known one to a
 * helper. Each helper starts on the first token of its value and must leave the parser on that
 * value's last token, so the outer loop resumes on the next field. Child rows (plans, booths,
 * walls, locations, links, waypoints, POIs) are written as they are read, and the module row only
 * after the whole object ends. With replaceExisting set, helpers first clear stored rows keyed by
 * the module or plan id read so far.
 */
package com.alsadex.mappers.lns;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.alsadex.common.shape.ShapeUtils;
import com.alsadex.dao.BoothDao;
import com.alsadex.dao.DaoSession;
import com.alsadex.dao.MapLocationDao;
import com.alsadex.dao.PlanDao;
import com.alsadex.dao.PoiDao;
import com.alsadex.dao.WallDao;
import com.alsadex.dao.WaypointDao;
import com.alsadex.mappers.event.BaseMapper;
import com.alsadex.mappers.exception.MappingException;
import com.alsadex.models.Booth;
import com.alsadex.models.MapLocation;
import com.alsadex.models.MapModule;
import com.alsadex.models.Plan;
import com.alsadex.models.Poi;
import com.alsadex.models.Wall;
import com.alsadex.models.Waypoint;
import com.alsadex.utils.CollectionUtils;
import com.alsadex.utils.ColorParser;

import timber.log.Timber;

import java.io.IOException;
import java.util.Iterator;

/**
 * Parses a map module with its plans, booths, walls, locations, links, waypoints and POIs.
 */
public class MapModuleMapper extends BaseMapper {

  public MapModuleMapper(long totalSize, DaoSession daoSession, long eventId, boolean replaceExisting) {
    super(totalSize, daoSession, eventId, replaceExisting);

  }

  @Override
  public Object parse(JsonParser jsonParser) throws MappingException {
    return parseMapModule(jsonParser);
  }

  /**
   * Opens and parse the MapModule
   * @return the MapModule created
   * @throws com.alsadex.mappers.exception.MappingException if something goes wrong during parsing
   */
  public MapModule parseMapModule(JsonParser jsonParser) throws MappingException {
    Timber.i("Parsing Map module...");

    // The module is persisted only after END_OBJECT, so its id is known by then. The helpers that
    // delete by module id run earlier, though, and use whatever id has been read at that point,
    // which is null unless _id precedes pois, locations, links and waypoints in the input.
    final MapModule mapModule = new MapModule();

    try {
      // Each pass lands on a FIELD_NAME token or, after an unknown field, on its value token;
      // getCurrentName returns the field name for both. For an unknown field, skipChildren does
      // nothing on the name, then skips the value on the next pass if it is an object or array;
      // scalar values are simply stepped over.
      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        //this is the name of the field
        currentName = jsonParser.getCurrentName();
        if(currentName != null) {
          if("_id".equals(currentName)) {
            jsonParser.nextToken();
            mapModule.setId(jsonParser.getValueAsString());
          } else if("name".equals(currentName)) {
            jsonParser.nextToken();
            mapModule.setName(jsonParser.getValueAsString());
          } else if("isAvailable".equals(currentName)) {
            jsonParser.nextToken();
            mapModule.setIsEnabled(jsonParser.getValueAsBoolean());
          } else if("pois".equals(currentName)) {
            jsonParser.nextToken();
            parsePois(mapModule, jsonParser);
          } else if("locations".equals(currentName)) {
            jsonParser.nextToken();
            parseLocations(mapModule, jsonParser);
          } else if("links".equals(currentName)) {
            jsonParser.nextToken();
            parseLinks(mapModule, jsonParser);
          } else if("waypoints".equals(currentName)) {
            jsonParser.nextToken();
            parseWaypoints(mapModule, jsonParser);
          } else if("elements".equals(currentName)) {
            jsonParser.nextToken();
            parseElements(mapModule, jsonParser);
          } else {
            jsonParser.skipChildren();
          }
          // Progress is reported once per token visited here, so an unknown field reports twice:
          // once on its name and once on its value.
          reportProgress(jsonParser);
        }
      }
      if(replaceExisting) {
        daoSession.getMapModuleDao().insertOrReplace(mapModule);
      } else {
        daoSession.getMapModuleDao().insert(mapModule);
      }
    } catch (IOException e) {
      throw new MappingException(e);
    }
    Timber.i("Map module parsed successfully");
    return  mapModule;
  }

  private void parseElements(MapModule mapModule, JsonParser jsonParser) throws IOException {
    // Entered on the START_OBJECT of elements. delete and list run in input order, so a plan both
    // deleted and listed is removed and then written again when delete comes first.
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      //this is the name of the field
      currentName = jsonParser.getCurrentName();
      if (currentName != null) {
        if ("delete".equals(currentName)) {
          jsonParser.nextToken();
          deleteMaps(mapModule, jsonParser);
        } else if ("list".equals(currentName)) {
          jsonParser.nextToken();
          parsePlans(mapModule, jsonParser);
        }
      }
    }
  }

  private void parsePlans(MapModule mapModule, JsonParser jsonParser) throws IOException {
    // Entered on the list's START_ARRAY; each nextToken lands on one plan's START_OBJECT, and the
    // inner loop consumes it through its END_OBJECT.
    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
      final Plan plan = new Plan();
      plan.setModule(mapModule);
      // These are defaults for fields the JSON may omit: no wall height, 3D off, and a pathfinding
      // scale of 0.25 that only pf.scale overrides.
      plan.setWallHeight(0f);
      plan.setIs3dDefaultEnabled(false);
      // Set scale to a default value
      plan.setPathfindingScale(0.25f);

      while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
        currentName = jsonParser.getCurrentName();
        if (currentName != null) {
          if ("_id".equals(currentName) || "id".equals(currentName)) {
            jsonParser.nextToken();
            plan.setId(jsonParser.getValueAsString());
          } else if ("name".equals(currentName)) {
            jsonParser.nextToken();
            plan.setName(jsonParser.getValueAsString());
          } else if ("type".equals(currentName)) {
            jsonParser.nextToken();
            plan.setType(jsonParser.getValueAsString());
          } else if ("is3dDefaultEnabled".equals(currentName)) {
            jsonParser.nextToken();
            plan.setIs3dDefaultEnabled(jsonParser.getValueAsBoolean());
          } else if ("wallHeight".equals(currentName)) {
            jsonParser.nextToken();
            plan.setWallHeight((float) jsonParser.getValueAsDouble());
          } else if ("hall".equals(currentName)) {
            jsonParser.nextToken();
            plan.setHall(jsonParser.getValueAsString());
          } else if ("sort".equals(currentName)) {
            jsonParser.nextToken();
            // getValueAsInt(0) yields 0 when the value is not numeric.
            plan.setSort(jsonParser.getValueAsInt(0));
          } else if ("thumb".equals(currentName)) {
            jsonParser.nextToken();
            plan.setThumbUrl(jsonParser.getValueAsString());
          } else if ("img".equals(currentName)) {
            jsonParser.nextToken();
            // readValueAsTree consumes the whole img object and leaves the parser on its
            // END_OBJECT; each attribute stays unset when it is absent or null.
            final JsonNode node = jsonParser.readValueAsTree();
            if(node.hasNonNull("url")) {
              plan.setImageUrl(node.get("url").textValue());
            }
            if(node.hasNonNull("w")) {
              plan.setImageWidth(node.get("w").asInt(0));
            }
            if(node.hasNonNull("h")) {
              plan.setImageHeight(node.get("h").asInt(0));
            }
            if(node.hasNonNull("lod")) {
              // A lod that cannot be read as an int falls back to 1, whereas w and h fall back to
              // 0.
              plan.setLod(node.get("lod").asInt(1));
            }
          } else if ("colors".equals(currentName)) {
            jsonParser.nextToken();
            final JsonNode node = jsonParser.readValueAsTree();
            final JsonNode globalNode = node.get("global");
            final JsonNode hoverNode = node.get("hover");
            final JsonNode highlightNode = node.get("highlight");
            final JsonNode favoriteNode = node.get("fav");

            // Each of global, hover, highlight and fav supplies fill, stroke and text, filling
            // twelve colour fields; every string goes through ColorParser with 0 as its second
            // argument.
            plan.setColorGlobalFill(ColorParser.parseColor(globalNode.get("fill").textValue(), 0));
            plan.setColorGlobalStroke(ColorParser.parseColor(globalNode.get("stroke").textValue(), 0));
            plan.setColorGlobalText(ColorParser.parseColor(globalNode.get("text").textValue(), 0));

            plan.setColorHoverFill(ColorParser.parseColor(hoverNode.get("fill").textValue(), 0));
            plan.setColorHoverStroke(ColorParser.parseColor(hoverNode.get("stroke").textValue(), 0));
            plan.setColorHoverText(ColorParser.parseColor(hoverNode.get("text").textValue(), 0));

            plan.setColorHighlightFill(ColorParser.parseColor(highlightNode.get("fill").textValue(), 0));
            plan.setColorHighlightStroke(ColorParser.parseColor(highlightNode.get("stroke").textValue(), 0));
            plan.setColorHighlightText(ColorParser.parseColor(highlightNode.get("text").textValue(), 0));

            plan.setColorFavoriteFill(ColorParser.parseColor(favoriteNode.get("fill").textValue(), 0));
            plan.setColorFavoriteStroke(ColorParser.parseColor(favoriteNode.get("stroke").textValue(), 0));
            plan.setColorFavoriteText(ColorParser.parseColor(favoriteNode.get("text").textValue(), 0));
          } else if ("geoloc".equals(currentName)) {
            jsonParser.nextToken();
            final JsonNode node = jsonParser.readValueAsTree();
            // asDouble(0) also converts numeric text and yields 0 for anything it cannot read;
            // only type is checked for presence.
            plan.setLatLonBoxNorth(node.get("north").asDouble(0));
            plan.setLatLonBoxSouth(node.get("south").asDouble(0));
            plan.setLatLonBoxWest(node.get("west").asDouble(0));
            plan.setLatLonBoxEast(node.get("east").asDouble(0));
            plan.setLatLonBoxAltitude(node.get("altitude").asDouble(0));
            plan.setLatLonBoxRotation(node.get("rotation").asDouble(0));
            if(node.hasNonNull("type")) {
              plan.setGeolocType(node.get("type").textValue());
            }
          } else if ("pf".equals(currentName)) {
            jsonParser.nextToken();
            final JsonNode node = jsonParser.readValueAsTree();
            if(node.hasNonNull("scale")) {
              // Overrides the 0.25 default only when scale is present and non-null; an absent
              // height, width, x or y keeps whatever the new Plan starts with.
              plan.setPathfindingScale((float) node.get("scale").asDouble(0));
            }
            if(node.hasNonNull("height")) {
              plan.setPathfindingHeight(node.get("height").asInt(0));
            }
            if(node.hasNonNull("width")) {
              plan.setPathfindingWidth(node.get("width").asInt(0));
            }
            if(node.hasNonNull("x")) {
              plan.setPathfindingX(node.get("x").asInt(0));
            }
            if(node.hasNonNull("y")) {
              plan.setPathfindingY(node.get("y").asInt(0));
            }
          } else if ("booths".equals(currentName)) {
            jsonParser.nextToken();
            // Booths and walls are inserted while the plan is still being read, before the plan
            // row itself. Their replace-deletes filter on plan.getId(), so the plan's id must come
            // earlier in the object for those deletes to match.
            parseBooths(plan, jsonParser);
          } else if ("walls".equals(currentName)) {
            jsonParser.nextToken();
            parseWalls(plan, jsonParser);
          } else {
            jsonParser.skipChildren();
          }
        }
      }
      if (replaceExisting) {
        daoSession.getPlanDao().insertOrReplace(plan);
      } else {
        daoSession.getPlanDao().insert(plan);
      }
      reportProgress(jsonParser);
    }
  }

  private void parseWalls(final Plan plan, final JsonParser jsonParser) throws IOException {
    // With replaceExisting set, all walls stored for this plan are removed first, so the incoming
    // list fully replaces the previous one.
    if (replaceExisting) {
      daoSession.getWallDao().queryBuilder().where(WallDao.Properties.MapId.eq(plan.getId())).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }
    // The whole walls array is read as one tree, which leaves the parser on its END_ARRAY as the
    // plan loop expects.
    final JsonNode node = jsonParser.readValueAsTree();
    final Iterator<JsonNode> itNode = node.elements();
    while (itNode.hasNext()) {
      final Wall wall = new Wall();
      wall.setMap(plan);
      // Every wall is stored as a polyline, and each array element is passed to ShapeUtils as that
      // shape's coordinate data.
      final int shapeType = ShapeUtils.getShapeType("polyline");
      final String shapeValue = ShapeUtils.toShapeValues(shapeType, itNode.next());
      wall.setShapeType(shapeType);
      wall.setShapeValues(shapeValue);
      daoSession.getWallDao().insert(wall);
    }
  }

  private void parseBooths(final Plan plan, final JsonParser jsonParser) throws IOException {
    if (replaceExisting) {
      daoSession.getBoothDao().queryBuilder().where(BoothDao.Properties.MapId.eq(plan.getId())).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }

    // Entered on the booths START_ARRAY; each nextToken lands on a booth object, which
    // readValueAsTree then consumes through its END_OBJECT.
    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
      final JsonNode node = jsonParser.readValueAsTree();
      Booth booth = new Booth();
      booth.setMap(plan);
      if (node.hasNonNull("link")) {
        booth.setLink(node.get("link").textValue());
      }
      if (node.hasNonNull("stroke")) {
        booth.setColorStroke(ColorParser.parseColor(node.get("stroke").textValue(), 0));
      }
      if (node.hasNonNull("fill")) {
        booth.setColorFill(ColorParser.parseColor(node.get("fill").textValue(), 0));
      }
      if (node.hasNonNull("name")) {
        booth.setName(node.get("name").textValue());
      }
      if (node.hasNonNull("innerBox")) {
        // The inner box is always encoded as a rectangle, whatever the booth's own shape type is.
        booth.setInnerBox(ShapeUtils.toShapeValues(ShapeUtils.TYPE_RECT, node.get("innerBox")));
      }
      if (node.hasNonNull("type")) {
        final int shapeType = ShapeUtils.getShapeType(node.get("type").textValue());
        // Polygons and polylines keep their coordinates under "points"
        JsonNode shapeNode = (shapeType == ShapeUtils.TYPE_POLYGON || shapeType == ShapeUtils.TYPE_POLYLINE)
                ? node.get("points")
                : node;
        // Other shape types pass the booth object itself, so their geometry sits beside name and
        // fill; a booth without type stores no shape.
        final String shapeValue = ShapeUtils.toShapeValues(shapeType, shapeNode);
        booth.setShapeType(shapeType);
        booth.setShapeValues(shapeValue);
      }
      // Booths are inserted one at a time rather than in a batch, and progress is reported for
      // each one.
      daoSession.getBoothDao().insert(booth);
      reportProgress(jsonParser);
    }
  }

  private void deleteMaps(final MapModule mapModule, final JsonParser jsonParser) throws IOException {
    // The id array is always consumed so the parser moves past it, but rows are deleted only when
    // replaceExisting is set.
    final String[] toDelete = jsonParser.readValueAs(String[].class);
    if (replaceExisting) {
      for (String planId : toDelete) {
        // A plan's walls and booths are removed before the plan row, and the same plan id is the
        // filter each time.
        daoSession.getWallDao().queryBuilder().where(WallDao.Properties.MapId.eq(planId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.getBoothDao().queryBuilder().where(BoothDao.Properties.MapId.eq(planId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        daoSession.getPlanDao().queryBuilder().where(PlanDao.Properties.Id.eq(planId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
      }
    }
  }

  private void parseWaypoints(final MapModule mapModule, final JsonParser jsonParser) throws IOException {
    if (replaceExisting) {
      daoSession.getWaypointDao().queryBuilder().where(WaypointDao.Properties.ModuleId.eq(mapModule.getId())).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }
    // Jackson data binding maps the whole array onto Waypoint objects and leaves the parser on
    // END_ARRAY; the module reference is then attached to each one in code.
    final Waypoint[] waypointArray = jsonParser.readValueAs(Waypoint[].class);
    for(Waypoint waypoint : waypointArray) {
      waypoint.setModule(mapModule);
    }
    // An empty array skips the insert; a non-empty one is written in a single transaction.
    if (!CollectionUtils.isEmpty(waypointArray)) {
      daoSession.getWaypointDao().insertInTx(waypointArray);
    }
  }

  private void parseLinks(final MapModule mapModule, final JsonParser jsonParser) throws IOException {
    if (replaceExisting) {
      // Only locations whose target type is map are cleared. This leaves the lns and poi rows that
      // parseLocations replaces, so each helper replaces only its own share of the same table.
      daoSession.getMapLocationDao().queryBuilder()
              .where(MapLocationDao.Properties.ModuleId.eq(mapModule.getId()))
              .where(MapLocationDao.Properties.TargetType.eq("map")).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }
    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
      final JsonNode jsonNode = jsonParser.readValueAsTree();
      // Here map_id is the link's target. The map the marker sits on comes from booth_map_id,
      // which is read only when booth_id exists.
      final String targetId = jsonNode.get("map_id").textValue();
      final String boothId = (jsonNode.hasNonNull("booth_id")) ? jsonNode.get("booth_id").textValue() : null;
      final MapLocation mapLocation = new MapLocation();
      mapLocation.setModule(mapModule);
      mapLocation.setBoothId(boothId);
      mapLocation.setTargetType("map");
      // The id joins the target map id and the booth id with a dot; for example, map m1 and booth
      // b7 give m1.b7, so each booth-to-map link gets its own row.
      mapLocation.setId(targetId + "." + boothId);
      mapLocation.setTargetId(targetId);
      if(jsonNode.hasNonNull("booth_id")) {
        mapLocation.setMapId(jsonNode.get("booth_map_id").textValue());
      }
      if(jsonNode.hasNonNull("x")) {
        mapLocation.setX(jsonNode.get("x").asInt());
      }
      if(jsonNode.hasNonNull("y")) {
        mapLocation.setY(jsonNode.get("y").asInt());
      }
      daoSession.getMapLocationDao().insert(mapLocation);
    }
  }

  private void parseLocations(final MapModule mapModule, final JsonParser jsonParser) throws IOException {
    if (replaceExisting) {
      // Clears only this module's lns and poi locations; map links are left to parseLinks.
      daoSession.getMapLocationDao().queryBuilder()
              .where(MapLocationDao.Properties.ModuleId.eq(mapModule.getId()),
                      MapLocationDao.Properties.TargetType.in("lns", "poi")).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }
    while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
      final JsonNode jsonNode = jsonParser.readValueAsTree();
      final MapLocation mapLocation = new MapLocation();
      mapLocation.setModule(mapModule);
      mapLocation.setId(jsonNode.get("_id").textValue());
      mapLocation.setMapId(jsonNode.get("map_id").textValue());
      if(jsonNode.hasNonNull("booth_id")) {
        mapLocation.setBoothId(jsonNode.get("booth_id").textValue());
      }
      if(jsonNode.hasNonNull("poi_id")) {
        // poi_id takes precedence: a location with both poi_id and lns_id becomes a poi target,
        // and one with neither keeps no target type or id.
        mapLocation.setTargetType("poi");
        mapLocation.setTargetId(jsonNode.get("poi_id").textValue());
      } else if (jsonNode.hasNonNull("lns_id")) {
        mapLocation.setTargetType("lns");
        mapLocation.setTargetId(jsonNode.get("lns_id").textValue());
      }
      if(jsonNode.hasNonNull("x")) {
        mapLocation.setX(jsonNode.get("x").asInt());
      }
      if(jsonNode.hasNonNull("y")) {
        mapLocation.setY(jsonNode.get("y").asInt());
      }
      daoSession.getMapLocationDao().insert(mapLocation);
      reportProgress(jsonParser);
    }
  }

  private void parsePois(final MapModule mapModule, final JsonParser jsonParser) throws IOException {
    if (replaceExisting) {
      daoSession.getPoiDao().queryBuilder().where(PoiDao.Properties.ModuleId.eq(mapModule.getId())).buildDelete()
              .executeDeleteWithoutDetachingEntities();
    }
    // Binds the whole array in one read, tags every POI with this module and inserts all of them
    // in one transaction.
    Poi[] poiArray = jsonParser.readValueAs(Poi[].class);
    for (Poi poi : poiArray) {
      poi.setModule(mapModule);
    }
    daoSession.getPoiDao().insertInTx(poiArray);
  }
}
