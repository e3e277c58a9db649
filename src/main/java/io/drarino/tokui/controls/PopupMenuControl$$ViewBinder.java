/*
 * Connects a PopupMenuControl to the views in its inflated layout. bind looks up each required
 * view by id, casts it to the field's declared type and stores it on the target. It also attaches
 * debounced click listeners that forward taps on the state image to onClickControl and taps on the
 * scrim to onClickDismiss. unbind clears the same ten fields so the target no longer holds these
 * view references. bind must run before any control code reads these fields; PopupMenuControl
 * calls ButterKnife.bind in onFinishInflate.
 */
package io.drarino.tokui.controls;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.kenmore.airconditioner.R;

public class PopupMenuControl$$ViewBinder<T extends PopupMenuControl> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // Reused for each lookup that also needs a cast or a listener, so the listener is attached
        // before the variable is reassigned.
        View view;

        target.mControlViewContainer = (View) finder.findRequiredView(source, R.id.popup_menu_control_container, "field 'mControlViewContainer'");

        // The description names both the field and the click method, so a missing-id error points
        // at both bindings.
        view = (View) finder.findRequiredView(source, R.id.popup_menu_state, "field 'mMenuState' and method 'onClickControl'");
        target.mMenuState = (ImageView) finder.castView(view, R.id.popup_menu_state, "field 'mMenuState'");

        // The debouncing listener drops repeat taps that arrive before the previous one is
        // handled, so one burst of taps arranges the menu only once.
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                target.onClickControl();
            }
        });


        target.mPopupMenuContainer = (View) finder.findRequiredView(source, R.id.popup_menu_container, "field 'mPopupMenuContainer'");

        view = (View) finder.findRequiredView(source, R.id.popup_menu_view, "field 'mPopupMenuView'");
        target.mPopupMenuView = (ViewGroup) finder.castView(view, R.id.popup_menu_view, "field 'mPopupMenuView'");

        target.mPopupMenuBackgroundView = (View) finder.findRequiredView(source, R.id.scroll_background_view, "field 'mPopupMenuBackgroundView'");

        view = (View) finder.findRequiredView(source, R.id.horizontal_scroll_container, "field 'mHorizontalScroll'");
        target.mHorizontalScroll = (HorizontalScrollView) finder.castView(view, R.id.horizontal_scroll_container, "field 'mHorizontalScroll'");

        view = (View) finder.findRequiredView(source, R.id.vertical_scroll_container, "field 'mVerticalScroll'");
        target.mVerticalScroll = (ScrollView) finder.castView(view, R.id.vertical_scroll_container, "field 'mVerticalScroll'");

        view = (View) finder.findRequiredView(source, R.id.horizontal_popup_menu_button_container, "field 'mHorizontalPopupMenuContainerView'");
        target.mHorizontalPopupMenuContainerView = (LinearLayout) finder.castView(view, R.id.horizontal_popup_menu_button_container, "field 'mHorizontalPopupMenuContainerView'");

        view = (View) finder.findRequiredView(source, R.id.vertical_popup_menu_button_container, "field 'mVerticalPopupMenuContainerView'");
        target.mVerticalPopupMenuContainerView = (LinearLayout) finder.castView(view, R.id.vertical_popup_menu_button_container, "field 'mVerticalPopupMenuContainerView'");

        // No cast is needed because the scrim field is a plain View.
        view = (View) finder.findRequiredView(source, R.id.popup_menu_scrim, "field 'mPopupMenuScrim' and method 'onClickDismiss'");
        target.mPopupMenuScrim = view;

        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View clickedView) {

                // The tapped view is passed on to match the onClickDismiss(View) signature.
                target.onClickDismiss(clickedView);
            }
        });
    }

    /**
     * Nulls every field that bind set; the click listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {

        target.mControlViewContainer = null;
        target.mMenuState = null;
        target.mPopupMenuContainer = null;
        target.mPopupMenuView = null;
        target.mPopupMenuBackgroundView = null;
        target.mHorizontalScroll = null;
        target.mVerticalScroll = null;
        target.mHorizontalPopupMenuContainerView = null;
        target.mVerticalPopupMenuContainerView = null;
        target.mPopupMenuScrim = null;
    }
}
