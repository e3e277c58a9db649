/*
 * Draws the two timer sweeps as arcs on an ArcView. Four arc specs are built once with fixed
 * colours and a 2dp width, and updateArcs redraws from two fractions. The left arc sweeps negative
 * and the right arc positive, each scaled to at most 140.
 */
package io.drarino.tokui.presenters;

import android.support.v4.content.ContextCompat;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.drawables.ArcDrawable;
import io.drarino.tokui.util.DisplayUtils2;
import io.drarino.tokui.views.ArcView;

public class TimerArcPresenter {
    final private ArcView arcView;
    final private ArcDrawable.ArcSpec leftBaseArc;
    final private ArcDrawable.ArcSpec leftArc;
    final private ArcDrawable.ArcSpec rightBaseArc;
    final private ArcDrawable.ArcSpec rightArc;

    public TimerArcPresenter(ArcView view) {
        arcView = view;
        arcView.setCap(ArcDrawable.ArcCap.CIRCLE);
        float width = DisplayUtils2.dpToPx(2, arcView.getContext());
        int arcColor = ContextCompat.getColor(arcView.getContext(), R.color.colors_brand_color_01);
        int baseColor = ContextCompat.getColor(arcView.getContext(), R.color.colors_secondary_background);
        float margin;

        // build the left base arc
        margin = DisplayUtils2.dpToPx(2, arcView.getContext());
        leftBaseArc = new ArcDrawable.ArcSpec(20, 140, width, margin);
        leftBaseArc.color = baseColor;

        // build the left drag arc
        leftArc = new ArcDrawable.ArcSpec(160, 0, width, margin);
        leftArc.color = arcColor;

        // build the right base arc
        rightBaseArc = new ArcDrawable.ArcSpec(200, 140, width, margin);
        rightBaseArc.color = baseColor;

        // build the right drag arc
        rightArc = new ArcDrawable.ArcSpec(200, 0, width, margin);
        rightArc.color = arcColor;
    }

    public void updateArcs(float leftFraction, float rightFraction) {
        // Redrawn from nothing on each call. A zero fraction leaves that side with no arcs, its
        // base arc included.
        arcView.clearArcs();

        if (leftFraction != 0) {
            // For example, a fraction of 0.5 gives -70 here and +70 on the right. A fraction of 1
            // reaches the 140 given to each base arc.
            leftArc.sweepAngle = -leftFraction * 140;
            // Base arc is added before the drag arc.
            arcView.addArc(leftBaseArc);
            arcView.addArc(leftArc);
        }

        if (rightFraction != 0) {
            rightArc.sweepAngle = rightFraction * 140;
            arcView.addArc(rightBaseArc);
            arcView.addArc(rightArc);
        }
    }
}
