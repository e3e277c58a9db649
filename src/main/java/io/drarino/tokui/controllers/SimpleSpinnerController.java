/*
 * Shows a spinner layout in a container through LazyViewController; showing and hiding need no
 * extra work, so both hooks are empty.
 */
package io.drarino.tokui.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

public class SimpleSpinnerController extends LazyViewController {

    public SimpleSpinnerController(ViewGroup container) {
        super(container);
    }

    @Override
    protected View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_simple_spinner, container, false);
        // Binds this controller's annotated members to the inflated view.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onShown() {

    }

    @Override
    protected void onHidden() {

    }
}
