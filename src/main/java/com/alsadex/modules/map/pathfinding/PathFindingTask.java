package com.alsadex.modules.map.pathfinding;

import android.graphics.Point;
import android.graphics.PointF;

import com.alsadex.common.shape.ShapeUtils;
import com.alsadex.models.Plan;
import com.alsadex.models.Wall;
import com.alsadex.modules.map.gl.MapGLSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.PriorityQueue;

/**
 * Finds the way between two points of the map's plan, around its walls: the walls are drawn into
 * the plan's pathfinding grid (its width x height cells, a plan unit being scale cells, the grid's
 * corner at originX, originY of the plan), each widened by margin cells, then A* goes from cell to
 * cell, straight or diagonally (never cutting a wall's corner). The way comes back to the listener,
 * on this thread, as straight segments in plan coordinates from the start to the end.
 */
public class PathFindingTask extends Thread {

    private static final int STRAIGHT = 10;
    private static final int DIAGONAL = 14;

    private final MapGLSurfaceView map;
    private final float scale;
    private final Point start;
    private final Point end;
    private final int originX;
    private final int originY;
    private final int margin;
    private PathFindingListener callback;

    public PathFindingTask(MapGLSurfaceView map, float scale, Point start, Point end, int originX, int originY, int margin) {
        this.map = map;
        this.scale = scale;
        this.start = start;
        this.end = end;
        this.originX = originX;
        this.originY = originY;
        this.margin = margin;
    }

    public void setCallback(PathFindingListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        final Plan plan = map.getPlan();
        if (start == null || end == null) {
            callback.onInvalidSelection();
            return;
        }
        if (plan == null || !plan.hasPF()) {
            callback.onInvalidRoute();
            return;
        }
        final int width = plan.getPathfindingWidth();
        final int height = plan.getPathfindingHeight();
        final boolean[] blocked = drawWalls(map.getWalls(), width, height);

        final int from = cellOf(start, width, height);
        final int to = cellOf(end, width, height);
        if (from < 0 || blocked[from]) {
            callback.onInvalidStart();
        } else if (to < 0 || blocked[to]) {
            callback.onInvalidEnd();
        } else {
            final int[] cells = search(blocked, width, height, from, to);
            if (cells == null) {
                callback.onPathNotFound();
            } else {
                callback.onPathFound(toSegments(cells, width));
            }
        }
    }

    /** The cell holding a plan point, or -1 off the grid. */
    private int cellOf(Point point, int width, int height) {
        final int x = (int) Math.floor((point.x - originX) * scale);
        final int y = (int) Math.floor((point.y - originY) * scale);
        return x < 0 || y < 0 || x >= width || y >= height ? -1 : y * width + x;
    }

    /** The walls (polylines of plan points) as blocked cells. */
    private boolean[] drawWalls(List<Wall> walls, int width, int height) {
        final boolean[] blocked = new boolean[width * height];
        for (Wall wall : walls) {
            final float[] v = ShapeUtils.parse(wall.getShapeValues());
            for (int i = 0; i + 3 < v.length; i += 2) {
                drawLine(blocked, width, height, gridX(v[i]), gridY(v[i + 1]), gridX(v[i + 2]), gridY(v[i + 3]));
            }
            if (v.length == 2) {
                drawLine(blocked, width, height, gridX(v[0]), gridY(v[1]), gridX(v[0]), gridY(v[1]));
            }
        }
        return blocked;
    }

    private int gridX(float x) {
        return (int) Math.floor((x - originX) * scale);
    }

    private int gridY(float y) {
        return (int) Math.floor((y - originY) * scale);
    }

    /** Bresenham's line, each cell widened to a square of margin cells around it. */
    private void drawLine(boolean[] blocked, int width, int height, int x0, int y0, int x1, int y1) {
        final int dx = Math.abs(x1 - x0);
        final int dy = -Math.abs(y1 - y0);
        final int sx = x0 < x1 ? 1 : -1;
        final int sy = y0 < y1 ? 1 : -1;
        int error = dx + dy;
        while (true) {
            for (int y = Math.max(0, y0 - margin); y <= Math.min(height - 1, y0 + margin); y++) {
                for (int x = Math.max(0, x0 - margin); x <= Math.min(width - 1, x0 + margin); x++) {
                    blocked[y * width + x] = true;
                }
            }
            if (x0 == x1 && y0 == y1) {
                return;
            }
            final int e2 = 2 * error;
            if (e2 >= dy) {
                error += dy;
                x0 += sx;
            }
            if (e2 <= dx) {
                error += dx;
                y0 += sy;
            }
        }
    }

    /** A* from cell to cell; the cells of the way, from first to last, or null when there is none. */
    private static int[] search(boolean[] blocked, int width, int height, int from, int to) {
        final int[] cost = new int[blocked.length];
        final int[] previous = new int[blocked.length];
        final boolean[] done = new boolean[blocked.length];
        Arrays.fill(cost, Integer.MAX_VALUE);
        cost[from] = 0;
        previous[from] = -1;
        // Each entry is the estimated total cost (high half) and the cell (low half).
        final PriorityQueue<Long> open = new PriorityQueue<>();
        open.add(((long) estimate(from, to, width) << 32) | from);
        while (!open.isEmpty()) {
            final int cell = (int) (open.poll() & 0xffffffffL);
            if (done[cell]) {
                continue;
            }
            if (cell == to) {
                return wayTo(previous, to);
            }
            done[cell] = true;
            final int x = cell % width;
            final int y = cell / width;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    final int nx = x + dx;
                    final int ny = y + dy;
                    if ((dx == 0 && dy == 0) || nx < 0 || ny < 0 || nx >= width || ny >= height
                            || blocked[ny * width + nx]
                            || (dx != 0 && dy != 0 && (blocked[y * width + nx] || blocked[ny * width + x]))) {
                        continue;
                    }
                    final int next = ny * width + nx;
                    final int nextCost = cost[cell] + (dx != 0 && dy != 0 ? DIAGONAL : STRAIGHT);
                    if (nextCost < cost[next]) {
                        cost[next] = nextCost;
                        previous[next] = cell;
                        open.add(((long) (nextCost + estimate(next, to, width)) << 32) | next);
                    }
                }
            }
        }
        return null;
    }

    /** The octile distance, never more than the real cost. */
    private static int estimate(int cell, int to, int width) {
        final int dx = Math.abs(cell % width - to % width);
        final int dy = Math.abs(cell / width - to / width);
        return STRAIGHT * Math.max(dx, dy) + (DIAGONAL - STRAIGHT) * Math.min(dx, dy);
    }

    private static int[] wayTo(int[] previous, int to) {
        int length = 0;
        for (int cell = to; cell != -1; cell = previous[cell]) {
            length++;
        }
        final int[] way = new int[length];
        for (int cell = to; cell != -1; cell = previous[cell]) {
            way[--length] = cell;
        }
        return way;
    }

    /** The way as segments: from the start point through the cells where it turns to the end point. */
    private ArrayList<PathSegment> toSegments(int[] cells, int width) {
        final List<PointF> points = new ArrayList<>();
        points.add(new PointF(start.x, start.y));
        for (int i = 1; i + 1 < cells.length; i++) {
            if (cells[i] - cells[i - 1] != cells[i + 1] - cells[i]) {
                points.add(new PointF(originX + (cells[i] % width + 0.5f) / scale, originY + (cells[i] / width + 0.5f) / scale));
            }
        }
        points.add(new PointF(end.x, end.y));
        final ArrayList<PathSegment> segments = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            segments.add(new PathSegment(points.get(i - 1), points.get(i)));
        }
        return segments;
    }
}
