/*
 * Draws a round weekday button: a stroked ring, a sun-path dial with one marker per offline
 * schedule event on that weekday, and the short weekday name centered inside. Resources and paint
 * settings are applied in onFinishInflate, geometry in onSizeChanged, and markers are rebuilt by
 * update. setDay must run before the first layout, because onSizeChanged measures the day name.
 * setOfflineScheduler must run before update.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.functions.Action1;
import io.drarino.sdk.scheduler.OfflineSchedule;
import io.drarino.sdk.scheduler.OfflineScheduleEvent;
import io.drarino.tokui.drawables.ArcDrawable;
import io.drarino.tokui.drawables.SunPathDrawable;
import io.drarino.tokui.util.FontLoader;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class OfflineScheduleDayButton extends View {
    private static final int SECONDS_IN_MINUTE = 60;
    /**
     * 3600 seconds, used to turn event hours into seconds of the day.
     */
    private static final int SECONDS_IN_HOUR = 60 * SECONDS_IN_MINUTE;

    @BindColor(R.color.colors_primary_foreground_01)
    int mEmptyTextColor;

    @BindColor(R.color.colors_brand_color_01)
    int mActiveTextColor;

    @BindColor(R.color.colors_primary_foreground_02)
    int mCircleColor;

    @BindDimen(R.dimen.offline_schedule_day_button_text_size)
    float mTextSize;

    @BindDimen(R.dimen.offline_schedule_day_button_arc_width)
    float mArcWidth;

    // Private state
    private int         mDay;
    private String      mDayString;

    private float       mCenterX;
    private float       mCenterY;
    private float       mRadius;
    private float       mTextY;

    private int         mTextColor;

    /**
     * Holds the event markers; its arcs are cleared and re-added on every update.
     */
    private SunPathDrawable     mTimeSetPointDrawable = new SunPathDrawable();

    private final Paint         mPaint = new Paint();

    private final ViewMeasure   mViewMeasure = new ViewMeasure();

    private OfflineSchedule     mOfflineScheduler;

    public OfflineScheduleDayButton(Context context) {
        super(context);
    }

    public OfflineScheduleDayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OfflineScheduleDayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getDay() {
        return mDay;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(mCircleColor);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);

        mTimeSetPointDrawable.draw(canvas);

        mPaint.setColor(mTextColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(mDayString, mCenterX, mTextY, mPaint);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills the annotated color and dimension fields, which the paint and drawable setup below
        // reads.
        ButterKnife.bind(this);

        mTimeSetPointDrawable.setRadius(mArcWidth);

        mPaint.setTypeface(FontLoader.getRegularTypeface(getResources()));
        mPaint.setAntiAlias(true);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(mTextSize);
        mPaint.setStrokeWidth(mArcWidth);

        // Starts in the empty color until update finds at least one event for this day.
        mTextColor = mEmptyTextColor;

        int arcColor = ContextCompat.getColor(getContext(), R.color.colors_brand_color_01);
        mTimeSetPointDrawable.setFillColor(arcColor);
        mTimeSetPointDrawable.setCap(ArcDrawable.ArcCap.CIRCLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mViewMeasure.setModeAndSize(widthMeasureSpec, heightMeasureSpec);

        int size = mViewMeasure.widthSize;
        mViewMeasure.updateWidthAndHeight(100, size);

        setMeasuredDimension(mViewMeasure.width, mViewMeasure.height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The inset is a tenth of the arc width, truncated to whole pixels. For example, a 25px
        // arc gives a 2px inset, and any arc under 10px gives none.
        int arcMargin = (int)(mArcWidth * 0.1f);
        mTimeSetPointDrawable.setBounds(arcMargin, arcMargin, w-arcMargin, h-arcMargin);

        // Integer division before the float assignment, so an odd width of 101 gives a center of
        // 50, not 50.5.
        mCenterX = w/2;
        mCenterY = h/2;
        // The ring radius comes from the width alone, pulled in by one full arc width from the
        // center.
        mRadius = mCenterX - mArcWidth;

        Rect rect = new Rect();
        // Throws if setDay has not been called yet, since mDayString is still null.
        mPaint.getTextBounds(mDayString, 0, mDayString.length(), rect);

        // rect.top is negative (it lies above the baseline), so subtracting half of it lowers the
        // baseline. With a top of -20 the baseline sits 10px below center, which centers the
        // glyphs vertically.
        mTextY = mCenterY - rect.top/2;
    }

    public void setDay(int day) {
        mDay = day;
        // day uses the Calendar weekday numbering (SUNDAY through SATURDAY), which is the same
        // index used by getShortWeekdays and the same value compared in update.
        mDayString = DateFormatSymbols.getInstance().getShortWeekdays()[day].toUpperCase();

        invalidate();
    }

    public void setOfflineScheduler(OfflineSchedule offlineScheduler) {
        mOfflineScheduler = offlineScheduler;

        update();
    }

    public void update() {
        // Clears the old markers so repeated calls do not stack duplicate points.
        mTimeSetPointDrawable.clearArcs();

        mOfflineScheduler.forEachEvent(new Action1<OfflineScheduleEvent>() {
            @Override
            public void call(OfflineScheduleEvent event) {
                Calendar calendar = event.getDisplayCalendar();

                if (calendar.get(Calendar.DAY_OF_WEEK) == mDay) {
                    // Seconds within the minute are dropped. For example, 14:30 gives 14*3600 +
                    // 30*60 = 52200.
                    int seconds = calendar.get(Calendar.HOUR_OF_DAY) * SECONDS_IN_HOUR
                            + calendar.get(Calendar.MINUTE) * SECONDS_IN_MINUTE;
                    SunPathDrawable.DialPoint point = mTimeSetPointDrawable.addPoint(seconds);

                    // Moves the start back by half the sweep so the arc is centered on the event
                    // time instead of starting at it.
                    point.arc.startAngle -= point.arc.sweepAngle / 2.0f;
                }

            }
        });

        // Uses the brand color for the label once any event lands on this day.
        mTextColor = mTimeSetPointDrawable.pointCount() > 0 ? mActiveTextColor : mEmptyTextColor;
        invalidate();
    }
}
