/*
 * Overlay that fades in around a spinner controller and fades out before dismissing. start fades
 * in over 300 ms and opens a controller chosen by the app's display style; stop fades out over 300
 * ms and, when the fade ends, closes the controller and notifies the dismiss listener. The
 * isStarted flag makes repeated start or stop calls do nothing.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import io.drarino.tokui.AppSettings;
import io.drarino.tokui.controllers.FlowerSpinnerViewController;
import io.drarino.tokui.controllers.LazyViewController;
import io.drarino.tokui.controllers.SimpleSpinnerController;

public class SpinnerView extends FrameLayout implements PopupViewDismissable {
    private PopupViewDismissListener    mOnDismissListener;
    private LazyViewController          mSpinner;
    private boolean                     isStarted = false;

    public SpinnerView(Context context) {
        super(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isStarted() {
        return isStarted;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    @Override
    public void setOnDismissListener(PopupViewDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void start() {
        // Ignored while already started, so only one fade-in and one controller open per start.
        if (!isStarted) {
            isStarted = true;

            setAlpha(0f);
            animate().alpha(1f).setDuration(300);

            // Add a spinner
            if (mSpinner == null) {
                // SIMPLE gets the simple spinner; every other style gets the flower spinner.
                switch (AppSettings.DefaultSettings.displayStyle) {
                    case SIMPLE:
                        mSpinner = new SimpleSpinnerController(this);
                        break;
                    default:
                        mSpinner = new FlowerSpinnerViewController(this);
                }
                mSpinner.open();
            }
        }
    }

    public void stop() {
        if (isStarted) {
            isStarted = false;

            // Starts from full opacity so the fade-out is complete even if the fade-in had not
            // finished.
            setAlpha(1f);
            animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                // Runs after the fade: the controller is closed and released before the listener
                // learns the dismissal is complete.
                public void run() {
                    if (mSpinner != null) {
                        mSpinner.close();
                        mSpinner = null;
                    }
                    if (mOnDismissListener != null) {
                        mOnDismissListener.onComplete();
                    }
                }
            });
        }
    }

}
