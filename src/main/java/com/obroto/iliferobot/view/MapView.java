/*
 * Converts a cell array into a bitmap of one pixel per cell. onDraw then translates and scales the
 * canvas so the grid fits the view, centred, and draws the path, robot dot and virtual walls in
 * the same cell coordinates. toCell inverts that transform for touch points. Each setter stores
 * its data and calls invalidate, so they may be called in any order.
 */
package com.obroto.iliferobot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * Draws a robot's grid map, scaled to fit and centred, with the cleaning path over it.
 * Cells are row-major, width * height bytes: CELL_UNKNOWN, CELL_FREE (cleaned floor) or
 * CELL_WALL (obstacle). Path points are {x, y} in cell units; the last one is the robot.
 * Virtual walls are {x1, y1, x2, y2} in cell units.
 */
public class MapView extends View {

    public static final byte CELL_UNKNOWN = 0;
    public static final byte CELL_FREE = 1;
    public static final byte CELL_WALL = 2;

    /**
     * ARGB colours. Cells that are neither free nor wall become transparent and show the
     * background.
     */
    private static final int COLOR_FREE = 0xFFB3DAF5;
    private static final int COLOR_WALL = 0xFF4A4A4A;
    private static final int COLOR_PATH = 0xFFF08300;
    private static final int COLOR_VIRTUAL_WALL = 0xFFE53935;

    private final Paint cellPaint = new Paint();
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint robotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap map;
    private int mapWidth;
    private int mapHeight;
    private List<int[]> path;
    private List<int[]> walls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setColor(COLOR_PATH);
        pathPaint.setStyle(Paint.Style.STROKE);
        // Widths and the robot radius are in cell units because onDraw scales the canvas: 0.3
        // cells for the path and 0.5 for walls.
        pathPaint.setStrokeWidth(0.3f);
        robotPaint.setColor(COLOR_PATH);
        wallPaint.setColor(COLOR_VIRTUAL_WALL);
        wallPaint.setStrokeWidth(0.5f);
    }

    public void setMap(int width, int height, byte[] cells) {
        mapWidth = width;
        mapHeight = height;
        // Cleared first so a short or null cells array leaves no stale bitmap. The size is still
        // kept, so the path and walls draw on a grid of that size.
        map = null;
        if (width > 0 && height > 0 && cells != null && cells.length >= width * height) {
            int[] pixels = new int[width * height];
            for (int i = 0; i < pixels.length; i++) {
                // Row-major: cell (x, y) is index y * width + x, so (2, 1) in a 3-wide map is
                // index 5.
                pixels[i] = cells[i] == CELL_FREE ? COLOR_FREE : cells[i] == CELL_WALL ? COLOR_WALL : Color.TRANSPARENT;
            }
            map = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        }
        invalidate();
    }

    public void setPath(List<int[]> path) {
        this.path = path;
        invalidate();
    }

    public void setWalls(List<int[]> walls) {
        this.walls = walls;
        invalidate();
    }

    /** The map cell {x, y} under a point of this view, or null when no map is shown. */
    public int[] toCell(float x, float y) {
        if (mapWidth <= 0 || mapHeight <= 0) return null;
        float scale = scale();
        // Undoes onDraw's centring and scaling. A 400x200 view with a 100x100 map gives scale 2
        // and offsets 100 and 0, so point (150, 50) is cell (25, 25). Results are not clamped, so
        // points in the margin give negative or too-large cells.
        return new int[]{(int) Math.floor((x - (getWidth() - mapWidth * scale) / 2) / scale),
                (int) Math.floor((y - (getHeight() - mapHeight * scale) / 2) / scale)};
    }

    private float scale() {
        // The smaller ratio keeps the whole map inside the view.
        return Math.min((float) getWidth() / mapWidth, (float) getHeight() / mapHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mapWidth <= 0 || mapHeight <= 0) return;
        float scale = scale();
        canvas.save();
        canvas.translate((getWidth() - mapWidth * scale) / 2, (getHeight() - mapHeight * scale) / 2);
        canvas.scale(scale, scale);
        if (map != null) {
            // cellPaint has no bitmap filtering, so enlarged cells keep hard edges.
            canvas.drawBitmap(map, 0, 0, cellPaint);
        }
        if (path != null && !path.isEmpty()) {
            Path line = new Path();
            for (int i = 0; i < path.size(); i++) {
                int[] p = path.get(i);
                // The +0.5 puts each point at its cell's centre. The first point starts the line
                // and each later one extends it.
                if (i == 0) line.moveTo(p[0] + 0.5f, p[1] + 0.5f);
                else line.lineTo(p[0] + 0.5f, p[1] + 0.5f);
            }
            canvas.drawPath(line, pathPaint);
            int[] robot = path.get(path.size() - 1);
            // A single-point path draws no line but still draws the robot, a circle 1.5 cells in
            // radius.
            canvas.drawCircle(robot[0] + 0.5f, robot[1] + 0.5f, 1.5f, robotPaint);
        }
        if (walls != null) {
            for (int[] w : walls) {
                // Each wall array needs at least four entries.
                canvas.drawLine(w[0] + 0.5f, w[1] + 0.5f, w[2] + 0.5f, w[3] + 0.5f, wallPaint);
            }
        }
        canvas.restore();
    }
}
