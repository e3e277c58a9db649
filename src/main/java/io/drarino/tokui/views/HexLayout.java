/*
 * Lays out HexView children on a pointy-top axial hex grid around a central nexus view, or as a
 * staggered list sorted by title, and lets the user long-press and drag hexes to other grid cells.
 * Grid positions live in mHexPosMap, and the current LayoutMethod strategy measures and places
 * children after FrameLayout's own pass. Switching mode saves each view's old position, requests
 * layout, then on the next pre-draw animates every saved view from its old spot to its new one.
 * Child touches go through a GestureDetector whose weakly held listener sets drag and tap state.
 * On release, a dragged hex snaps to the nearest cell, and taps, double taps, nexus clicks and
 * position changes are pushed out through RxJava PublishSubjects.
 */
package io.drarino.tokui.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import io.drarino.sdk.utils.Analytics;
import io.drarino.tokui.drawables.ImageDrawable;
import io.drarino.tokui.views.HexView.HexPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the touch listener for each child added after inflation and for itself, as its own
 * hierarchy listener, and as a one-shot pre-draw listener that starts mode transitions.
 */
public class HexLayout extends FrameLayout implements View.OnTouchListener, ViewGroup.OnHierarchyChangeListener, ViewTreeObserver.OnPreDrawListener {

    /**
     * Id of the pointer whose movement drives the drag; it is reset to INVALID_POINTER_ID whenever
     * a touch ends or is cancelled.
     */
    private int mActivePointerId = INVALID_POINTER_ID;
    /**
     * True only in grid mode; it gates both starting a drag on long press and snapping on release.
     */
    private boolean mIsHexDragEnabled;
    private Interpolator mSnapToGridInterpolator = new OvershootInterpolator();

    public enum LayoutType { GRID, LIST };

    /**
     * measure returns a height that onMeasure uses when the height spec isn't EXACTLY; layout
     * repositions children with setX/setY after FrameLayout has laid them out.
     */
    private interface LayoutMethod {
        int measure(int widthMeasureSpec, int heightMeasureSpec);
        void layout();
    }

    /**
     * Touch coordinates in layout space (view X/Y plus the event's view-relative X/Y), so moving
     * the dragged view does not distort the next delta.
     */
    private float mLastTouchX, mLastTouchY;
    /**
     * Position the dragged view would have; it accumulates on every move even before a long press
     * enables dragging, so the view jumps to include earlier finger movement once dragging starts.
     */
    private float mViewDragX, mViewDragY;
    private boolean mIsTouchDown, mIsDragging;
    private boolean mIsTap;

    private static final int INVALID_POINTER_ID = -1;
    /**
     * Axial geometry: one column step is SQRT_3 * size, one row step is HEX_ROW_OFFSET_FACTOR *
     * size, and each row shifts by half a column.
     */
    private static final double SQRT_3 = Math.sqrt(3);
    private static final double ONE_THIRD = 1.0 / 3;
    private static final double TWO_THIRD = 2.0 / 3;
    private static final double HEX_ROW_OFFSET_FACTOR = 1.5;

    /**
     * Created in onFinishInflate and never stored in mHexPosMap; both layout methods place it on
     * their own, and they dereference it, so layout must not run before inflation finishes.
     */
    private HexView mNexusView;
    private GestureDetector mGestureDetector;

    // save positions for all hex views (except nexus)
    private HashMap<HexPoint,HexView> mHexPosMap = new HashMap<>();

    // subjects for tap and position observations
    private PublishSubject<HexView> mCenterHexTapSubject = PublishSubject.create();
    private PublishSubject<HexView> mHexTapSubject = PublishSubject.create();
    private PublishSubject<HexView> mHexDoubleTapSubject = PublishSubject.create();
    private PublishSubject<HexView> mHexPosSubject = PublishSubject.create();

    /**
     * Set on every touch event that reaches a HexView and cleared by the tap callbacks after they
     * emit.
     */
    private HexView mTouchedHexView;

    /**
     * Hex radius used by every hex/pixel conversion and by the list overlap and stagger sizes.
     */
    private float mHexSize;

    // used for spiraling out from center hex to find first open position
    // when adding a new hex
    private final int[][] mDeltas = {
            {+1, -1}, {+0, -1}, {-1, 0},
            {-1, +1}, {+0, +1}, {+1, 0}
    };

    /**
     * Filled by prepLayoutTransition and drained by startLayoutTransition in the following
     * pre-draw.
     */
    private ArrayList<HexLayoutPosition> mHexPreLayoutPositions = new ArrayList<>();

    private static class HexLayoutPosition {
        HexView view;
        PointF position;
    }


    public HexLayout(Context context) {
        this(context, null);
    }

    public HexLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context, new GestureListener(this));
        // Instance field initializers run before this body, so mGridLayoutMethod is already set
        // even though it is declared further down.
        mCurrentLayoutMethod = mGridLayoutMethod; // set initial layout type and mode
        mIsHexDragEnabled = true;
        mHexSize = HexView.getHexSize(getResources());
    }

    /**
     * Find first available empty position starting in center and spiraling outward.
     */
    private HexPoint findFirstOpenHexPosition(HexPoint hexPoint) {
        if (hexPoint == null) {
            hexPoint = new HexPoint();
        }
        for (int ring=0 ;; ring++) {
            int q = 0;
            int r = ring;
            for (int dp=0; dp<6; dp++) {
                for (int p=0; p<ring; p++) {
                    q += mDeltas[dp][0];
                    r += mDeltas[dp][1];
                    hexPoint.q = q;
                    hexPoint.r = r;
                    // HashMap lookup goes through HexPoint's equals and hashCode, so a point that
                    // is mutated while it is a key would no longer be found.
                    if (mHexPosMap.get(hexPoint) == null) {
                        return hexPoint;
                    }
                }
            }
        }
    }

    /**
     * Convert hex position to pixel position. Origin for hex position is center of HexLayout view.
     * @param hexPos A hex position {@link HexView.HexPoint}
     * @param pixelPos An optional class instance to update and return as pixel position result.
     *                 If null a new instance is created and returned.
     * @return Computed pixel position.
     */
    private PointF hexCoordToPixelCoord(HexView.HexPoint hexPos, PointF pixelPos) {
        // Returns the cell centre in layout-local pixels, rounded to whole pixels. Example with
        // size 50 and (q,r) = (1,-1): x = round(86.6 * 0.5) = 43 and y = -75, so the centre is (cx
        // + 43, cy - 75).
        int layoutWidth = getWidth();
        int layoutHeight = getHeight();

        float cx = layoutWidth / 2;
        float cy = layoutHeight / 2;

        double size = mHexSize;
        int q = hexPos.q;
        int r = hexPos.r;

        float x = (float)Math.round(SQRT_3 * size * (q + r / 2.0));
        float y = (float)Math.round(size * HEX_ROW_OFFSET_FACTOR * r);

        cx += x;
        cy += y;

        if (pixelPos == null) {
            pixelPos = new PointF();
        }

        pixelPos.set(cx, cy);
        return pixelPos;
    }

    /**
     * Only called from onTouch after its HexView check, so the cast holds.
     */
    private void onTouchEnd(View v) {
        mIsTouchDown = false;
        mActivePointerId = INVALID_POINTER_ID;
        mIsDragging = false;
        if (mIsHexDragEnabled) {
            snapToGrid((HexView) v);
        }
    }

    /**
     * Takes coordinates relative to the layout centre and rounds q and r separately. Example with
     * size 50 and (43,-75): qd = (24.83 + 25) / 50 ≈ 0.997 → 1 and rd = -1, giving back (1,-1).
     */
    private HexPoint pixelCoordToHex(float x, float y, HexPoint hexPos) {

        // inverse calculation for q & r back into x & y
        // x = hexSize * (SQRT_3 * q + SQRT_3 / 2 * r)
        // y = hexSize * (3 / 2 * r)
        //
        // substitute r and we have...
        // x = hexSize * SQRT_3 * q + SQRT_3 / 3 * y
        // q = (x * SQRT_3 / 3 - y / 3) / hexSize
        // r = (2 / 3) * y / hexSize

        double qd = (SQRT_3 * ONE_THIRD * x - y * ONE_THIRD) / mHexSize;
        double rd = y * TWO_THIRD / mHexSize;
        int q = (int)Math.round(qd);
        int r = (int)Math.round(rd);
        if (hexPos == null) {
            hexPos = new HexPoint();
        }
        hexPos.q = q;
        hexPos.r = r;

        return hexPos;
    }

    /**
     * Must run before the new layout: it records current positions, hides titles and resets widths
     * to WRAP_CONTENT, then registers the pre-draw hook so startLayoutTransition sees the newly
     * laid-out positions.
     */
    private void prepLayoutTransition() {

        // nexus view
        HexLayoutPosition nexusViewPos = new HexLayoutPosition();
        nexusViewPos.view = mNexusView;
        nexusViewPos.position = new PointF(mNexusView.getX(), mNexusView.getY());
        mHexPreLayoutPositions.add(nexusViewPos);

        for (Map.Entry<HexPoint,HexView> entry : mHexPosMap.entrySet()) {
            HexView hexView = entry.getValue();
            hexView.showTitle(false);
            hexView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            HexLayoutPosition layoutPosition = new HexLayoutPosition();
            layoutPosition.view = hexView;
            layoutPosition.position = new PointF(hexView.getX(), hexView.getY());
            mHexPreLayoutPositions.add(layoutPosition);
        }
        // The listener is added before requestLayout so the first pre-draw after the new layout
        // triggers the animation.
        getViewTreeObserver().addOnPreDrawListener(this);
        requestLayout();
    }

    /**
     * Converts the view's centre, relative to the layout centre, to a cell. If another view holds
     * that cell, the two swap. A drop on the nexus cell (0,0) keeps the original cell. A drop
     * where more than half the hex would fall outside the layout also keeps it. Otherwise the old
     * key is released.
     */
    private void snapToGrid(HexView v) {
        if (v == null) return;

        float cx = getWidth() / 2;
        float cy = getHeight() /2;

        int hexWidth = v.getWidth();
        int hexHeight = v.getHeight();
        int hexHalfWidth = hexWidth / 2;
        int hexHalfHeight = hexHeight / 2;
        float x = v.getX() + hexHalfWidth - cx;
        float y = v.getY() + hexHalfHeight - cy;

        HexPoint touchedHexPosition = pixelCoordToHex(x, y, null);
        HexPoint originalHexPosition = v.getHexPosition();

        // is there a view at this hex pos already?
        HexView hexViewAtPos = mHexPosMap.get(touchedHexPosition);
        // Landing back on its own cell is not treated as a swap.
        if (hexViewAtPos == v) hexViewAtPos = null;
        if (hexViewAtPos != null) {
            PointF pixelCoord = hexCoordToPixelCoord(originalHexPosition, null);
            hexViewAtPos.animate()
                    .x(pixelCoord.x - hexViewAtPos.getWidth() / 2)
                    .y(pixelCoord.y - hexViewAtPos.getHeight() / 2)
                    .setStartDelay(0)
                    .setDuration(300);
            mHexPosMap.remove(originalHexPosition);
            // The occupant's key equals touchedHexPosition; v is put there next.
            mHexPosMap.remove(hexViewAtPos.getHexPosition());
            hexViewAtPos.setHexPosition(originalHexPosition);
        }

        // is the view dropped over the nexus hex or out of the client area?
        else if (touchedHexPosition.isZero()) {
            touchedHexPosition.set(originalHexPosition);
        }
        else {
            PointF pixelCoord = hexCoordToPixelCoord(touchedHexPosition, null);
            // The hex counts as outside when its top passes height minus half its height, or its
            // bottom is above half its height (and likewise horizontally), meaning less than half
            // of it would be visible.
            int maxRight = getWidth() - hexHalfWidth;
            int maxBottom = getHeight() - hexHalfHeight;
            int hexLeft = (int)pixelCoord.x - hexHalfWidth;
            int hexTop = (int)pixelCoord.y - hexHalfHeight;
            int hexRight = hexLeft + hexWidth;
            int hexBottom = hexTop + hexHeight;

            if (hexTop > maxBottom || hexLeft > maxRight || hexBottom < hexHalfHeight || hexRight < hexHalfWidth) {
                touchedHexPosition.set(originalHexPosition);
            }
            else {
                mHexPosMap.remove(originalHexPosition);
            }
        }

        v.setHexPosition(touchedHexPosition);
        mHexPosMap.put(v.getHexPosition(), v);
        mHexPosSubject.onNext(v);

        // The occupant is reinserted after v, so both the touched cell and the original cell end
        // up mapped, and both moves are published.
        if (hexViewAtPos != null) {
            mHexPosMap.put(hexViewAtPos.getHexPosition(), hexViewAtPos);
            mHexPosSubject.onNext(hexViewAtPos);
        }

        PointF pixelCoord = hexCoordToPixelCoord(originalHexPosition, null);
        v.animate()
                .x(pixelCoord.x - hexHalfWidth)
                .y(pixelCoord.y - hexHalfHeight)
                .setStartDelay(0)
                .setDuration(300)
                .setInterpolator(mSnapToGridInterpolator);
    }

    /**
     * Runs from onPreDraw once layout has placed views at their targets: it reads each target,
     * puts the view back at its saved spot and animates it over 400 ms to the target.
     */
    private void startLayoutTransition() {

        for (HexLayoutPosition hlp : mHexPreLayoutPositions) {
            HexView hexView = hlp.view;
            float startX = hexView.getX();
            float startY = hexView.getY();
            hexView.setX(hlp.position.x);
            hexView.setY(hlp.position.y);

            ViewPropertyAnimator anim = hexView.animate()
                    .setStartDelay(0)
                    .setDuration(400)
                    .x(startX).y(startY);
            // Only DeviceHexView instances get the end action that restores titles and widths; the
            // nexus and other HexViews keep what prepLayoutTransition set.
            if (hexView instanceof DeviceHexView) {
                anim.withEndAction(new LayoutTransitionEndAction(hexView));
            }
        }
        mHexPreLayoutPositions.clear();
    }

    private void useGridLayout() {
        mCurrentLayoutMethod = mGridLayoutMethod;
        mIsHexDragEnabled = true;
        prepLayoutTransition();
    }

    private void useListLayout() {
        mCurrentLayoutMethod = mListLayoutMethod;
        mIsHexDragEnabled = false;
        prepLayoutTransition();
    }

    /**
     * The title and width follow the current mode. A null, occupied or centre position falls back
     * to the spiral search, and only that case publishes the new position. addView comes first so
     * onChildViewAdded attaches the touch listener.
     */
    public void addHex(HexView hexView, HexPoint hexPos) {
        hexView.showTitle(isUsingListLayout());
        int width = isUsingListLayout() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
        hexView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(hexView);
        if (hexPos == null || mHexPosMap.get(hexPos) != null || hexPos.isZero()) {
            // The search may reuse and overwrite the view's own HexPoint object.
            hexPos = findFirstOpenHexPosition(hexView.getHexPosition());
            hexView.setHexPosition(hexPos);
            mHexPosSubject.onNext(hexView);
        }
        else {
            hexView.setHexPosition(hexPos);
        }
        mHexPosMap.put(hexView.getHexPosition(), hexView);
        requestLayout();
    }

    public Observable<HexView> centerHexTapObservable() {
        return mCenterHexTapSubject;
    }

    public LayoutType getLayoutType() {
        return isUsingGridLayout() ? LayoutType.GRID : LayoutType.LIST;
    }

    public Observable<HexView> hexDoubleTapObservable() {
        return mHexDoubleTapSubject;
    }

    public Observable<HexView> hexPositionObservable() {
        return mHexPosSubject;
    }

    public Observable<HexView> hexSingleTapObservable() {
        return mHexTapSubject;
    }

    public boolean isUsingGridLayout() {
        return mCurrentLayoutMethod == mGridLayoutMethod;
    }

    public boolean isUsingListLayout() {
        return mCurrentLayoutMethod == mListLayoutMethod;
    }

    /**
     * The nexus is added before this listener is registered, so it gets no touch listener here and
     * reports taps through its click listener.
     */
    @Override
    public void onChildViewAdded(View parent, View child) {
        child.setOnTouchListener(this);
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
        child.setOnTouchListener(null);
    }

    /**
     * Emits the view that received the last touch, then clears it so a later single-tap
     * confirmation emits nothing.
     */
    public boolean onDoubleTap(MotionEvent e) {
        if (mTouchedHexView != null) {
            mHexDoubleTapSubject.onNext(mTouchedHexView);
            mTouchedHexView = null;
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Order matters: the nexus is added before the hierarchy listener is set, and the layout's
        // own touches reach onTouch but return false there because it is not a HexView.
        ButterKnife.bind(this);

        // add nexus to view
        HexView nexusView = new HexView(getContext());
        nexusView.setId(R.id.nexus_hex);
        nexusView.setOnClickListener(mNexusOnClickListener);
        nexusView.setHexDrawable(new ImageDrawable(getResources(), R.drawable.nexus));
        nexusView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(nexusView);
        mNexusView = nexusView;

        setOnTouchListener(this);
        setOnHierarchyChangeListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mCurrentLayoutMethod.layout();
    }

    /**
     * A long press enables dragging only while grid mode allows it.
     */
    public void onLongPress(MotionEvent e) {
        mIsDragging = mIsHexDragEnabled; // TODO: change variable name
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int calculatedMeasueHeight = mCurrentLayoutMethod.measure(widthMeasureSpec, heightMeasureSpec);

        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSize = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSize = MeasureSpec.getSize(heightMeasureSpec);

        if (wMode != MeasureSpec.EXACTLY) {
            wSize = wMode == MeasureSpec.AT_MOST ? Math.min(0, wSize) : 0;
        }

        if (hMode != MeasureSpec.EXACTLY) {
            hSize = hMode == MeasureSpec.AT_MOST ? Math.min(calculatedMeasueHeight, hSize) : calculatedMeasueHeight;
        }

        setMeasuredDimension(wSize, hSize);
    }

    /**
     * Runs when each device hex finishes its transition and reads the mode at that moment; in list
     * mode ObjectAnimator slides textMarginLeft from the layout width to its current value through
     * the view's matching setter.
     */
    private class LayoutTransitionEndAction implements Runnable {
        HexView mView;
        LayoutTransitionEndAction(HexView hexView) {
            mView = hexView;
        }
        @Override
        public void run() {
            boolean useListLayout = isUsingListLayout();
            mView.showTitle(useListLayout);
            int width = useListLayout ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT;
            LayoutParams lp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
            mView.setLayoutParams(lp);
            if (useListLayout) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(mView, "textMarginLeft", getWidth(), mView.getTextMarginLeft());
                anim.setDuration(300);
                anim.start();
            }
        }
    }


    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        startLayoutTransition();
        return false;
    }

    /**
     * Reached through onSingleTapConfirmed, so it runs only when no double tap follows; it needs
     * both mIsTap and the view's own isTap check.
     */
    public boolean onSingleTap(MotionEvent e) {
        if (mIsTap && mTouchedHexView != null) {
            // only emit hex view tap event if the hex view accepts the tap
            if (mTouchedHexView.isTap(e)) {
                mHexTapSubject.onNext(mTouchedHexView);
            }
            mTouchedHexView = null;
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if ( !(v instanceof HexView)) return false;

        mTouchedHexView = (HexView) v;

        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mIsTouchDown = true;
                int pointerIndex = event.getActionIndex();
                mViewDragX = v.getX();
                mViewDragY = v.getY();
                final float x = v.getX() + event.getX(pointerIndex);
                final float y = v.getY() + event.getY(pointerIndex);
                mLastTouchX = x;
                mLastTouchY = y;
                // Tracks the first pointer of the gesture.
                mActivePointerId = event.getPointerId(0);
                mIsTap = true;
                // Raises the touched hex in child order so it draws above the others while
                // dragged.
                v.bringToFront();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // findPointerIndex returns -1 when the active pointer is absent, and that event is
                // ignored.
                final int pointerIndex = event.findPointerIndex(mActivePointerId);
                if (pointerIndex != -1) {
                    final float x = v.getX() + event.getX(pointerIndex);
                    final float y = v.getY() + event.getY(pointerIndex);
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    // The 10 px limit applies to each move's delta, not the total: three moves of
                    // 6 px keep mIsTap true after 18 px.
                    mIsTap = mIsTap && (Math.abs(dx) < 10 && Math.abs(dy) < 10);
                    mViewDragX += dx;
                    mViewDragY += dy;
                    if (mIsDragging) {
                        v.setX(mViewDragX);
                        v.setY(mViewDragY);
                        mIsTap = false;
                    }
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
            }
            // When the active pointer lifts, tracking moves to the other pointer (index 1 if index
            // 0 lifted, else 0) and the last touch is rebased so the next delta does not jump.
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = event.getActionIndex();
                final int pointerId = event.getPointerId(pointerIndex);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mLastTouchX = v.getX() + event.getX(newPointerIndex);
                    mLastTouchY = v.getY() + event.getY(newPointerIndex);
                    mActivePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onTouchEnd(v);
            }
        }
        return true;
    }

    /**
     * removeView lets onChildViewRemoved detach the touch listener; the map entry is found by the
     * view's current position.
     */
    public void removeHex(HexView hex) {
        removeView(hex);
        mHexPosMap.remove(hex.getHexPosition());
    }

    /**
     * A transition starts even when the requested mode is already active.
     */
    public void setLayoutMode(LayoutType layoutType) {

        switch (layoutType) {
            case GRID:
                useGridLayout();
                break;
            case LIST:
                useListLayout();
                break;
        }
    }

    public void toggleLayout() {
        if (isUsingGridLayout()) {
            useListLayout();
        }
        else {
            useGridLayout();
        }
    }

    /**
     * Stacks the nexus and then the hexes vertically, each overlapping the previous one by 0.22 *
     * 2 * size (22 px for size 50), with margins given in dp.
     */
    private class ListLayoutMethod implements LayoutMethod {

        static final float hexOffsetScaleFactor = 0.22f;
        final float mMarginTop;
        final float mMarginLeft;

        ListLayoutMethod() {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            mMarginTop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
            mMarginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm);
        }

        @Override
        public int measure(int widthMeasureSpec, int heightMeasureSpec) {

            // The first child adds its full height and each later child adds its height minus the
            // overlap. Example with margin 12 px, size 50 and three children 100 px tall: 12 + 100
            // + 78 + 78 = 268.
            int totalHeight = (int) mMarginTop;

            float offset = 0;
            final float yOffset = hexOffsetScaleFactor * mHexSize * 2f;

            for (int i=0,n=getChildCount(); i<n; i++) {
                View child = getChildAt(i);
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
                totalHeight += child.getMeasuredHeight() - offset;
                offset = yOffset;
            }

            return totalHeight;
        }

        @Override
        public void layout() {

            float x = mMarginLeft;
            float y = mMarginTop;

            final float offsetX = mHexSize * 0.9f;
            final float offsetY = hexOffsetScaleFactor * mHexSize * 2f;

            mNexusView.setX(x);
            mNexusView.setY(y);

            y += mNexusView.getHeight() - offsetY;

            // Scratch list, sorted by title ignoring case and cleared after use so it holds no
            // views between passes.
            mSortedHexes.addAll(mHexPosMap.values());
            Collections.sort(mSortedHexes, mHexViewComparator);

            // odd rows are shifted right to stagger the hexes
            int i = 1;
            for (HexView hv : mSortedHexes) {
                hv.setX(((i & 1) != 0 ? offsetX : 0) + x);
                hv.setY(y);
                y += hv.getHeight() - offsetY;
                i++;
            }
            mSortedHexes.clear();
        }
    };

    private LayoutMethod mListLayoutMethod = new ListLayoutMethod();

    private ArrayList<HexView> mSortedHexes = new ArrayList<>();
    private Comparator<HexView> mHexViewComparator = new Comparator<HexView>() {
        @Override
        public int compare(HexView hv, HexView hv2) {
            return hv.getTitle().compareToIgnoreCase(hv2.getTitle());
        }
    };

    private View.OnClickListener mNexusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCenterHexTapSubject.onNext((HexView)v);
        }
    };

    /**
     * Grid measure only sizes children and reports height 0. Layout centres each cell without
     * rounding, unlike hexCoordToPixelCoord, so (1,-1) at size 50 lands at x = cx + 43.30 here but
     * cx + 43 there.
     */
    private LayoutMethod mGridLayoutMethod = new LayoutMethod() {
        @Override
        public int measure(int widthMeasureSpec, int heightMeasureSpec) {
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            return 0;
        }

        @Override
        public void layout() {

            Analytics.d("GridLayout.layout");

            float cx = getWidth() / 2;
            float cy = getHeight() /2;
            double size = mHexSize;

            // layout nexus in center of layout area
            mNexusView.setX(cx - mNexusView.getWidth() / 2);
            mNexusView.setY(cy - mNexusView.getHeight() / 2);

            for (Map.Entry<HexPoint,HexView> entry : mHexPosMap.entrySet()) {
                HexView.HexPoint hexPos = entry.getKey();
                HexView v = entry.getValue();
                double temp = hexPos.q + (double)hexPos.r / 2.0;
                float x = (float)(size * SQRT_3 * temp) + cx;
                float y = (float)(size * HEX_ROW_OFFSET_FACTOR * hexPos.r) + cy;
                int w = v.getMeasuredWidth();
                int h = v.getMeasuredHeight();
                v.setX(x - w / 2);
                v.setY(y - h / 2);
            }
        }
    };

    // current layout mode
    private LayoutMethod mCurrentLayoutMethod;

    /**
     * Holds the layout through a WeakReference, so the detector does not keep it reachable; once
     * it is collected, callbacks return false or do nothing.
     */
    static class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private WeakReference<HexLayout> mHexGridLayoutRef;

        GestureListener(HexLayout hexLayout) {
            mHexGridLayoutRef = new WeakReference<>(hexLayout);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            HexLayout layout = mHexGridLayoutRef.get();
            return layout != null ? layout.onDoubleTap(e) : false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            HexLayout layout = mHexGridLayoutRef.get();
            if (layout != null) {
                layout.onLongPress(e);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            HexLayout layout = mHexGridLayoutRef.get();
            return layout != null ? layout.onSingleTap(e) : false;
        }
    }

}
