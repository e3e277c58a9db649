/*
 * Lets the user pick one of several MenuControlItems, shown as buttons in a horizontally centred
 * FlowLayout. create inflates and attaches the control, then attaches a MenuControlPresenter and
 * starts it; the presenter fills the menu through addItem and highlights the current value through
 * selectIndex. A click stores the tapped item and asks the presenter to write the selection, which
 * commit also does, and stop releases the presenter. getValueString and getValueImageName report
 * the selected item's label and image name. If readOnly is set before items are added, the new
 * buttons are not clickable.
 */
package io.drarino.tokui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.MenuControlPresenter;

import org.apmem.tools.layouts.FlowLayout;

public class MenuControl extends FrameLayout implements View.OnClickListener, ControlView, MenuControlPresenter.MenuControlView {

    @Override
    public void start() {

    }

    @Override
    public void update() {

    }

    @Override
    public void commit() {
        presenter.writeSelection();
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void resume() {

    }

    @Override
    public void setLayoutOrientation(ControlView.LayoutOrientation layoutOrientation) {

    }

    public static final ControlView.Alignment orientations[] = null;

    private boolean readOnly;
    private FlowLayout flowLayout;
    private MenuControlPresenter presenter;
    private MenuControlPresenter.MenuControlItem selectedItem;

    public MenuControl(Context context) {
        super(context);
    }

    public MenuControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * onFinishInflate has already created flowLayout during inflate, so the presenter can add
     * buttons as soon as attachPresenter starts it. ButterKnife binds the control to itself after
     * it joins the parent.
     */
    public static MenuControl create(ControlModel controlModel,
                                      DeviceProfile.Control profileControl,
                                      DeviceModel deviceModel,
                                      ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        MenuControl control = (MenuControl)inflater.inflate(R.layout.profile_menu, viewGroup, false);
        viewGroup.addView(control);
        ButterKnife.bind(control, control);

        control.attachPresenter(new MenuControlPresenter(control, controlModel, profileControl, deviceModel), control);

        return control;
    }

    /**
     * Clears selectedItem first, so an unmatched selectedView, null included, leaves no button
     * selected and selectedItem null.
     */
    private void selectChild(View selectedView) {
        selectedItem = null;
        FlowLayout layout = flowLayout;
        final int n = layout.getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = layout.getChildAt(i);
            child.setSelected(child == selectedView);
            if (child == selectedView) {
                selectedItem = (MenuControlPresenter.MenuControlItem)child.getTag();
            }
        }
    }

    /**
     * Called by stop. presenter is set only through attachPresenter.
     */
    protected void release() {
        presenter.release();
    }

    @Override
    public void selectIndex(int index) {
        // An index outside 0 to count-1 makes getChildAt return null, which deselects every
        // button.
        selectChild(flowLayout.getChildAt(index));
    }

    @Override
    public void addItem(MenuControlPresenter.MenuControlItem item) {

        // Inflated with this as parent only for layout params; the button is added to flowLayout
        // at the end, and its tag carries the item for clicks and selection.
        Button button = (Button)LayoutInflater.from(getContext()).inflate(R.layout.profile_menu_button, this, false);

        button.setTag(item);

        if (item.label != null) {
            // Margins of 20 and horizontal padding of 20 are raw pixels.
            button.setText(item.label);
        }

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(20, 20, 20, 20);
        button.setLayoutParams(layoutParams);
        button.setPadding(20, 0, 20, 0);

        // readOnly is checked only when each button is created, so a later setIsReadOnly leaves
        // existing buttons as they are. Read-only buttons get no listener, so onClick never fires
        // for them.
        if (readOnly)
            button.setClickable(false);
        else
            button.setOnClickListener(this);

        flowLayout.addView(button);
    }

    protected void attachPresenter(MenuControlPresenter newPresenter, ViewGroup parentView) {
        // The field is assigned before start, so any call that start makes back into this view
        // finds the new presenter through getPresenter.
        presenter = newPresenter;
        presenter.start();
    }

    /*
        Getters and setters
     */

    MenuControlPresenter getPresenter() {
        return presenter;
    }

    @Override
    public MenuControlPresenter.MenuControlItem getSelectedMenuItem() {
        return selectedItem;
    }

    /**
     * Returns the index of the first button with its selected flag set, or -1 if none. onClick
     * does not set flags, so this can disagree with getSelectedMenuItem.
     */
    public int getSelectedMenuItemIndex() {

        FlowLayout layout = flowLayout;
        final int n = layout.getChildCount();
        for (int i = 0; i < n; i++) {
            if (layout.getChildAt(i).isSelected())
                return i;
        }

        return  -1;
    }

    @Override
    public String getValueImageName() {
        // null when nothing is selected; otherwise the item's imageName, which may itself be null.
        String imageName = null;
        MenuControlPresenter.MenuControlItem selectedMenuItem = getSelectedMenuItem();
        if (selectedMenuItem != null)
            imageName = selectedMenuItem.imageName;
        return imageName;
    }

    @Override
    public String getValueString() {
        // Same pattern for the label: null with no selection, otherwise the item's label.
        String valueLabel = null;
        MenuControlPresenter.MenuControlItem selectedMenuItem = getSelectedMenuItem();
        if (selectedMenuItem != null)
            valueLabel = selectedMenuItem.label;
        return valueLabel;
    }

    /*
        View.OnClickListener interface
     */

    @Override
    public void onClick(View v) {
        // Only the field changes; button highlights stay as they were until selectIndex runs.
        selectedItem = (MenuControlPresenter.MenuControlItem)v.getTag();

        presenter.writeSelection();
    }

    /*
        Android View overrides
     */

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Created in code rather than in the layout, and added as the frame's only dynamic child
        // so the buttons have somewhere to go.
        flowLayout = new FlowLayout(getContext());
        flowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(flowLayout);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // View.setEnabled does not cascade, so each existing button is switched in the loop below.
        // Buttons added later keep their own default state.
        super.setEnabled(enabled);

        FlowLayout layout = flowLayout;
        int n = layout.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = layout.getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        readOnly = isReadOnly;
    }

}
