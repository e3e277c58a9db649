package io.drarino.tokui.controllers;

import android.support.v4.b.p;
import android.view.ViewGroup;

public class BaseController {
    private final p activity;
    private int containerId;

    BaseController(p activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public boolean hasActiveView() {
        return false;
    }


    protected p getActivity() {
        return activity;
    }

    protected ViewGroup getContainer() {
        // The container is looked up by id on every call. It is null if the activity's layout
        // lacks that id.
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
