/*
 * Draws an arc slider whose value, clamped to 0..1, is shown by a thumb drawable and by a colored
 * stretch of arc that runs from the start cap. onSizeChanged fits a circle through the two cap
 * points and derives the start and sweep angles; updateThumb then places the thumb on that circle.
 * setValue and drags both go through updateThumb and invalidate. Touches pass through a
 * GestureDetector: a down on the thumb begins a drag, scrolls map the finger's angle to a value,
 * and an up ends the drag, and each stage is published as an Event. mInvert flips which way the
 * arc bows.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.tokui.ResourceIds;
import io.drarino.tokui.util.DisplayUtils2;

public class ArcSliderView extends View implements GestureDetector.OnGestureListener {

    private final RectF mDrawRect = new RectF();
    private final Paint mPaint = new Paint();
    private final PointF mThumbPoint = new PointF();
    private final RectF mArcRect = new RectF();
    private final PointF mStartCapPoint = new PointF();  // Start point of the arc
    private final PointF mEndCapPoint = new PointF();  // End point of the arc

    private static final float DEFAULT_STROKE_WIDTH = 6.0f;

    private boolean mInvert = false;
    private GestureDetector mGestureDetector;

    private boolean mIsDragging;
    private final PointF mDragPoint = new PointF();

    private Drawable mThumbDrawable;
    private int mForegroundArcColor;  // Between start cap and slider thumb
    private int mBackgroundArcColor;  // between slider thumb and end cap

    /**
     * Radius of the fitted circle; the arc's stroke and the thumb's path both lie on it.
     */
    private float mRadius;

    /**
     * Serves both as the stroke width and as the radius of the cap circles, so each cap is twice
     * as wide as the stroke.
     */
    private float mCapRadius;

    private float mValue = 0.5f;

    private final PublishSubject<Event> mValueSubject = PublishSubject.create();
    /**
     * Records only the type of the last published stage; every emission uses a new Event object.
     */
    private final Event mCurrentEvent = new Event(this);

    private float mStartAngle;
    private float mEndAngle;
    /**
     * Sweep from the start angle to the end angle, in degrees. It is positive when not inverted
     * and negative when inverted, because screen y grows downward.
     */
    private float mTotalSweepAngle;

    public ArcSliderView(Context context) {
        super(context);
        init(context, null);
    }

    public ArcSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ArcSliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Angle of pt about the circle's center, in degrees, in atan2's range -180..180; 0 points
     * right and positive angles point downward on screen.
     */
    private float getAngleFromPoint(PointF pt) {
        RectF r = mArcRect;
        PointF relativePt = new PointF(pt.x - r.centerX(), pt.y - r.centerY());

        return (float)Math.toDegrees(Math.atan2(relativePt.y, relativePt.x));
    }

    private PointF getThumbPoint() {
        PointF pt = mThumbPoint;
        // Value 0 puts the thumb on the start cap and 1 on the end cap, with the angle scaling
        // linearly in between.
        double ang = Math.toRadians(mStartAngle + getValueAngle());

        pt.x = (float)((Math.cos(ang) * mRadius) + mArcRect.centerX());
        pt.y = (float)((Math.sin(ang) * mRadius) + mArcRect.centerY());

        return pt;
    }

    private float getValueAngle() {
        return mTotalSweepAngle * mValue;
    }

    private void init(Context ctx, AttributeSet attrs) {

        mGestureDetector = new GestureDetector(ctx, this);

        // Defaults
        mForegroundArcColor = ContextCompat.getColor(ctx, R.color.colors_brand_color_01);
        mBackgroundArcColor = ContextCompat.getColor(ctx, R.color.colors_black);
        mCapRadius = DisplayUtils2.dpToPx(DEFAULT_STROKE_WIDTH, getContext());
        int thumbResId = R.drawable.vertical_menu_default_button;

        // Each read falls back to the default set above. The indices are positions in the
        // styleable array, and the array is recycled even if a read throws.
        TypedArray a = ctx.obtainStyledAttributes(attrs, ResourceIds.Styleables.ArcSliderView, 0, 0);
        try {
            mForegroundArcColor = a.getColor(2, mForegroundArcColor);
            mBackgroundArcColor = a.getColor(3, mBackgroundArcColor);
            mCapRadius = a.getDimension(0, mCapRadius);
            mInvert = a.getBoolean(4, mInvert);
            thumbResId = a.getResourceId(1, thumbResId);
        } finally {
            a.recycle();
        }

        mThumbDrawable = ContextCompat.getDrawable(ctx, thumbResId);
        // Bounds start at the origin with the intrinsic size; updateThumb later keeps that size
        // and only moves them.
        mThumbDrawable.setBounds(0, 0, mThumbDrawable.getIntrinsicWidth(), mThumbDrawable.getIntrinsicHeight());
        mPaint.setStrokeWidth(mCapRadius);
        mPaint.setAntiAlias(true);
    }

    private boolean isTapOnArc(MotionEvent ev) {
        RectF r = mArcRect;
        PointF relativePt = new PointF(ev.getX() - r.centerX(), ev.getY() - r.centerY());

        float hyp = (float)Math.sqrt(Math.abs(relativePt.x * relativePt.x + relativePt.y * relativePt.y));

        return (hyp >= (mRadius - mPaint.getStrokeWidth()) && hyp <= mRadius);
    }

    private boolean isTapOnThumb(MotionEvent ev) {
        Rect thumbRect = mThumbDrawable.getBounds();
        float x = ev.getX();
        float y = ev.getY();

        return (x >= thumbRect.left && x <= thumbRect.right) && (y >= thumbRect.top && y <= thumbRect.bottom);
    }

    private void updateArcAngles() {

        RectF r = mDrawRect;
        // Insetting by half the stroke and half the thumb keeps both inside the view at the caps.
        float inset = mPaint.getStrokeWidth() / 2;

        Rect tr = mThumbDrawable.getBounds();
        int dhor = tr.width() / 2;
        int dver = tr.height() / 2;

        mDrawRect.set(0, 0, getWidth(), getHeight());
        r.inset(dhor + inset, dver + inset);

        mStartCapPoint.set(r.left, mInvert ? r.top : r.bottom);
        mEndCapPoint.set(r.right, mInvert ? r.top : r.bottom);

        // Radius of the circle through the cap points, from the chord length and the sagitta
        float chord = r.width();
        float sagitta = r.height();

        // Example: a width of 300 and a height of 50 after insets give 90000/400 + 25 = 250, so
        // the center lies 250 below r.top. The caps then sit at about -126.9 and -53.1 degrees, a
        // sweep of about 73.7. The height must be above zero for the radius to be finite.
        mRadius = (chord * chord) / (8 * sagitta) + (sagitta / 2);
        mArcRect.set(0, 0, mRadius * 2, mRadius * 2);

        // Centers the circle horizontally on r and aligns its top with r.top, or its bottom with
        // r.bottom when inverted, so the arc's peak touches that edge.
        mArcRect.offset(r.centerX() - mArcRect.centerX(), mInvert ? r.bottom - mArcRect.height() : r.top);
        mStartAngle = (float)Math.toDegrees(Math.atan2(mStartCapPoint.y - mArcRect.centerY(),
                mStartCapPoint.x - mArcRect.centerX()));
        mEndAngle = (float)Math.toDegrees(Math.atan2(mEndCapPoint.y - mArcRect.centerY(),
                mEndCapPoint.x - mArcRect.centerX()));

        mTotalSweepAngle = mEndAngle - mStartAngle;
    }

    private void updateThumb() {
        PointF ptc = getThumbPoint();

        Rect wr = new Rect(mThumbDrawable.getBounds());
        // Centers the drawable on the thumb point; width and height are kept, so this only moves
        // the thumb.
        wr.offsetTo((int)ptc.x - wr.width() / 2, (int)ptc.y - wr.height() / 2);

        mThumbDrawable.setBounds(wr);
    }

    public Observable<Event> getObservable() {
        return mValueSubject;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Only a down inside the thumb's current bounds is taken. Returning false for any other
        // down leaves the gesture unhandled here.
        if (isTapOnThumb(e)) {
            if (isEnabled()) {
                mIsDragging = true;

                mCurrentEvent.type = Event.Type.VALUE_CHANGE_BEGIN;

                Event ev = new Event(this);
                ev.type = Event.Type.VALUE_CHANGE_BEGIN;
                mValueSubject.onNext(ev);
            }
        } else {
            mIsDragging = false;
            return false;
        }

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int alpha;

        if (isEnabled()) {
            alpha = 255;
        } else {
            alpha = 63;
        }

        // Background Arc
        mPaint.setColor(mBackgroundArcColor);
        mPaint.setStyle(Paint.Style.STROKE);
        // setAlpha must follow setColor, because setColor replaces the paint's alpha with the
        // color's own. A disabled slider draws at 63/255, about a quarter of full opacity.
        mPaint.setAlpha(alpha);

        canvas.drawArc(mArcRect, mStartAngle, mTotalSweepAngle, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mStartCapPoint.x, mStartCapPoint.y, mCapRadius, mPaint);
        canvas.drawCircle(mEndCapPoint.x, mEndCapPoint.y, mCapRadius, mPaint);

        // The colored stretch from the start cap is drawn only while enabled; the end cap keeps
        // the background color.
        if (isEnabled()) {

            // Foreground Arc
            mPaint.setColor(mForegroundArcColor);
            mPaint.setStyle(Paint.Style.STROKE);
            if (getValueAngle() != 0) {
                canvas.drawArc(mArcRect, mStartAngle, getValueAngle(), false, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(mStartCapPoint.x, mStartCapPoint.y, mCapRadius, mPaint);
        }

        mThumbDrawable.setAlpha(alpha);
        mThumbDrawable.draw(canvas);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mIsDragging) {
            mDragPoint.set(e2.getX(), e2.getY());

            // Taking abs mirrors a point below the center to its twin above, or the reverse when
            // inverted, so it stays on the arc's side. The clamps then hold it between the caps;
            // their order swaps when inverted because the start angle is then the larger one.
            float angle = mInvert ? Math.abs(getAngleFromPoint(mDragPoint)) :
                                   -Math.abs(getAngleFromPoint(mDragPoint));

            if (mInvert) {
                angle = Math.min(mStartAngle, Math.max(mEndAngle, angle));
            } else {
                angle = Math.min(mEndAngle, Math.max(mStartAngle, angle));
            }

            // Example, not inverted, using the angles above: a finger straight above the center
            // gives -90, and (-90 + 126.9) / 73.7 = 0.5.
            setValue((angle - mStartAngle) / mTotalSweepAngle);

            mCurrentEvent.type = Event.Type.VALUE_CHANGE_NEXT;

            Event ev = new Event(this);
            ev.type = Event.Type.VALUE_CHANGE_NEXT;
            mValueSubject.onNext(ev);
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);

        // The radius and angles must be computed before the thumb is placed, because getThumbPoint
        // reads them.
        updateArcAngles();
        updateThumb();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        }

        // An up that the detector does not consume publishes the end stage. It does so once, and
        // not again until a later begin or move changes the tracked type.
        if (ev.getAction() == MotionEvent.ACTION_UP) {

            if (mCurrentEvent.type != Event.Type.VALUE_CHANGE_END) {
                mCurrentEvent.type = Event.Type.VALUE_CHANGE_END;

                Event event = new Event(this);
                event.type = Event.Type.VALUE_CHANGE_END;
                mValueSubject.onNext(event);
            }
        }

        return super.onTouchEvent(ev);
    }

    public void setValue(float value) {
        // Clamps to 0..1; for example 1.3 becomes 1.0 and -0.2 becomes 0.
        mValue = Math.min(1.0f, Math.max(0, value));
        updateThumb();
        invalidate();
    }

    /**
     * Carries the slider and the drag stage; the value itself is read through view.getValue().
     */
    public static class Event {
        public enum Type {
            VALUE_CHANGE_BEGIN, VALUE_CHANGE_NEXT, VALUE_CHANGE_END
        }
        public final ArcSliderView view;
        public Type type;

        public Event(ArcSliderView view_) {
            view = view_;
        }
    }
}
