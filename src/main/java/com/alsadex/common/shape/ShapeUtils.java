package com.alsadex.common.shape;

import android.graphics.RectF;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Shapes of the map's booths and walls, as the map module's feed gives them and as they are stored:
 * a shape type and its numbers, comma-separated. Polygons and polylines keep their points
 * ("x,y,x,y,..."), from [[x,y],...] or [{"x":..,"y":..},...]; a rectangle keeps "x,y,width,height";
 * a circle "cx,cy,r".
 */
public final class ShapeUtils {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_POLYGON = 1;
    public static final int TYPE_POLYLINE = 2;
    public static final int TYPE_RECT = 3;
    public static final int TYPE_CIRCLE = 4;

    private static final String[] NAMES = {"", "polygon", "polyline", "rect", "circle"};
    private static final String[][] KEYS = {{}, {}, {}, {"x", "y", "width", "height"}, {"cx", "cy", "r"}};

    private ShapeUtils() {
    }

    public static int getShapeType(String name) {
        for (int type = 1; type < NAMES.length; type++) {
            if (NAMES[type].equals(name)) {
                return type;
            }
        }
        return TYPE_NONE;
    }

    public static String toShapeValues(int shapeType, JsonNode node) {
        final StringBuilder values = new StringBuilder();
        if (node == null) {
            return null;
        }
        if (shapeType == TYPE_POLYGON || shapeType == TYPE_POLYLINE) {
            for (JsonNode point : node) {
                append(values, point.isArray() ? point.get(0) : point.get("x"));
                append(values, point.isArray() ? point.get(1) : point.get("y"));
            }
        } else if (shapeType < KEYS.length) {
            for (String key : KEYS[shapeType]) {
                append(values, node.get(key));
            }
        }
        return values.toString();
    }

    /** The numbers of stored shape values. */
    public static float[] parse(String shapeValues) {
        if (shapeValues == null || shapeValues.isEmpty()) {
            return new float[0];
        }
        final String[] parts = shapeValues.split(",");
        final float[] numbers = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Float.parseFloat(parts[i]);
        }
        return numbers;
    }

    /** The box around a stored shape, or null when it has no numbers. */
    public static RectF getBoundingBox(int shapeType, String shapeValues) {
        final float[] v = parse(shapeValues);
        if (shapeType == TYPE_RECT && v.length == 4) {
            return new RectF(v[0], v[1], v[0] + v[2], v[1] + v[3]);
        }
        if (shapeType == TYPE_CIRCLE && v.length == 3) {
            return new RectF(v[0] - v[2], v[1] - v[2], v[0] + v[2], v[1] + v[2]);
        }
        if (v.length < 2) {
            return null;
        }
        final RectF box = new RectF(v[0], v[1], v[0], v[1]);
        for (int i = 2; i + 1 < v.length; i += 2) {
            box.union(v[i], v[i + 1]);
        }
        return box;
    }

    private static void append(StringBuilder values, JsonNode number) {
        if (values.length() > 0) {
            values.append(',');
        }
        values.append(number == null ? 0 : number.asDouble());
    }
}
