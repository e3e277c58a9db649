/*
 * Shows one form error message in a popup window above a field view and remembers that view as the
 * anchor. The popup and the inflated error layout are created once in the constructor and reused.
 * showError first hides any popup already open, then fills in the text, measures the layout and
 * places the popup above the field. A touch-down passed to the popup dismisses it and clears the
 * anchor, as hideError does. isErrorShowing and getAnchor let the form manager keep to one popup
 * and close it when its own field becomes valid.
 */
package io.drarino.tokui.form;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

public class ErrorPopup {
    private Context context;
    private LayoutInflater inflater;
    private PopupWindow popup;
    private View errorView;
    private View anchor;

    public ErrorPopup(Context context) {
        this.context = context;
        popup = new PopupWindow(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        errorView = inflater.inflate(R.layout.form_error_view, null);
    }

    /**
     * A field that is not a view is ignored: nothing is shown and the anchor stays as it was.
     */
    void showError(FormField field, String error) {
        if (field instanceof View) {
            View view = (View) field;

                // Hiding first clears the old anchor, so the anchor set at the end always belongs
                // to the popup now on screen.
                hideError();

                popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
                popup.setOutsideTouchable(true);
                popup.setTouchable(true);
                popup.setFocusable(false);
                // The drawable is fully transparent, so only the inflated error layout is visible.
                popup.setBackgroundDrawable(new ColorDrawable(0x00000000));


                popup.setContentView(errorView);
                int location[] = new int[2];
                view.getLocationOnScreen(location);
                Rect anchorRect = new Rect(
                    location[0],
                    location[1],
                    location[0] + view.getWidth(),
                    location[1] + view.getHeight()
                );

                // Set text
                TextView errorTextView = (TextView) errorView.findViewById(R.id.form_error_text);
                errorTextView.setText(error);

                errorView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // The measured height is needed before showing, because it sets the vertical
                // offset passed to showAsDropDown.
                int popupHeight = errorView.getMeasuredHeight();
                int popupWidth = errorView.getMeasuredWidth();

                int popupLeft = anchorRect.centerX() - (popupWidth / 2);
                int popupTop = anchorRect.top - popupHeight - 30;

                popup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            anchor = null;
                            popup.dismiss();
                        }
                        // Returning true consumes every touch, so the error layout never receives
                        // touch events itself.
                        return true;
                    }
                });

                // showAsDropDown places the popup below the view. Shifting it up by the popup
                // height, the view height and 30 pixels puts its bottom 30 pixels above the field.
                // For example, a 60 px popup over a 100 px field gets an offset of -190.
                // Gravity.RIGHT aligns it with the view's right edge.
                popup.showAsDropDown(view, 0, -(popupHeight + view.getHeight() + 30), Gravity.RIGHT);

                anchor = view;
        }
    }

    boolean isErrorShowing() {
        return popup != null && popup.isShowing();
    }

    void hideError() {
        if (popup != null && popup.isShowing()) {

            anchor = null;

            popup.dismiss();
        }
    }

    View getAnchor() {
        return anchor;
    }
}
