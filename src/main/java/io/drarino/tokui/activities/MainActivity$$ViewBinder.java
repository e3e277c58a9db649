/*
 * Binds the activity's two container views by resource id once its layout is set, and fails if
 * either view is missing. On unbind it clears both fields so the activity no longer holds the
 * views.
 */
package io.drarino.tokui.activities;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.main_container, "field 'mMainContainer'");
        // castView checks that the found view is a ViewGroup. The quoted field description only
        // appears in the message when the lookup or the cast fails.
        target.mMainContainer = (ViewGroup) finder.castView(view, R.id.main_container, "field 'mMainContainer'");
        view = finder.findRequiredView(source, R.id.menu_container, "field 'mMenuContainerView'");
        target.mMenuContainerView = (ViewGroup) finder.castView(view, R.id.menu_container, "field 'mMenuContainerView'");
    }

    @Override public void unbind(T target) {
        target.mMainContainer = null;
        target.mMenuContainerView = null;
    }
}
