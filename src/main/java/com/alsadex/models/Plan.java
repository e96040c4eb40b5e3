/*
 * A stored plan with two additions: a test that its pathfinding grid is complete enough to route
 * on, and a toString that gives the plan's name for display.
 */
package com.alsadex.models;

/**
 * A plan (floor map) of a map module, with its image, colours, geolocation box and pathfinding grid.
 */
public class Plan extends PlanBase {

    public Plan() {
        super();
    }

    public Plan(String id) {
        super(id);
    }

    /**
     * Arguments must follow the base class's column order; many are Integer colours side by side,
     * so swapping two still compiles and silently mixes them.
     */
    public Plan(String id, String moduleId, String name, String type, Boolean is3dDefaultEnabled, Float wallHeight,
            String hall, Integer sort, String thumbUrl, String imageUrl, Integer imageWidth, Integer imageHeight,
            Integer lod, Integer colorGlobalFill, Integer colorGlobalStroke, Integer colorGlobalText,
            Integer colorHoverFill, Integer colorHoverStroke, Integer colorHoverText, Integer colorHighlightFill,
            Integer colorHighlightStroke, Integer colorHighlightText, Integer colorFavoriteFill,
            Integer colorFavoriteStroke, Integer colorFavoriteText, Double latLonBoxNorth, Double latLonBoxSouth,
            Double latLonBoxWest, Double latLonBoxEast, Double latLonBoxAltitude, Double latLonBoxRotation,
            String geolocType, Float pathfindingScale, Integer pathfindingHeight, Integer pathfindingWidth,
            Integer pathfindingX, Integer pathfindingY) {
        super(id, moduleId, name, type, is3dDefaultEnabled, wallHeight, hall, sort, thumbUrl, imageUrl, imageWidth,
                imageHeight, lod, colorGlobalFill, colorGlobalStroke, colorGlobalText, colorHoverFill, colorHoverStroke,
                colorHoverText, colorHighlightFill, colorHighlightStroke, colorHighlightText, colorFavoriteFill,
                colorFavoriteStroke, colorFavoriteText, latLonBoxNorth, latLonBoxSouth, latLonBoxWest, latLonBoxEast,
                latLonBoxAltitude, latLonBoxRotation, geolocType, pathfindingScale, pathfindingHeight, pathfindingWidth,
                pathfindingX, pathfindingY);
    }

    /** Whether routes can be found on this plan: its feed gave a whole pathfinding grid ("pf"). */
    public boolean hasPF() {
        // Width, height and scale must be set and positive, while the origin only has to be set:
        // width 200, height 150, scale 0.5, x -10, y 0 gives true, while width 0 or a null scale
        // gives false.
        return pathfindingWidth != null && pathfindingWidth > 0 && pathfindingHeight != null && pathfindingHeight > 0
                && pathfindingScale != null && pathfindingScale > 0 && pathfindingX != null && pathfindingY != null;
    }

    /** The name, as the plan spinner shows it. */
    @Override
    public String toString() {
        // Null when the plan has no name.
        return name;
    }
}
