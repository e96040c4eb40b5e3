package com.alsadex.models;

import android.graphics.RectF;

import com.alsadex.common.shape.ShapeUtils;

/**
 * A booth drawn on a plan; its link is the booth id that map locations point at.
 */
public class Booth extends BoothBase {

    public Booth() {
        super();
    }

    public Booth(Long id) {
        super(id);
    }

    public Booth(Long id, String mapId, String link, String name, Integer colorStroke, Integer colorFill, String innerBox,
            Integer shapeType, String shapeValues) {
        super(id, mapId, link, name, colorStroke, colorFill, innerBox, shapeType, shapeValues);
    }

    /** The box around the booth's shape, or null when it has none. */
    public RectF getBoundingBox() {
        return shapeType == null ? null : ShapeUtils.getBoundingBox(shapeType, shapeValues);
    }
}
