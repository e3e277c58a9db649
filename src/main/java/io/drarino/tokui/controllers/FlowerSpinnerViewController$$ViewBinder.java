/*
 * Connects FlowerSpinnerViewController's view fields to the views of an inflated layout, and
 * releases them again. bind looks up thirteen views by resource id in the given source and stores
 * them on the target: the logo, four containers, four hex views and four shadow hex views. unbind
 * sets the same fields back to null.
 */
package io.drarino.tokui.controllers;

import android.view.View;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.tokui.views.HexDrawableView;

public class FlowerSpinnerViewController$$ViewBinder<T extends FlowerSpinnerViewController>
        implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails with the given field description when an id is absent, so the layout
     * must contain every one of these views. The description string only feeds that error message.
     */
    @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mLogoView = finder.findRequiredView(source, R.id.logo_view, "field 'mLogoView'");
        target.mHexContainer1 = finder.findRequiredView(source, R.id.hex_container_1, "field 'mHexContainer1'");
        target.mHexContainer2 = finder.findRequiredView(source, R.id.hex_container_2, "field 'mHexContainer2'");
        target.mHexContainer3 = finder.findRequiredView(source, R.id.hex_container_3, "field 'mHexContainer3'");
        target.mHexContainer4 = finder.findRequiredView(source, R.id.hex_container_4, "field 'mHexContainer4'");

        // The hex and shadow views go through castView because their fields are typed
        // HexDrawableView rather than View. A view of another type under the same id makes
        // castView fail, naming the field.
        View hex1 = finder.findRequiredView(source, R.id.hex_view_1, "field 'mHexView1'");
        target.mHexView1 = finder.castView(hex1, R.id.hex_view_1, "field 'mHexView1'");
        View hex2 = finder.findRequiredView(source, R.id.hex_view_2, "field 'mHexView2'");
        target.mHexView2 = finder.castView(hex2, R.id.hex_view_2, "field 'mHexView2'");
        View hex3 = finder.findRequiredView(source, R.id.hex_view_3, "field 'mHexView3'");
        target.mHexView3 = finder.castView(hex3, R.id.hex_view_3, "field 'mHexView3'");
        View hex4 = finder.findRequiredView(source, R.id.hex_view_4, "field 'mHexView4'");
        target.mHexView4 = finder.castView(hex4, R.id.hex_view_4, "field 'mHexView4'");

        View hexShadow1 = finder.findRequiredView(source, R.id.hex_view_shadow_1, "field 'mHexShadowView1'");
        target.mHexShadowView1 = finder.castView(hexShadow1, R.id.hex_view_shadow_1, "field 'mHexShadowView1'");
        View hexShadow2 = finder.findRequiredView(source, R.id.hex_view_shadow_2, "field 'mHexShadowView2'");
        target.mHexShadowView2 = finder.castView(hexShadow2, R.id.hex_view_shadow_2, "field 'mHexShadowView2'");
        View hexShadow3 = finder.findRequiredView(source, R.id.hex_view_shadow_3, "field 'mHexShadowView3'");
        target.mHexShadowView3 = finder.castView(hexShadow3, R.id.hex_view_shadow_3, "field 'mHexShadowView3'");
        View hexShadow4 = finder.findRequiredView(source, R.id.hex_view_shadow_4, "field 'mHexShadowView4'");
        target.mHexShadowView4 = finder.castView(hexShadow4, R.id.hex_view_shadow_4, "field 'mHexShadowView4'");
    }

    /**
     * Clearing every field drops the controller's references to the old view tree. The fields stay
     * null until bind runs again.
     */
    @Override public void unbind(T target) {
        target.mLogoView = null;
        target.mHexContainer1 = null;
        target.mHexContainer2 = null;
        target.mHexContainer3 = null;
        target.mHexContainer4 = null;
        target.mHexView1 = null;
        target.mHexView2 = null;
        target.mHexView3 = null;
        target.mHexView4 = null;
        target.mHexShadowView1 = null;
        target.mHexShadowView2 = null;
        target.mHexShadowView3 = null;
        target.mHexShadowView4 = null;
    }
}
