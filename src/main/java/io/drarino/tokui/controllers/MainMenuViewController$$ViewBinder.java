/*
 * Connects MainMenuViewController's view fields to an inflated menu layout, and clears them again.
 * The background, linear item layout and menu container are required views, and lookup fails with
 * the field description when one is absent. The radial layout and both nexus hex views are
 * optional and end up null when the layout lacks them, which is why the controller null-checks
 * those three.
 */
package io.drarino.tokui.controllers;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.HexView;
import io.drarino.tokui.views.RadialLayout;

public class MainMenuViewController$$ViewBinder<T extends MainMenuViewController>
        implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mMenuBackground = finder.findRequiredView(source, R.id.menu_background, "field 'mMenuBackground'");
        View menu2 = finder.findOptionalView(source, R.id.menu_item_radial_layout, null);
        target.mMenuRadialLayout = finder.castView(menu2, R.id.menu_item_radial_layout, "field 'mMenuRadialLayout'");
        View menu1 = finder.findRequiredView(source, R.id.menu_item_linear_layout, "field 'mMenuLinearLayout'");
        target.mMenuLinearLayout = finder.castView(menu1, R.id.menu_item_linear_layout, "field 'mMenuLinearLayout'");
        View nexus1 = finder.findOptionalView(source, R.id.nexus_image_radial, null);
        target.mNexusHexRadial = finder.castView(nexus1, R.id.nexus_image_radial, "field 'mNexusHexRadial'");
        View nexus2 = finder.findOptionalView(source, R.id.nexus_image_linear, null);
        target.mNexusHexLinear = finder.castView(nexus2, R.id.nexus_image_linear, "field 'mNexusHexLinear'");
        target.mMenuContainer = finder.findRequiredView(source, R.id.menu_container, "field 'mMenuContainer'");
    }

    /**
     * Nulling all six fields releases the old view tree until bind runs again.
     */
    @Override public void unbind(T target) {
        target.mMenuBackground = null;
        target.mMenuRadialLayout = null;
        target.mMenuLinearLayout = null;
        target.mNexusHexRadial = null;
        target.mNexusHexLinear = null;
        target.mMenuContainer = null;
    }
}
