/*
 * Hexagonal tile that shows a device model's name, a gauge drawable, an off, on or running state,
 * a pending indicator while the model waits for an update, and a corner badge for firmware-update
 * progress or an error. While the view is attached to a window it subscribes to the model's
 * update, error and profile streams, delivers them on the main thread and sends each to a handler
 * that refreshes the tile. Detaching drops all three subscriptions. The progress arc and the error
 * icon share a single badge slot, which is drawn over a fixed background and positioned from the
 * hex size.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.kenmore.airconditioner.R;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;
import io.drarino.sdk.client.drarino.models.DrarinoError;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.tokui.drawables.HexDrawable;
import io.drarino.tokui.drawables.ProgressArcDrawable;
import io.drarino.tokui.drawables.SpinnerDrawable;
import io.drarino.tokui.util.DeviceUiHelper;

public class DeviceHexView extends HexView {
    private Drawable mErrorDrawable;
    private ProgressArcDrawable mProgressDrawable;
    /**
     * The one badge drawn by onDraw. It points at the progress arc, at the error icon, or is null,
     * and when it is null the badge background is not drawn either.
     */
    private Drawable mBadgeDrawable;
    private Drawable mBadgeBackgroundDrawable;
    private String mStateString;
    private DeviceModel mDeviceModel;

    private Subscription mDeviceUpdateSubscription;
    private Subscription mDeviceErrorSubscription;
    private Subscription mDeviceProfileSubcription;

    /**
     * The three observers are created once in init and reused each time setupDeviceModel
     * subscribes again.
     */
    private DeviceModelObserver mDeviceModelObserver;
    private DeviceErrorObserver mDeviceErrorObserver;
    private DeviceProfileObserver mDeviceProfileObserver;

    public DeviceHexView(Context context) {
        super(context);
        init();
    }

    /**
     * Subscribes right away, even before the view is attached. onAttachedToWindow calls
     * setupDeviceModel again, and that call clears the earlier subscriptions first, so they are
     * not doubled.
     */
    public DeviceHexView(Context context, DeviceModel deviceModel) {
        super(context);
        init();

        setDeviceModel(deviceModel);
    }

    public DeviceHexView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceHexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mDeviceModelObserver = new DeviceModelObserver(this);
        mDeviceErrorObserver = new DeviceErrorObserver(this);
        mDeviceProfileObserver = new DeviceProfileObserver(this);

        // The badge background is loaded once per view and is shared by both kinds of badge.
        mBadgeBackgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.hex_badge_bg);
    }

    /**
     * Example with getHexSize returning 50 px at density 2: hexHeight is 100 and the background
     * square is 28 by 28, placed at left 36 and top 14 (7 dp). The background bottom is 14 + 28.6,
     * which truncates to 42. A badge with an intrinsic size of 40 by 20 is clamped to 28 by 20 and
     * centred at 36, 18, 64, 38. Each axis is clamped on its own, so the aspect ratio is not kept.
     * The caller must make sure mBadgeDrawable is non-null.
     */
    private void layoutBadge() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        final float hexHeight = 2 * getHexSize(getResources());
        final float bgWidth = hexHeight * 0.28f;
        final float bgHeight = bgWidth;
        final float dipToPx7 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, dm);
        float bgLeft = (hexHeight - bgWidth) / 2;
        float bgTop = dipToPx7;
        float bgRight = bgLeft + bgWidth;
        float bgBottom = bgTop + (hexHeight * 0.286f);
        mBadgeBackgroundDrawable.setBounds((int) bgLeft, (int) bgTop, (int) bgRight, (int) bgBottom);

        // possible for drawable to not have size
        float drawableHeight = mBadgeDrawable.getIntrinsicHeight();
        float drawableWidth = mBadgeDrawable.getIntrinsicWidth();
        // A drawable reports -1 when it has no intrinsic size. In that case it fills the whole
        // background square instead of being centred.
        if (drawableHeight != -1 && drawableWidth != -1) {
            if (drawableWidth > bgWidth) {
                drawableWidth = bgWidth;
            }

            if (drawableHeight > bgHeight) {
                drawableHeight = bgHeight;
            }

            float left = bgLeft + ((bgWidth / 2) - (drawableWidth / 2));
            float top = bgTop + ((bgHeight / 2) - (drawableHeight / 2));

            mBadgeDrawable.setBounds(
                    (int) left,
                    (int) top,
                    (int) (left + drawableWidth),
                    (int) (top + drawableHeight));

        } else {
            mBadgeDrawable.setBounds(
                    (int)bgLeft,
                    (int)bgTop,
                    (int)bgRight,
                    (int)(bgTop + bgHeight));
        }
    }

    /**
     * The error icon is loaded once; it becomes the badge on first creation or when no badge is
     * set.
     */
    private void onDeviceModelError(DrarinoError error) {
        // On the first error the icon replaces any current badge, including a progress arc. On
        // later errors it only fills an empty slot, so a progress arc set since then stays in
        // place. The error value itself is not read.
        if (mErrorDrawable == null) {
            mErrorDrawable = ContextCompat.getDrawable(getContext(), R.drawable.error_badge_icon_exclamation_point);
            mBadgeDrawable = mErrorDrawable;
            invalidate();
        } else if (mBadgeDrawable == null) {
            mBadgeDrawable = mErrorDrawable;
            invalidate();
        }

        if (mBadgeDrawable != null) {
            layoutBadge();
        }
    }

    private void onDeviceModelUpdate(DeviceModel deviceModel) {
        if (deviceModel != null) {
            setText(deviceModel.getName());

            // A gauge is built only when there is no drawable yet or the current one is a
            // SpinnerDrawable, so an existing gauge survives later updates. If createGauge returns
            // null, the current drawable stays.
            if ((getDrawable() == null) || (getDrawable() instanceof SpinnerDrawable)) {
                final HexDrawable drawable = DeviceUiHelper.createGauge(getContext(), deviceModel);
                if (drawable != null) {
                    setDrawable(drawable);
                }
            }

            // updateState reads the mDeviceModel field, not this argument, so a model has to be
            // bound.
            updateState();

            if (deviceModel.getState() == DeviceModel.State.WAITING_FOR_UPDATE) {
                startPending();
            }
            else {
                stopPending();
            }

            // The progress arc is reused while the update runs. When the update ends, the slot is
            // cleared only if an arc had been made. Order example: with an update running and an
            // error present, the arc takes the slot first, and then the error icon replaces it
            // only when no icon had been loaded earlier.
            if (deviceModel.isOTAInProgress()) {
                if (mProgressDrawable == null) {
                    mProgressDrawable = new ProgressArcDrawable(getContext());
                }

                mBadgeDrawable = mProgressDrawable;
                mProgressDrawable.setPercent(deviceModel.getOTAProgress());
                invalidate();
            }
            else if (mProgressDrawable != null) {
                mProgressDrawable = null;
                mBadgeDrawable = null;
                invalidate();
            }

            if (deviceModel.getLastError() != null) {
                onDeviceModelError(deviceModel.getLastError());
            }
            else if (mErrorDrawable != null) {
                mErrorDrawable = null;
                mBadgeDrawable = null;
                invalidate();
            }

            // Bounds are computed after the badge is chosen because they depend on that drawable's
            // intrinsic size.
            if (mBadgeDrawable != null) {
                layoutBadge();
            }
        }
    }

    private void onDeviceProfileUpdate(DeviceModel deviceModel) {
        if (deviceModel != null) {
            // Clearing the drawable makes onDeviceModelUpdate build a new gauge for the changed
            // profile.
            setDrawable(null);
            onDeviceModelUpdate(deviceModel);
        }
    }

    private void setupDeviceModel() {
        // Clearing the old subscriptions first, and assigning the helper's result back, keeps
        // repeated calls from setDeviceModel and attach from stacking subscriptions.
        mDeviceUpdateSubscription = RxUtils.unsubscribe(mDeviceUpdateSubscription);
        mDeviceErrorSubscription = RxUtils.unsubscribe(mDeviceErrorSubscription);
        mDeviceProfileSubcription = RxUtils.unsubscribe(mDeviceProfileSubcription);

        if (mDeviceModel != null) {
            mDeviceUpdateSubscription = mDeviceModel.getUpdateObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mDeviceModelObserver);

            mDeviceErrorSubscription = mDeviceModel.getErrorObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mDeviceErrorObserver);

            mDeviceProfileSubcription = mDeviceModel.getProfileObservable()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mDeviceProfileObserver);

            // A synchronous refresh shows the model's current state without waiting for the first
            // emission.
            onDeviceModelUpdate(mDeviceModel);
        }
    }

    private void updateState() {
        // The state stays OFF when the model is unavailable, and also when isRunning throws. The
        // exception is logged rather than passed on.
        State state = State.OFF;

        final DeviceModel model = mDeviceModel;
        if (model.isAvailable()) {
            try {
                state = (model.isRunning()) ? State.RUNNING : State.ON;
            } catch (Exception exc) {
                Analytics.logError(exc);
            }
        }

        setState(state);
    }

    public DeviceModel getDeviceModel() {
        return mDeviceModel;
    }

    public String getInfoText() {
        // mStateString falls back to an empty string when it is null.
        return (mStateString != null) ? mStateString : "";
    }

    @Override
    public String getTitle() {
        return (mDeviceModel != null) ? mDeviceModel.getName() : "";
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setupDeviceModel();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The model stays bound, so the next attach subscribes again through setupDeviceModel.
        mDeviceUpdateSubscription = RxUtils.unsubscribe(mDeviceUpdateSubscription);
        mDeviceErrorSubscription = RxUtils.unsubscribe(mDeviceErrorSubscription);
        mDeviceProfileSubcription = RxUtils.unsubscribe(mDeviceProfileSubcription);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The hex content is drawn first, then the badge background, then the badge on top.
        super.onDraw(canvas);

        if (mBadgeDrawable != null) {
            mBadgeBackgroundDrawable.draw(canvas);
            mBadgeDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // layoutBadge sizes from getHexSize(getResources()) and not from w or h. The relayout here
        // covers a badge that was set before the view had a size.
        if (mBadgeDrawable != null) {
            layoutBadge();
        }
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        // Passing null clears the subscriptions without a refresh, so the tile keeps its last text
        // and drawable.
        mDeviceModel = deviceModel;
        setupDeviceModel();
    }

    /**
     * onCompleted and onError are empty, so a stream that ends or fails leaves the tile as it was.
     */
    private class DeviceModelObserver extends RxUtils.ViewObserver<ControlModel, DeviceHexView> {
        DeviceModelObserver(DeviceHexView view) {
            super(view);
        }

        @Override
        public void onCompleted(DeviceHexView view) {
        }

        @Override
        public void onError(DeviceHexView view, Throwable e) {
        }

        @Override
        public void onNext(DeviceHexView view, ControlModel controlModel) {
            // The update stream emits ControlModel. The cast throws if an element is not a
            // DeviceModel.
            view.onDeviceModelUpdate((DeviceModel) controlModel);
        }
    }

    private class DeviceErrorObserver extends RxUtils.ViewObserver<DrarinoError, DeviceHexView> {
        DeviceErrorObserver(DeviceHexView view) {
            super(view);
        }

        @Override
        public void onCompleted(DeviceHexView view) {
        }

        @Override
        public void onError(DeviceHexView view, Throwable e) {
        }

        @Override
        public void onNext(DeviceHexView view, DrarinoError errorMessage) {
            view.onDeviceModelError(errorMessage);
        }
    }

    private class DeviceProfileObserver extends RxUtils.ViewObserver<DeviceModel, DeviceHexView> {
        DeviceProfileObserver(DeviceHexView view) {
            super(view);
        }

        @Override
        public void onCompleted(DeviceHexView view) {
        }

        @Override
        public void onError(DeviceHexView view, Throwable e) {
        }

        @Override
        public void onNext(DeviceHexView view, DeviceModel DeviceModel) {
            // Forwards to onDeviceProfileUpdate, which drops the current gauge before refreshing.
            view.onDeviceProfileUpdate(DeviceModel);
        }
    }
}
