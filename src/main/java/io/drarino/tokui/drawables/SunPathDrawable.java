/*
 * Places time markers on a dial. Each point is an ArcDrawable arc spec whose start angle comes
 * from the time of day, and it is kept together with that time in a list. clearArcs empties that
 * list along with the arcs, so pointCount matches the arcs.
 */
package io.drarino.tokui.drawables;

import java.util.ArrayList;

public class SunPathDrawable extends ArcDrawable {

    private ArrayList<DialPoint> points = new ArrayList<>(3);
    private float radius;

    public static class DialPoint {
        public ArcDrawable.ArcSpec arc;
        public int time;
    }

    //-----------------------------------------------------------------------------
    // ArcDrawable
    //-----------------------------------------------------------------------------

    @Override
    public void clearArcs() {
        points.clear();
        super.clearArcs();
    }

    //-----------------------------------------------------------------------------
    // SunPathDrawable
    //-----------------------------------------------------------------------------

    public void setRadius(float value) {
        radius = value;
    }

    public int pointCount() {
        return points.size();
    }

    public DialPoint addPoint(int time) {
        ArcDrawable.ArcSpec arc = new ArcDrawable.ArcSpec();

        // The number of seconds in a day, so time is taken to be in seconds.
        final int m24Hours = 24*60*60;

        // convert the time of day to an angle on the dial
        arc.startAngle = (time % m24Hours) / (float)m24Hours * 360.0f + 270.0f;
        // Uses the radius set before this call; later setRadius calls do not move points already
        // added.
        arc.inset = radius;
        arc.strokeWidth = 0;
        addArc(arc);

        DialPoint point = new DialPoint();
        point.time = time;
        point.arc = arc;
        points.add(point);
        return point;
    }
}
