/*
 * A Google MapView that claims drag gestures for itself. Inside a scrolling container, a drag then
 * pans the map instead of scrolling the page. On finger down it asks an ancestor to stop
 * intercepting touches, and on finger up it lets that ancestor intercept again. The ancestor is
 * the one given to setViewParent, or the direct parent when none is set.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class ScrollableMapView extends MapView {
    public ScrollableMapView(Context context) {
        super(context);
    }

    public ScrollableMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollableMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    private ViewParent mViewParent;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // getAction is compared whole, so only the plain first-finger down and last-finger up
        // match. Secondary-pointer actions carry index bits and fall through.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Disallow the parent to intercept touch events.
                if (mViewParent == null) {
                    // A ViewGroup passes this request on to its own parent, so every ancestor up
                    // the chain stops intercepting.
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_UP:
                // Allow the parent to intercept touch events.
                if (mViewParent == null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    mViewParent.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        // Handle MapView's touch events.
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Lets the caller choose which ancestor receives the requests; passing null reverts to the
     * direct parent.
     */
    public void setViewParent(ViewParent mViewParent) {
        this.mViewParent = mViewParent;
    }
}
