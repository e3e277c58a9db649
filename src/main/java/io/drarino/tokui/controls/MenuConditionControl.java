/*
 * Edits a menu-type rule condition by showing one button per MenuConditionItem in a horizontally
 * centred FlowLayout that onFinishInflate creates. bind creates a MenuConditionPresenter, which
 * fills the menu through addItem and marks the current choice through selectIndex. A click records
 * the tapped item and asks the presenter to save the selection, and reset saves the current item
 * the same way. Selection is kept in two places, the selected flag on each button and the
 * selectedItem field. selectChild updates both, while onClick changes only the field.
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

import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.presenters.MenuConditionPresenter;

import org.apmem.tools.layouts.FlowLayout;

public class MenuConditionControl
    extends FrameLayout
    implements View.OnClickListener, ConditionControl, MenuConditionPresenter.MenuConditionView {

    private MenuConditionPresenter presenter;
    private boolean readOnly;
    private FlowLayout flowLayout;
    private MenuConditionPresenter.MenuConditionItem selectedItem;

    public MenuConditionControl(Context context) {
        super(context);
    }

    public MenuConditionControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuConditionControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflated unattached and then added explicitly. bind must follow before any click, reset or
     * detach, since each of those uses the presenter.
     */
    public static MenuConditionControl create(ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        MenuConditionControl control = (MenuConditionControl)inflater.inflate(R.layout.condition_menu, viewGroup, false);
        viewGroup.addView(control);

        return control;
    }

    /**
     * Clears selectedItem first, so if selectedView is not one of the children, for example null,
     * no button stays selected and selectedItem ends null. Only the matching child gets its flag
     * set, and its tag becomes the selected item.
     */
    private void selectChild(View selectedView) {
        selectedItem = null;
        FlowLayout layout = flowLayout;
        final int n = layout.getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = layout.getChildAt(i);
            child.setSelected(child == selectedView);
            if (child == selectedView) {
                selectedItem = (MenuConditionPresenter.MenuConditionItem)child.getTag();
            }
        }
    }

    @Override
    public void selectIndex(int index) {
        // getChildAt returns null for an index outside 0 to count-1, which deselects every button.
        selectChild(flowLayout.getChildAt(index));
    }

    /*
        ConditionControl interface
     */

    @Override
    public void bind(DeviceRuleCriteria criteria,  DeviceProfile.Control profileControl, DeviceModel deviceModel) {
        presenter = new MenuConditionPresenter(this, criteria);
        presenter.bind(profileControl, deviceModel);
    }

    @Override
    public void addItem(MenuConditionPresenter.MenuConditionItem item) {

        // The parent is passed only for layout params and the button is not attached here; it is
        // added to flowLayout at the end.
        Button button = (Button)LayoutInflater.from(getContext()).inflate(R.layout.profile_menu_button, this, false);

        // The tag carries the item, so onClick and selectChild can recover it from the button.
        button.setTag(item);

        // With a null label the button keeps whatever text the layout gives it.
        if (item.label != null) {
            button.setText(item.label);
        }

        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Margins of 20 on each side and horizontal padding of 20 are raw pixels, not dp; vertical
        // padding is 0.
        layoutParams.setMargins(20, 20, 20, 20);
        button.setLayoutParams(layoutParams);
        button.setPadding(20, 0, 20, 0);

        // Every button gets this listener.
        button.setOnClickListener(this);

        flowLayout.addView(button);
    }

    @Override
    public void reset() {
        presenter.saveSelection();
    }

    /*
        Getters and setters
     */

    MenuConditionPresenter getPresenter() {
        return presenter;
    }

    @Override
    public MenuConditionPresenter.MenuConditionItem getSelectedMenuItem() {
        return selectedItem;
    }

    /**
     * Returns the position of the first button whose selected flag is set, or -1 when none is.
     * Because onClick does not set flags, this can differ from getSelectedMenuItem.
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

    /*
        View.OnClickListener interface
     */

    @Override
    public void onClick(View v) {
        // Only selectedItem changes; the buttons' selected flags are left as they were.
        selectedItem = (MenuConditionPresenter.MenuConditionItem)v.getTag();

        presenter.saveSelection();
    }

    /*
        Android view overrides
     */

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Requires bind to have run, because presenter is only assigned there.
        presenter.release();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);

        // The FlowLayout is built in code and added as the frame's child after inflation, so
        // addItem can work only after onFinishInflate.
        flowLayout = new FlowLayout(getContext());
        flowLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(flowLayout);
    }

    @Override
    public void setIsReadOnly(boolean isReadOnly) {
        readOnly = isReadOnly;
    }
}
