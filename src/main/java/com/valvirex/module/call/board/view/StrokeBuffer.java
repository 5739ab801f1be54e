/*
 * Holds one stroke while it is drawn and turns it into outgoing line messages. Incoming points
 * queue in rawPoints; smoothPoints moves them to smoothedPoints in groups and fills a caller array
 * with control points built from midpoints between neighbours, and canSmooth reports whether such
 * a group is ready. Points added with addPoint wait in points until buildLineMessage packs them
 * into a LineMessage, where the first message carries width and color and later ones only
 * coordinates. Setting started lets both smoothPoints and buildLineMessage work on smaller
 * remainders.
 */
package com.valvirex.module.call.board.view;

import com.valvirex.module.call.board.data.LineMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StrokeBuffer {
    private static final float[] DEFAULT_COLOR = {1, 0, 0, 1};
    private float[] color;
    private int lineWidth;
    /**
     * Stays -1 unless the three-argument constructor supplies an id.
     */
    private long strokeId;
    private List<BoardPoint> smoothedPoints;
    private boolean started;
    private ArrayList<Vec2f> vertices;
    /**
     * Raw points not yet consumed; the first one left after a group is only peeked, so the next
     * group can start from it.
     */
    private List<BoardPoint> rawPoints;
    /**
     * Points waiting for buildLineMessage; each message it builds empties this list.
     */
    private List<BoardPoint> points;
    /**
     * Set after the first message, which is the only one that carries width and color.
     */
    private boolean pathSent;

    public StrokeBuffer(float[] color, int lineWidth) {
        // smoothPoints and markProcessed, which move points between these two lists, are
        // synchronized on this buffer.
        this.smoothedPoints = Collections.synchronizedList(new ArrayList<>());
        this.rawPoints = Collections.synchronizedList(new ArrayList<>());
        this.color = color;
        this.lineWidth = lineWidth;
        this.strokeId = -1;
        this.started = false;
        this.vertices = new ArrayList<>(3);
        this.points = new ArrayList<>(4);
        this.pathSent = false;
    }

    public StrokeBuffer(float[] color, int lineWidth, long strokeId) {
        this(color, lineWidth);
        this.strokeId = strokeId;
    }

    /**
     * Casts to int before formatting, so the 32-bit RGBA value prints unsigned: 0xff6666ff gives
     * "#ff6666ff", and 0 gives "#0".
     */
    private String toHexColor(long color) {
        return "#" + Integer.toHexString((int) color);
    }

    /**
     * Fills points, which needs length at least 4, and returns how many entries to use, or 0 when
     * no group is ready. Without started, each branch leaves at least one raw point for lookahead.
     */
    public synchronized int smoothPoints(BoardPoint[] points) {
        int pointsToSmooth = 0;
        // First group: four raw points plus a peek at the fifth. All four become smoothed, but the
        // last slot is replaced by the midpoint of the third point and the peeked one; (10,20) and
        // (30,40) give (20,30).
        if (smoothedPoints.isEmpty() && rawPoints.size() > 4) {
            points[0] = rawPoints.remove(0);
            points[1] = rawPoints.remove(0);
            points[2] = rawPoints.remove(0);
            points[3] = rawPoints.remove(0);
            BoardPoint q = rawPoints.get(0);
            moveToSmoothed(points[0]);
            moveToSmoothed(points[1]);
            moveToSmoothed(points[2]);
            moveToSmoothed(points[3]);
            int x = (points[2].getX() + q.getX()) / 2;
            int y = (points[2].getY() + q.getY()) / 2;
            points[3] = new BoardPoint(x, y);
            pointsToSmooth = 4;
        } else if (!smoothedPoints.isEmpty() && rawPoints.size() > 3) {
            // Reads the second-to-last smoothed point, so the list must hold at least two.
            BoardPoint p = smoothedPoints.get(smoothedPoints.size() - 2);
            points[1] = rawPoints.remove(0);
            int x = (p.getX() + points[1].getX()) / 2;
            int y = (p.getY() + points[1].getY()) / 2;
            points[0] = new BoardPoint(x, y);
            points[2] = rawPoints.remove(0);
            points[3] = rawPoints.remove(0);
            BoardPoint q = rawPoints.get(0);
            moveToSmoothed(points[1]);
            moveToSmoothed(points[2]);
            moveToSmoothed(points[3]);
            x = (points[2].getX() + q.getX()) / 2;
            y = (points[2].getY() + q.getY()) / 2;
            points[3] = new BoardPoint(x, y);
            pointsToSmooth = 4;
        } else if (isStarted()) {
            if (smoothedPoints.isEmpty() && rawPoints.size() > 2) {
                points[0] = rawPoints.remove(0);
                points[1] = rawPoints.remove(0);
                points[2] = rawPoints.get(0);
                moveToSmoothed(points[0]);
                moveToSmoothed(points[1]);
                // Integer midpoint, truncated: (3,4) and (6,9) give (4,6).
                int x = (points[1].getX() + points[2].getX()) / 2;
                int y = (points[1].getY() + points[2].getY()) / 2;
                points[2] = new BoardPoint(x, y);
                pointsToSmooth = 3;
            } else if (!smoothedPoints.isEmpty() && rawPoints.size() > 1) {
                BoardPoint p = smoothedPoints.get(smoothedPoints.size() - 1);
                points[1] = rawPoints.remove(0);
                int x = (p.getX() + points[1].getX()) / 2;
                int y = (p.getY() + points[1].getY()) / 2;
                points[0] = new BoardPoint(x, y);
                points[2] = rawPoints.get(0);
                moveToSmoothed(points[1]);
                x = (points[1].getX() + points[2].getX()) / 2;
                y = (points[1].getY() + points[2].getY()) / 2;
                points[2] = new BoardPoint(x, y);
                pointsToSmooth = 3;
            } else if (smoothedPoints.isEmpty() && rawPoints.size() > 1) {
                points[0] = rawPoints.remove(0);
                points[1] = rawPoints.remove(0);
                moveToSmoothed(points[0]);
                moveToSmoothed(points[1]);
                pointsToSmooth = 2;
            } else if (!smoothedPoints.isEmpty() && rawPoints.size() >= 1) {
                // Starts from the last smoothed point itself rather than a midpoint, joining it to
                // the final raw point.
                points[0] = smoothedPoints.get(smoothedPoints.size() - 1);
                points[1] = rawPoints.remove(0);
                moveToSmoothed(points[1]);
                pointsToSmooth = 2;
            }
        }
        return pointsToSmooth;
    }

    public long getStrokeId() {
        return strokeId;
    }

    /**
     * Returns null until enough points wait: more than 4 for the first message or more than 3
     * after it, dropping to more than 1 and more than 0 once started. The rgb argument is 24-bit;
     * with 0x2081bf, TRANSLUCENT gives "#2081bf7f", OPAQUE gives "#2081bfff", and ERASER sends
     * "#0".
     */
    public LineMessage buildLineMessage(long rgb, PenType penType) {
        if ((!started && ((!pathSent && points.size() > 4) || (pathSent && points.size() > 3)) || (started && ((!pathSent && points.size() > 1) || (pathSent && points.size() > 0))))) {
            LineMessage lineMessage = new LineMessage();
            for (int i = 0, pointsSize = this.points.size(); i < pointsSize; i++) {
                BoardPoint point = this.points.get(i);
                LineMessage.PointInfo info = new LineMessage.PointInfo();
                info.setX(point.getX());
                info.setY(point.getY());
                if (!pathSent && i == 0) {
                    info.setLineWidth(getLineWidth());
                    // RGB followed by an alpha byte
                    long color = rgb << 8;
                    if (PenType.TRANSLUCENT == penType) {
                        color |= 0x7f;
                    } else if (PenType.ERASER == penType) {
                        color = 0x00;
                    } else {
                        color |= 0xff;
                    }
                    info.setColor(toHexColor(color));
                } else if (isStarted() && i == pointsSize - 1) {
                    info.setLineWidth(0);
                }
                lineMessage.p.add(info);
            }
            // Sent points are dropped and pathSent is set, so later messages omit width and color
            // and the point threshold lowers by one.
            this.points.clear();
            pathSent = true;
            return lineMessage;
        }
        return null;
    }

    public synchronized void addRawPoint(BoardPoint point) {
        rawPoints.add(point);
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * Moves one point from the raw queue to the smoothed queue; if the point is not in the raw
     * queue it is still appended.
     */
    public synchronized void markProcessed(BoardPoint point) {
        rawPoints.remove(point);
        smoothedPoints.add(point);
    }

    public float[] getColor() {
        return color;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    /**
     * Not synchronized itself. Inside smoothPoints it runs under that method's lock, and there the
     * point was already removed from rawPoints, so only the append has an effect.
     */
    public void moveToSmoothed(BoardPoint point) {
        rawPoints.remove(point);
        smoothedPoints.add(point);
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized boolean containsSmoothed(BoardPoint point) {
        return smoothedPoints.contains(point);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Vec2f> getVertices() {
        return vertices;
    }

    public void addPoint(BoardPoint point) {
        points.add(point);
    }

    /**
     * Mirrors the branch conditions of smoothPoints, so true means the next call returns a nonzero
     * count.
     */
    public synchronized boolean canSmooth() {
        return (smoothedPoints.isEmpty() && rawPoints.size() > 4) ||
                (!smoothedPoints.isEmpty() && rawPoints.size() > 3) ||
                (isStarted() &&
                        ((smoothedPoints.isEmpty() && rawPoints.size() >= 2) ||
                                ((!smoothedPoints.isEmpty() && rawPoints.size() >= 1))
                        )
                );
    }

    /**
     * Newest point of the stroke: the last raw one if any, else the last smoothed one, else null.
     */
    public synchronized BoardPoint getLastPoint() {
        BoardPoint point = null;
        if (rawPoints.size() > 0) {
            point = rawPoints.get(rawPoints.size() - 1);
        } else if (smoothedPoints.size() > 0) {
            point = smoothedPoints.get(smoothedPoints.size() - 1);
        }
        return point;
    }
}
