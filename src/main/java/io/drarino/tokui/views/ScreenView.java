/*
 * Base for full screens hosted in the view with id main_container in the window's root view.
 * inflateView inflates a layout into that container without attaching it, adds it, and returns it
 * as the caller's type. stop detaches the screen. Subclasses override onBackPressed and return
 * true to consume a back press; the default declines it.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kenmore.airconditioner.R;

public class ScreenView extends FrameLayout {
    public ScreenView(Context context) {
        super(context);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static ViewGroup getMainContainer(View view) {
        return (ViewGroup) view.getRootView().findViewById(R.id.main_container);
    }

    public static <T extends ScreenView> T inflateView(int layoutId, View view) {
        ViewGroup mainContainer = getMainContainer(view);
        View rv = LayoutInflater.from(view.getContext()).inflate(layoutId, mainContainer, false);
        mainContainer.addView(rv);
        // An unchecked cast: if the layout root is not a T, the ClassCastException surfaces where
        // the caller assigns the result.
        return (T) rv;
    }

    public void stop() {
        // The parent check makes a second stop, or a stop on a screen never added, do nothing.
        if (getParent() != null) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    public boolean onBackPressed() {
        return false;
    }
}
