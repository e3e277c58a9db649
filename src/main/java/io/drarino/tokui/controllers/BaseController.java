/*
 * Base for screen controllers that hold a FragmentActivity and the id of a container view; every
 * lifecycle hook is empty and both boolean queries return false until a subclass overrides them.
 */
package io.drarino.tokui.controllers;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

public class BaseController {
    private final FragmentActivity activity;
    private int containerId;

    BaseController(FragmentActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public boolean hasActiveView() {
        return false;
    }


    protected FragmentActivity getActivity() {
        return activity;
    }

    protected ViewGroup getContainer() {
        // Looked up by id on every call rather than cached.
        return (ViewGroup)getActivity().findViewById(containerId);
    }

    public void onPause() {}
    public void onResume() {}

    public void start() { }

    public void stop() { }

    public boolean onBackPressed() {
        return false;

    }
}
