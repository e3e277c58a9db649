/*
 * Shows a 24-hour day as a ring, with set-point buttons placed around it at angles taken from
 * their Integer tags (seconds since midnight), and a cursor drawable the user drags to pick either
 * a start time or a new time for the selected set point. Touches go from onTouchEvent to onDown,
 * onScroll and onUp. These move the cursor, snap it to one of 96 quarter-hour detents, and pass
 * the times to the presenter. onFinishInflate must run before sizing or drawing because it creates
 * the drawables, and start() must run before any touch or selection call because it creates the
 * presenter.
 */
package io.drarino.tokui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;

import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.tokui.drawables.ClockFaceDrawable;
import io.drarino.tokui.drawables.TimeCursorDrawable;
import io.drarino.tokui.presenters.OfflineScheduleDayEditorPresenter;
import io.drarino.tokui.util.AngleUtils;
import io.drarino.tokui.util.DisplayUtils2;

public class OfflineScheduleDayEditorView extends RadialLayout {

    private final ViewMeasure mViewMeasure = new ViewMeasure();

    private Drawable    mRingDrawable;
    private int         mSetPointImageColor;
    private int         mClockInset;

    /**
     * 270 degrees is 12 o'clock in screen coordinates, where atan2 gives 0 at 3 o'clock and grows
     * clockwise because y points down.
     */
    private static final float ANGLE_OFFSET = (float) Math.toRadians(270);
    private static final float DEGREES_IN_CIRCLE = 360.0f;
    /**
     * A set point only starts following the finger once the drag has moved more than 5 degrees
     * from the down angle.
     */
    private static final float SCROLL_ANGLE_THRESHOLD = (float) Math.toRadians(5);

    private PointF mTouchPoint = new PointF();
    private final PointF mMovePoint = new PointF();
    /**
     * Set by the child touch listener just before this layout's own ACTION_DOWN handling, and
     * cleared at the end of onDown.
     */
    private View mTouchedSetPointView;

    private float mDownAngle;

    private boolean mInSetStartTimeMode;
    private boolean mIsScrolling;

    /**
     * Last angle the cursor was placed at, for both the start-time and set-point cursors;
     * animations start from it.
     */
    private float mStartTimeAngle;
    /**
     * Base angle and signed shortest delta for a cursor animation; the animator drives a fraction
     * from 0 to 1 between them.
     */
    private float mAnimStartTimeAngle;
    private float mAnimStartTimeAngleDelta;

    private TimeCursorDrawable mCursorDrawable;
    private ClockFaceDrawable mClockDrawable;
    private View mSelectedSetPointView;
    private OfflineScheduleDayEditorPresenter mPresenter;

    /**
     * 96 quarter-hour slots, so each detent is 2π/96 radians, or 3.75 degrees.
     */
    private static int INDEX_COUNT = 24*4;
    private int mRingPadding;
    private int mRingWidth;

    private ObjectAnimator mStartTimeCursorAnimator;
    private float mStartTimeCursorAngleAnimateTarget;
    private int mTimeCursorWidth;
    private double mAngleIncrement = 2 * Math.PI / INDEX_COUNT;
    private boolean mStartTimeCursorEnabled;
    private boolean mSetPointMoveEnabled;

    public OfflineScheduleDayEditorView(Context context) {
        super(context);
        mStartTimeCursorEnabled = true;
        mSetPointMoveEnabled = true;
        setWillNotDraw(false);
    }

    public OfflineScheduleDayEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStartTimeCursorEnabled = true;
        mSetPointMoveEnabled = true;
        setWillNotDraw(false);
    }

    public OfflineScheduleDayEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStartTimeCursorEnabled = true;
        mSetPointMoveEnabled = true;
        setWillNotDraw(false);
    }

    /**
     * Inverse of indexFromAngle: indices count counter-clockwise from angle 0, so index 1 gives 2π
     * minus 3.75 degrees and index 0 gives 0.
     */
    private double angleFromIndex(int index) {
        return index > 0 ? 2*Math.PI - index * mAngleIncrement : 0.f;
    }

    /**
     * Always cancels any running animation first. The animator calls setAnimStartTimeAngle or
     * setAnimSetPointAngle by property name. Duration is 100 ms per radian of delta with a 100 ms
     * floor, e.g. a half turn of π gives about 314 ms.
     */
    private void animateCursorTo(float angle, String propertyName) {
        cancelStartTimeCursorAnimate();

        mStartTimeCursorAngleAnimateTarget = angle;
        float delta = calcAngleDelta(angle, mStartTimeAngle);

        mAnimStartTimeAngle = mStartTimeAngle;
        mAnimStartTimeAngleDelta = delta;

        mStartTimeCursorAnimator = ObjectAnimator.ofFloat(this, propertyName, 0.0f, 1.f);
        mStartTimeCursorAnimator.setInterpolator(new OvershootInterpolator(1.0f));
        mStartTimeCursorAnimator.setDuration((int) (Math.max(Math.abs(delta) * 100f, 100f)));
        mStartTimeCursorAnimator.start();
    }

    private void animateStartTimeCursorTo(float angle) {
        animateCursorTo(angle, "animStartTimeAngle");
    }

    /**
     * Shortest signed difference between two angles, e.g. 0.1 minus 6.2 gives -6.1, which wraps by
     * +2π to about 0.18.
     */
    private float calcAngleDelta(float angle, float angle2) {
        float delta = angle - angle2;
        if (Math.abs(delta) > Math.PI) {
            delta += (delta < 0) ? 2 * Math.PI : -2 * Math.PI;
        }
        return delta;
    }

    private void cancelStartTimeCursorAnimate() {
        if (mStartTimeCursorAnimator != null) {
            mStartTimeCursorAnimator.cancel();
            mStartTimeCursorAnimator = null;
        }
    }

    /**
     * Dims the ring and every set point to half opacity while a cursor is active.
     */
    private void enterSelectMode() {
        mRingDrawable.setAlpha(128);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.setAlpha(0.5f);
        }
        invalidate();
    }

    /**
     * Copies the button's image into the cursor through its constant state, tells the presenter
     * which time is selected, and moves the cursor onto that time. The view must be an ImageButton
     * with an Integer tag.
     */
    private void enterSetPointSelectMode(View setPointView) {
        if (setPointView != null) {
            mInSetStartTimeMode = false;
            setSelectSetPointView(setPointView);

            ImageButton imageButton = (ImageButton) setPointView;
            Drawable drawable = imageButton.getDrawable();
            Drawable.ConstantState constantState = null;
            if (drawable != null) {
                constantState = drawable.getConstantState();
            }
            if (constantState != null) {
                mCursorDrawable.setCursorDrawable(constantState.newDrawable());
            }

            int timeTag = (Integer) setPointView.getTag();
            mPresenter.selectSetPoint(timeTag);
            setSetPointCursorAngle(getAngleFromTime(timeTag));
            enterSelectMode();
        }
    }

    private void enterSetStartTimeMode() {
        setSelectSetPointView(null);
        mInSetStartTimeMode = true;
        mCursorDrawable.resetCursor();
        enterSelectMode();
    }

    private void exitSelectMode() {
        mRingDrawable.setAlpha(255);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            view.setAlpha(1.0f);
        }
        invalidate();
    }

    private void exitSetPointSelectMode() {
        setSelectSetPointView(null);
        exitSelectMode();
    }

    private void exitSetStartTimeMode() {
        mInSetStartTimeMode = false;
        exitSelectMode();
    }

    /**
     * Returns the first child whose tag equals the time, or null; every child must carry an
     * Integer tag or unboxing fails.
     */
    private View findSetPointViewAtTime(int timeInSec) {
        View retView = null;

        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View view = getChildAt(i);

            int timeTag = (Integer) view.getTag();
            if(timeInSec == timeTag) {
                retView = view;
                break;
            }
        }

        return retView;
    }

    /**
     * Angle of the point around the ring centre, 0 at 3 o'clock and growing clockwise, normalised
     * through AngleUtils.
     */
    private float getAngleFromPoint(PointF point) {
        Rect bounds = mRingDrawable.getBounds();
        PointF localPoint = new PointF(point.x - bounds.centerX(), point.y - bounds.centerY());
        float angle = (float) AngleUtils.normalizeRadiansPositive(Math.atan2(localPoint.y, localPoint.x));
        return angle;
    }

    private float getAngleFromTime(int timeTag) {
        // The fraction of a day maps to degrees, offset by 270 so that midnight is at the top,
        // e.g. 21600 s (6 h) gives 90 + 270 = 360 degrees, i.e. 3 o'clock. The result is not
        // normalised.
        float angle = (float) Math.toRadians(((float) timeTag / (60 * 60 * 24)) * DEGREES_IN_CIRCLE + 270);
        return angle;
    }

    /**
     * Snaps the current angle, or the pending animation target if one is running, to a detent. It
     * asks the presenter for a free slot at that time and returns that slot's angle.
     */
    private float getCursorAnimateStartAngle() {
        float nearestAngleIncrement = toNearestAngleIncrement(isStartTimeCursorAnimating() ? mStartTimeCursorAngleAnimateTarget : mStartTimeAngle);
        return getAngleFromTime(mPresenter.findFreeSlot(getTimeFromAngle(nearestAngleIncrement)));
    }

    /**
     * Inverse of getAngleFromTime, e.g. angle 0 (3 o'clock) plus π/2 gives a quarter turn, which
     * is 21600 s.
     */
    private int getTimeFromAngle(float angle) {
        // time starts at 12 o'clock instead of 3 o'clock so adjust the angle
        angle = (float) AngleUtils.normalizeRadiansPositive(angle + Math.PI / 2.f);
        int timeTag = Math.round(angle/(float)(Math.PI*2.f) * (60 * 60 * 24));
        return timeTag;
    }

    /**
     * Rounds to the nearest detent and flips the count, e.g. one increment clockwise rounds to 1
     * and becomes index 95. An angle that rounds to 96 maps back to index 0.
     */
    private int indexFromAngle(double angle) {
        angle = AngleUtils.normalizeRadiansPositive(angle);

        angle = angle % (2 * Math.PI);
        int index = (int) Math.round(angle/mAngleIncrement);
        index = index > 0 ? INDEX_COUNT - index : 0;

        return index;
    }

    private boolean isInSetStartTimeMode() {
        return mInSetStartTimeMode;
    }

    private boolean isSetPointSelected() {
        return mSelectedSetPointView != null;
    }

    private boolean isStartTimeCursorAnimating() {
        return (mStartTimeCursorAnimator != null && (mStartTimeCursorAnimator.isRunning() || mStartTimeCursorAnimator.isStarted()));
    }

    /**
     * Hit test for a band one ring width wide, centred on getRadius(), measured from the ring
     * drawable's centre.
     */
    private boolean isTapOnTimeRing(MotionEvent event) {
        Rect bounds = mRingDrawable.getBounds();
        PointF localPoint = new PointF(event.getX() - bounds.centerX(), event.getY() - bounds.centerY());
        float distance = (float) Math.sqrt(Math.abs(localPoint.x * localPoint.x + localPoint.y * localPoint.y));
        float ringRadius = getRadius() + (mRingWidth / 2);

        return distance >= ringRadius - mRingWidth && distance <= ringRadius;
    }

    /**
     * Rewrites the tag so that calculateChildAngle and findSetPointViewAtTime see the new time.
     */
    private void moveSelectedSetPointViewTo(float angle) {
        if (mSelectedSetPointView != null) {
            int timeInSecs = getTimeFromAngle(angle);
            mSelectedSetPointView.setTag(timeInSecs);
            setChildPosition(mSelectedSetPointView, angle);
        }
    }

    /**
     * Snaps the set-point cursor to the nearest free detent and returns that angle for the caller
     * to commit.
     */
    private float moveSetPointCursorToNearestDetent() {
        float targetAngle = getCursorAnimateStartAngle();
        animateCursorTo(targetAngle, "animSetPointAngle");
        return targetAngle;
    }

    private float moveStartTimeCursorToNearestDetent() {
        float targetAngle = getCursorAnimateStartAngle();
        animateStartTimeCursorTo(targetAngle);
        return targetAngle;
    }

    /**
     * A down on the ring has three outcomes. If a set point is already selected and a button was
     * touched, that button is re-selected. Otherwise start-time mode is entered, or a hint toast
     * is shown when the start-time cursor is disabled. In start-time mode, a tap animates the
     * cursor to the tapped detent. A down off the ring clears the selection.
     */
    private void onDown(MotionEvent event) {
        mIsScrolling = false;
        mTouchPoint.set(event.getX(), event.getY());
        if (isTapOnTimeRing(event)) {
            float angle = getAngleFromPoint(mTouchPoint);
            mDownAngle = angle;
            if (!isInSetStartTimeMode()) {
                if (isSetPointSelected() && mTouchedSetPointView != null) {
                    // mSelectedSetPointView was just replaced by the child touch listener, so this
                    // selects the button that was touched.
                    enterSetPointSelectMode(mSelectedSetPointView);
                } else {
                    exitSetPointSelectMode();

                    if (mStartTimeCursorEnabled) {
                        enterSetStartTimeMode();
                        setStartTimeCursorAngle(angle);
                    } else {
                        if(mSetPointMoveEnabled) {
                            Toast.makeText(getContext(), R.string.offline_schedule_max_slots_hint, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getContext(), R.string.offline_schedule_not_available_hint, Toast.LENGTH_LONG).show();
                        }
                        clearSelection();
                    }

                }
            } else {
                animateStartTimeCursorTo(toNearestAngleIncrement(angle));
            }
        } else {
            clearSelection();
        }
        // Prevents a later down that does not land on a button from being treated as a set-point
        // touch.
        mTouchedSetPointView = null;
    }

    private void onLongPress() {
    }

    /**
     * Any drag stops a running snap animation. In start-time mode the cursor follows the finger;
     * otherwise a selected set point follows it once the threshold is passed.
     */
    private boolean onScroll(MotionEvent event) {
        cancelStartTimeCursorAnimate();

        mMovePoint.set(event.getX(), event.getY());
        float angle = getAngleFromPoint(mMovePoint);
        if (isInSetStartTimeMode()) {
            mCursorDrawable.resetCursor();
            setStartTimeCursorAngle(angle);
        } else if (mSetPointMoveEnabled && isSetPointSelected()) {
            // Latched for the rest of the gesture, so returning inside the threshold does not stop
            // the drag.
            mIsScrolling = mIsScrolling || Math.abs(calcAngleDelta(mDownAngle, angle)) > SCROLL_ANGLE_THRESHOLD;
            if (mIsScrolling) {
                setSetPointCursorAngle(angle);
                // The view follows the raw angle while the presenter only ever receives snapped
                // times.
                mPresenter.moveSetPoint(getTimeFromAngle(toNearestAngleIncrement(angle)));
            }
        }

        return true;
    }

    /**
     * Lifting the finger snaps the cursor to a free detent; for a set point, the snapped time is
     * committed to the presenter.
     */
    private void onUp() {
        if (isInSetStartTimeMode()) {
            moveStartTimeCursorToNearestDetent();
        } else if (isSetPointSelected()) {
            float angle = moveSetPointCursorToNearestDetent();
            mPresenter.moveSetPointTo(getTimeFromAngle(angle));
        }
    }

    /**
     * Animator setters: their names must match the strings passed to animateCursorTo. The
     * overshoot interpolator can push f past 1, so the angle is re-normalised.
     */
    public void setAnimSetPointAngle(float f) {
        float angle = mAnimStartTimeAngle + f * mAnimStartTimeAngleDelta;
        setSetPointCursorAngle((float) AngleUtils.normalizeRadiansPositive(angle));
    }

    public void setAnimStartTimeAngle(float f) {
        float angle = mAnimStartTimeAngle + f * mAnimStartTimeAngleDelta;
        setStartTimeCursorAngle((float) AngleUtils.normalizeRadiansPositive(angle));
    }

    /**
     * Selection state is just this reference; isSetPointSelected tests it for null.
     */
    private void setSelectSetPointView(View view) {
        mSelectedSetPointView = view;
    }

    private void setSetPointCursorAngle(float angle) {
        setTimeCursorAngle(angle);
        moveSelectedSetPointViewTo(angle);
        invalidate();
    }

    /**
     * The presenter receives the snapped angle measured from 12 o'clock, e.g. 0 rad minus 3π/2,
     * normalised, gives π/2 (6 h).
     */
    private void setStartTimeCursorAngle(float angle) {
        setTimeCursorAngle(angle);

        float nearestAngle = toNearestAngleIncrement(angle);
        mPresenter.moveStartTime((float) AngleUtils.normalizeRadiansPositive(nearestAngle - ANGLE_OFFSET));

        invalidate();
    }

    /**
     * Centres the cursor bounds on the point at getRadius() along the angle, rotates the drawable
     * to match, and stores the angle as the base for later animations.
     */
    private void setTimeCursorAngle(float angle) {
        Rect ringBounds = mRingDrawable.getBounds();

        Rect cursorBounds = mCursorDrawable.getBounds();
        int transX = cursorBounds.width() / 2;
        int transY = cursorBounds.height() / 2;
        float radius = getRadius();

        cursorBounds.offsetTo((int) Math.round(ringBounds.exactCenterX() + radius * Math.cos(angle) - transX),
                (int) Math.round(ringBounds.exactCenterY() + radius * Math.sin(angle) - transY));
        mCursorDrawable.setBounds(cursorBounds);
        mCursorDrawable.setRotationDegrees((float) Math.toDegrees(angle));
        mStartTimeAngle = angle;
    }

    private float toNearestAngleIncrement(float angle) {
        return (float) angleFromIndex(indexFromAngle(angle));
    }

    /**
     * Buttons are not clickable and their listener returns false, so their touches still reach
     * this layout's onTouchEvent. The tag holds the time in seconds.
     */
    public void addTimeSetPoint(int timeInSecs, final String imageName) {
        ImageButton setPoint = (ImageButton) LayoutInflater.from(getContext()).inflate(R.layout.view_offline_schedule_set_point, this, false);

        // Falls back to the default button drawable when the named image is not found.
        int imageId = DisplayUtils2.getDrawableId(getContext(), imageName, R.drawable.vertical_menu_default_button);
        Drawable imageDrawable = ContextCompat.getDrawable(getContext(), imageId);
        if(imageDrawable != null) {
            setPoint.setImageDrawable(imageDrawable.mutate());
            imageDrawable.setColorFilter(mSetPointImageColor, PorterDuff.Mode.SRC_ATOP);
        }
        setPoint.setTag(timeInSecs);
        setPoint.setClickable(false);

        setPoint.setOnTouchListener(mSetPointOnTouchListener);

        addView(setPoint);
    }

    /**
     * Children are placed by their time tag, not by their position among the children.
     */
    @Override
    protected double calculateChildAngle(View child, int position) {
        double angle = getAngleFromTime((Integer) child.getTag());
        return angle;
    }

    /**
     * -1 tells the presenter that nothing is selected, the same value selectTimeSetPoint treats as
     * clearing.
     */
    public void clearSelection() {
        exitSetStartTimeMode();
        exitSetPointSelectMode();
        mPresenter.selectSetPoint(-1);
    }

    public void clearTimeSetPoints() {
        removeAllViews();
    }

    /**
     * The cursor is drawn after the children so it sits on top, and only while one of the two
     * modes is active.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isInSetStartTimeMode() || isSetPointSelected()) {
            mCursorDrawable.draw(canvas);
        }
    }

    /**
     * The events come from the presenter, so start() must have been called first.
     */
    public Observable<OfflineScheduleDayEditorPresenter.ScheduleEvent> getEventObservable() {
        return mPresenter.events();
    }

    @Override
    public float getRadius() {
        // Radius of the ring stroke's centre line, using integer division on the width only.
        return (getWidth() / 2) - (mRingWidth / 2) - mRingPadding;
    }

    /**
     * Ring and clock face are drawn here, beneath the children that dispatchDraw draws afterwards.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mRingDrawable.draw(canvas);
        mClockDrawable.draw(canvas);
    }

    /**
     * Creates the drawables and reads the dimensions that onSizeChanged and drawing rely on.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        mCursorDrawable = new TimeCursorDrawable(getContext());
        mClockDrawable = new ClockFaceDrawable(getContext());
        mRingDrawable = ContextCompat.getDrawable(getContext(), R.drawable.offline_schedule_day_editor_ring);
        mSetPointImageColor = ContextCompat.getColor(getContext(), R.color.colors_white);
        mRingPadding = Math.round(DisplayUtils2.dpToPx(10.f, getContext()));
        mRingWidth = getResources().getDimensionPixelSize(R.dimen.offline_schedule_day_editor_ring_width);
        mTimeCursorWidth = getResources().getDimensionPixelSize(R.dimen.offline_schedule_day_time_cursor_width);
        mClockInset = mRingWidth + Math.round(DisplayUtils2.dpToPx(5.f, getContext()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();

        int measuredHeight = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                int h = child.getMeasuredHeight();
                if (h > measuredHeight) {
                    measuredHeight = h;
                }
            }
        }

        // Size is computed by ViewMeasure from the width spec's size; the children's measured
        // heights do not feed into it.
        mViewMeasure.setModeAndSize(widthMeasureSpec, heightMeasureSpec);
        int size = mViewMeasure.widthSize;
        mViewMeasure.updateWidthAndHeight(100, size);

        setMeasuredDimension(mViewMeasure.width, mViewMeasure.height);
    }

    /**
     * The ring is inset by the padding, and the clock face further by the ring width plus 5 dp.
     * The cursor is shrunk to a square of the cursor width centred in its old bounds, e.g. 100x100
     * with a width of 40 is inset by 30 on each side.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        mRingDrawable.setBounds(mRingPadding, mRingPadding, w - mRingPadding, h - mRingPadding);
        mClockDrawable.setBounds(mRingPadding + mClockInset, mRingPadding + mClockInset,
                w - mClockInset - mRingPadding, h - mClockInset - mRingPadding);

        Rect cursorBounds = mCursorDrawable.getBounds();

        int halfCursorWidth = mTimeCursorWidth/2;
        cursorBounds.inset(cursorBounds.width() / 2 - halfCursorWidth, cursorBounds.height() / 2 - halfCursorWidth);
        mCursorDrawable.setBounds(cursorBounds);
    }

    /**
     * Every event is consumed. CANCEL is handled like UP so that an interrupted drag still snaps
     * to a detent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onScroll(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onUp();
                break;
        }

        return true;
    }

    public void selectEvent(OfflineScheduleEvent event) {
        mPresenter.selectTimeSetPoint(event);
    }

    /**
     * -1 clears the selection. A time with no matching button drops the selection and moves the
     * cursor there, but the cursor is drawn only while a mode is active.
     */
    public void selectTimeSetPoint(int time) {
        if(time != -1) {
            View setPointView;
            setPointView = findSetPointViewAtTime(time);
            if (setPointView != null) {
                enterSetPointSelectMode(setPointView);
            } else {
                exitSetPointSelectMode();
                setSetPointCursorAngle(getAngleFromTime(time));
            }
        } else {
            clearSelection();
        }

        invalidate();
    }

    public void setSetPointMoveEnabled(boolean setPointMoveEnabled) {
        mSetPointMoveEnabled = setPointMoveEnabled;
    }

    /**
     * Turning the start-time cursor off also leaves start-time mode if it is active.
     */
    public void setStartTimeCursorEnabled(boolean startTimeCursorEnabled) {
        mStartTimeCursorEnabled = startTimeCursorEnabled;
        if (!startTimeCursorEnabled) {
            exitSetStartTimeMode();
        }
    }

    /**
     * Creates the presenter and loads the chosen day of the schedule; this must come before any
     * call that uses mPresenter.
     */
    public void start(int nDayOfWeek, OfflineSchedule schedule) {
        mPresenter = new OfflineScheduleDayEditorPresenter(this, nDayOfWeek, schedule);
        mPresenter.load();
    }

    /**
     * Hands pending edits to the presenter's commit.
     */
    public void stop() {
        mPresenter.commit();
    }

    public void updateScheduler(OfflineSchedule scheduler) {
        mPresenter.setSchedule(scheduler);
    }

    /**
     * Runs on a button's ACTION_DOWN before this layout's onTouchEvent and records the touched
     * button. Returning false lets the event carry on to this layout.
     */
    private final OnTouchListener mSetPointOnTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            mTouchedSetPointView = v;
            setSelectSetPointView(v);
            return false;
        }
    };
}
