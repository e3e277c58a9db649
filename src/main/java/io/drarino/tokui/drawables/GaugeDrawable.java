/*
 * Draws a device gauge as a background image, a foreground image and an optional text label, all
 * centred in the bounds and scaled together. The images can rotate and step through frames as the
 * device changes. Icons load through Picasso into BitmapTarget frames, and each loaded frame grows
 * the intrinsic size. While subscribed, each model update runs the gauge's display rules into
 * named property maps. Those maps go through the handlers table to the rotation, frame and label
 * groups. Starting any animation schedules a 40 ms tick through the drawable callback: run()
 * advances every group, redraws, and reschedules until all groups are idle.
 */
package io.drarino.tokui.drawables;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.kenmore.airconditioner.R;

import rx.Subscription;
import rx.Observer;

import io.drarino.sdk.utils.Analytics;
import io.drarino.sdk.utils.RxUtils;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.ApplyParams;
import io.drarino.sdk.device.ControlModel;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.sdk.device.DisplayRulesProcessor;

import io.drarino.tokui.AppSettings;
import io.drarino.tokui.util.RenderScriptBlur;
import io.drarino.tokui.util.ResourceIds;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("ConstantConditions")
public class GaugeDrawable extends HexDrawable implements Runnable {
    private final Context           context;
    /**
     * Maps a lower-case property name from the display rules to the group that handles it, for
     * example "rotateforeground" to foregroundRotation.
     */
    private final Map<String, PropertyGroup> handlers;

    private DeviceModel     model;
    private Subscription subscription;
    /**
     * Fraction of the bounds height used as the label text size, set from the gauge's label size;
     * 0.15 unless that names a known size.
     */
    private float           textSizeRatio = 0.15f;
    private DeviceProfile.Gauge gauge;
    private int             labelColor;
    private String          label;
    private Rect            textBounds = new Rect();

    /**
     * Frames in URI order, skipping empty URIs, so frame indices count only the icons that were
     * actually requested.
     */
    private Vector<BitmapTarget>    backgroundFrames;
    private Vector<BitmapTarget>    foregroundFrames;
    private Paint                   paint;
    private Matrix                  matrix;
    /**
     * Largest width and height of any loaded bitmap or shadow bitmap; they stay 0 until the first
     * frame arrives.
     */
    private int                     maxWidth;
    private int                     maxHeight;
    /**
     * True while a tick is posted through the callback; it keeps a second tick from being queued.
     */
    private boolean                 scheduled;
    private boolean                 hidden;
    /**
     * Set when the gauge label has the "@<id>" form; the label text is then refreshed from this
     * attribute's current value on each model update.
     */
    private DeviceProfile.Attribute labelAttribute;
    /**
     * Only created for shadowed gauges, and only used by shadowed BitmapTargets, which are also
     * only created then.
     */
    private RenderScriptBlur        blurFilter;

    private RotateAnimation2        foregroundRotation, backgroundRotation;
    private FrameAnimation          foregroundAnimation, backgroundAnimation;

    // a label of the form "@<id>" shows the current value of that attribute
    private static Pattern          labelIndexPattern = Pattern.compile("^@(\\d+)$");

    public GaugeDrawable(
        Context context, DeviceModel model, DeviceProfile.Gauge gauge)
    {
        this(context, model, gauge, false);
    }

    public GaugeDrawable(
        Context context, DeviceModel model, DeviceProfile.Gauge gauge, boolean shadowed)
    {
        backgroundFrames = new Vector<>();
        foregroundFrames = new Vector<>();
        matrix = new Matrix();

        this.model = model;
        this.context = context;

        handlers = new HashMap<>(5);
        foregroundRotation = new RotateAnimation2();
        backgroundRotation = new RotateAnimation2();
        foregroundAnimation = new FrameAnimation();
        backgroundAnimation = new FrameAnimation();
        handlers.put("rotateforeground", foregroundRotation);
        handlers.put("rotatebackground", backgroundRotation);
        handlers.put("animateforeground", foregroundAnimation);
        handlers.put("animatebackground", backgroundAnimation);
        handlers.put("label", new LabelHandler());

        this.gauge = gauge;
        labelColor = this.gauge.getLabelColor();
        String label = this.gauge.getLabel();
        if (label != null && label.length() > 0) {
            Matcher matcher = labelIndexPattern.matcher(label);
            // For the label "@12", attribute 12 is looked up. "@0" gives neither a literal label
            // nor an attribute, so no label is drawn.
            if (matcher.matches() && matcher.groupCount() == 1) {
                try {
                    int labelAttrId = Integer.parseInt(matcher.group(1));
                    if (labelAttrId != 0) {
                        labelAttribute = model.getProfile().getAttributeById(labelAttrId);
                    }
                }
                catch (NumberFormatException e) {
                    // Reached when the digits overflow an int, as in "@99999999999"; the label
                    // then stays empty.
                    e.printStackTrace();
                }
            }
            else {
                this.label = label;
            }
        }

        paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(labelColor);
        // Applied after the paint is set up; the text size itself is set in draw(), because it
        // depends on the bounds height.
        setLabelSize(this.gauge.getLabelSize());

        if (shadowed) {
            blurFilter = new RenderScriptBlur(this.context, 25f);
        }

        DeviceProfile.Icon icon = gauge.getBackgroundIcon();
        if (icon != null) {
            // Reserves space for every URI, although empty URIs are skipped and may leave the
            // vector smaller.
            backgroundFrames.ensureCapacity(Math.max(0, icon.getURICount()));
            loadIcons(icon, backgroundFrames, context, false);
        }

        icon = gauge.getForegroundIcon();
        if (icon != null) {
            foregroundFrames.ensureCapacity(Math.max(0, icon.getURICount()));
            // Only the foreground frames get shadow bitmaps, which draw() shows while the device
            // is running.
            loadIcons(icon, foregroundFrames, context, shadowed);
        }
    }

    /**
     * Rotates about the bitmap's own centre, then moves that centre onto the bounds centre. A
     * 100x60 bitmap in bounds centred at (200,150) is translated by (150,120). A frame that is
     * still loading has a null bitmap and is skipped.
     */
    private void drawRotatedBitmap(Canvas canvas, Bitmap bitmap, Rect bounds, float angle) {
        if (bitmap != null) {
            float halfWidth = ((float)bitmap.getWidth()) / 2f;
            float halfHeight = ((float)bitmap.getHeight()) / 2f;
            matrix.setRotate(angle, halfWidth, halfHeight);
            matrix.postTranslate(
                bounds.exactCenterX() - halfWidth,
                bounds.exactCenterY() - halfHeight);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    /**
     * Turns a model update into a display state, property changes and label text. The display
     * rules write name-to-value pairs into ApplyParams, and each pair is dispatched through
     * applyProperty.
     */
    private void updateFromModel(final DeviceModel model1) {
        DeviceState state = DeviceState.OFF;

        if (model1.isAvailable()) {
            try {
                // If the running check throws, the device is treated as off rather than letting
                // the exception reach the observer.
                state = model1.isRunning() ? DeviceState.RUNNING : DeviceState.ON;
            }
            catch (Exception e) {
                state = DeviceState.OFF;
            }

            DisplayRulesProcessor processor = gauge.getDisplayRulesProcessor(model1.getProfile(), model1.getId());
            if (processor != null) {
                ApplyParams params = new ApplyParams();
                processor.process(params, model1);
                for (Map.Entry<String, Object> e : params.entrySet()) {
                    applyProperty(e.getKey(), e.getValue());
                }
            }
        }
        else {
            // An unavailable device stops the ticking, so no animation keeps running while it is
            // off.
            unscheduleTick();
        }

        setState(state);

        if (labelAttribute != null && model != null) {
            AttributeValue value = model.getAttributeCurrentValue(labelAttribute);
            // A missing value clears the label rather than keeping the previous reading.
            label = value != null ? value.toString() : "";
        }
    }

    /**
     * Starts one asynchronous Picasso load per non-empty URI. The target is added to frames before
     * loading starts, so the vector keeps it reachable, because Picasso holds targets only weakly.
     */
    private void loadIcons(
        DeviceProfile.Icon icon, Vector<BitmapTarget> frames, Context context, boolean shadowed)
    {
        boolean preferCardArt = false;
        // In the card layout, card art is used for every frame if any frame has a card URI;
        // otherwise the regular URIs are used for all frames.
        if (AppSettings.DefaultSettings.cardLayout == AppSettings.CardLayout.CARDS) {
            int count = icon.getURICount();
            for (int i = 0; i < count; i++) {
                if (icon.getCardURI(i) != null) {
                    preferCardArt = true;
                    break;
                }
            }
        }

        int count = icon.getURICount();
        for (int i =0; i < count; i++) {
            String cardURI = preferCardArt ? icon.getCardURI(i) : icon.getURI(i);
            if (cardURI == null || cardURI.isEmpty()) {
                continue;
            }

            BitmapTarget target = new BitmapTarget(shadowed);
            frames.add(target);

            if (ResourceIds.isResourceReference(cardURI)) {
                // A resource name that does not resolve falls back to the default menu button
                // drawable.
                int resId = ResourceIds.getResourceId(
                    context, cardURI, "drawable", R.drawable.vertical_menu_default_button);

                Picasso.with(context).load(resId).into(target);
            }
            else {
                Picasso.with(context).load(Uri.parse(cardURI)).into(target);
            }
        }
    }

    /**
     * Runs on each successful load. The intrinsic size becomes the largest of all loaded frames,
     * shadow versions included: a 100x80 frame with a shadow gives 150x130.
     */
    private void onFrameLoaded(BitmapTarget target) {
        Bitmap bm = target.bitmap;
        int w = bm.getWidth();
        int h = bm.getHeight();

        if (w > maxWidth) {
            maxWidth = w;
        }

        if (h > maxHeight) {
            maxHeight = h;
        }

        if (target.shadowBitmap != null) {
            w = target.shadowBitmap.getWidth();
            h = target.shadowBitmap.getHeight();
            if (w > maxWidth) {
                maxWidth = w;
            }

            if (h > maxHeight) {
                maxHeight = h;
            }
        }

        setNeedsLayout(true);
        refresh();
    }

    private void setLabel(String label) {
        this.label = label;
        refresh();
    }

    /**
     * Names are matched case-insensitively against the handlers table; names with no group, and
     * values a group cannot use, are ignored.
     */
    private void applyProperty(String name, Object v) {
        PropertyGroup handler = handlers.get(name.toLowerCase());
        if (handler != null) {
            handler.dispatch(this, v);
        }
    }

    /**
     * Maps "small", "medium" and "large" (any case) to 0.15, 0.2 and 0.3 of the height. Any other
     * non-empty word leaves the current ratio unchanged.
     */
    private void setLabelSize(String mode) {
        if (mode == null || mode.length() <= 0) {
            return;
        }

        mode = mode.toLowerCase();
        float ratio = 0f;
        if (mode.equals("small")) {
            ratio = 0.15f;
        }
        else if (mode.equals("medium")) {
            ratio = 0.2f;
        }
        else if (mode.equals("large")) {
            ratio = 0.3f;
        }

        if (ratio != 0) {
            textSizeRatio = ratio;
        }
    }

    /**
     * Called once per tick; when no group reports that it is still moving, the tick stops
     * rescheduling itself.
     */
    private void stopIfIdle() {
        boolean animating;

        // every animation is advanced on each tick, even when an earlier one is still running
        animating = foregroundRotation.advance();
        animating |= backgroundRotation.advance() || animating;
        animating |= foregroundAnimation.advance() || animating;
        animating |= backgroundAnimation.advance() || animating;

        if (!animating) {
            unscheduleTick();
        }
    }

    /**
     * Needs a callback, so before one is set this does nothing and scheduled stays false; a later
     * property change can still start the tick.
     */
    private void scheduleTick() {
        if (!scheduled) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.scheduleDrawable(
                    this, this, SystemClock.uptimeMillis() + 40L);
                scheduled = true;
            }
        }
    }

    private void unscheduleTick() {
        if (scheduled) {
            Callback callback = getCallback();
            if (callback != null) {
                callback.unscheduleDrawable(this, this);
            }
            // Cleared even without a callback, so the next scheduleTick can post again.
            scheduled = false;
        }
    }

    @Override
    protected void onAttach() {
        // Drops any earlier subscription first, so a repeated attach does not deliver each update
        // twice.
        subscription = RxUtils.safeUnsubscribe(subscription);

        if (model != null) {
            // Updates are moved to the main thread because they change animation state and trigger
            // redraws.
            subscription = model.getUpdateObservable()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    public void onModelUpdate(ControlModel model) {
                        updateFromModel((DeviceModel) model);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onNext(Object value) {
                        onModelUpdate((ControlModel) value);
                    }
                });

            // Applies the current model state at once instead of waiting for the next update.
            updateFromModel(model);
        }
    }

    @Override
    protected void onDetach() {
        subscription = RxUtils.safeUnsubscribe(subscription);
        unscheduleTick();
    }

    public void setLabelVisible(boolean visible) {
        hidden = visible != true;
        refresh();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saveCount = canvas.save();
        canvas.scale(scale, scale, bounds.centerX(), bounds.centerY());

        if (backgroundFrames.size() > 0) {
            // The animation's frame is used directly as an index, so maxFrame must stay below the
            // number of loaded frames.
            BitmapTarget target = backgroundFrames.get(backgroundAnimation.frame);
            drawRotatedBitmap(canvas, target.bitmap, bounds, backgroundRotation.angle);
        }

        if (foregroundFrames.size() > 0) {
            BitmapTarget target = foregroundFrames.get(foregroundAnimation.frame);
            Bitmap bitmap = target.bitmap;
            if (state == DeviceState.RUNNING && target.shadowBitmap != null) {
                bitmap = target.shadowBitmap;
            }
            drawRotatedBitmap(canvas, bitmap, bounds, foregroundRotation.angle);
        }

        if (!hidden && label != null && label.length() > 0) {
            // For example, a ratio of 0.2 with a bounds height of 300 gives 60 px text.
            float textSize = textSizeRatio * bounds.height();
            if (textSize != paint.getTextSize()) {
                paint.setTextSize(textSize);
                // Text bounds are measured again only when the text size changes.
                paint.getTextBounds(label, 0, label.length(), textBounds);
            }
            // textBounds.top is negative (above the baseline), so subtracting half of it lowers
            // the baseline by half the text height and centres the text vertically: a top of -20
            // puts the baseline at centerY + 10.
            canvas.drawText(label, bounds.centerX(), bounds.centerY() - (textBounds.top / 2), paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override public int getIntrinsicHeight() {
        // Zero until a frame has loaded.
        return (int) (maxHeight * scale);
    }

    @Override public int getIntrinsicWidth() {
        return (int) (maxWidth * scale);
    }

    @Override public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * One animation tick: advance the groups, redraw, and post the next tick 40 ms later only if
     * stopIfIdle left scheduled set. The explicit unschedule before rescheduling keeps at most one
     * pending tick.
     */
    @Override public void run() {
        Callback callback = getCallback();
        if (callback != null) {
            stopIfIdle();
            callback.invalidateDrawable(this);
            callback.unscheduleDrawable(this, this);

            if (scheduled) {
                callback.scheduleDrawable(
                    this, this, SystemClock.uptimeMillis() + 40L);
            }
        }
    }

    @Override public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }


    /**
     * A named set of value handlers. The property value must be a HashMap whose keys are matched
     * case-insensitively; any other value, and unknown keys, are ignored.
     */
    private static class PropertyGroup {
        final HashMap<String, ValueHandler> handlers;

        PropertyGroup() {
            handlers = new HashMap<>();
        }

        @SuppressWarnings("unchecked")
        public void dispatch(GaugeDrawable context, Object v) {
            if (v instanceof HashMap) {
                HashMap<String, Object> props = (HashMap<String, Object>) v;
                for (Map.Entry<String, Object> e : props.entrySet()) {
                    String key = e.getKey();
                    ValueHandler handler = handlers.get(key.toLowerCase());
                    if (handler != null) {
                        handler.handle(context, e.getValue());
                    }
                }
            }
        }
    }

    private static abstract class ValueHandler {
        public abstract void handle(GaugeDrawable context, Object v);
    }


    /**
     * Ignores its value and puts the rotation range back to the full 0 to 360 degrees.
     */
    private class ResetAnglesHandler extends ValueHandler {
        private final RotateAnimation2 rotation;

        ResetAnglesHandler(RotateAnimation2 rotation) {
            this.rotation = rotation;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            rotation.minAngle = 0f;
            rotation.maxAngle = 360f;
        }
    }

    private class RotateStateHandler extends ValueHandler {
        private final RotateAnimation2 rotation;

        RotateStateHandler(RotateAnimation2 rotation) {
            this.rotation = rotation;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            // "forward" and "reverse" use the current speed as the step per tick; any other string
            // leaves the velocity as it was.
            if (v instanceof String) {
                String value = (String) v;
                if (value.equalsIgnoreCase("forward")) {
                    rotation.velocity = rotation.speed;
                }
                else if (value.equalsIgnoreCase("reverse")) {
                    rotation.velocity = -rotation.speed;
                }
                else if (value.equalsIgnoreCase("stop")) {
                    rotation.velocity = 0f;
                }

                // Any non-zero velocity, including one left from before, restarts ticking; "stop"
                // relies on the next tick's stopIfIdle to halt.
                if (rotation.velocity != 0f) {
                    rotation.start();
                    scheduleTick();
                }
            }
        }
    }

    private class RepeatModeHandler extends ValueHandler {
        private final RotateAnimation2 rotation;

        RepeatModeHandler(RotateAnimation2 rotation) {
            this.rotation = rotation;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            if (v instanceof String) {
                String value = (String) v;
                if (value.equalsIgnoreCase("loop")) {
                    rotation.repeatMode = AnimateMode.LOOP;
                }
                else if (value.equalsIgnoreCase("pingpong")) {
                    rotation.repeatMode = AnimateMode.PING_PONG;
                }
                else if (value.equalsIgnoreCase("oneshot")) {
                    rotation.repeatMode = AnimateMode.ONE_SHOT;
                }
            }
        }
    }

    private class AngleDeltaHandler extends ValueHandler {
        private final RotateAnimation2 rotation;

        AngleDeltaHandler(RotateAnimation2 rotation) {
            this.rotation = rotation;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            // A value that is neither Double nor Integer keeps the current speed. The result is
            // clamped to 1..359, so 400 becomes 359 and 0.5 becomes 1.
            float delta = rotation.speed;
            if (v instanceof Double) {
                delta = (float) ((Double) v).doubleValue();
            }
            else if (v instanceof Integer) {
                delta = (float) ((Integer) v);
            }

            delta = Math.max(1f, Math.min(359f, delta));
            rotation.speed = delta;

            // Keeps the direction of a rotation already in progress and only changes its
            // magnitude.
            if (rotation.velocity < 0f) {
                rotation.velocity = -rotation.speed;
            }
            else if (rotation.velocity > 0f) {
                rotation.velocity = rotation.speed;
            }
        }
    }

    private class MinAngleHandler extends ValueHandler {
        private final RotateAnimation2 rotation;

        MinAngleHandler(RotateAnimation2 rotation) {
            this.rotation = rotation;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            // Only Integer values are taken; a fractional angle such as 12.5 arrives as a Double
            // and is ignored.
            if (v instanceof Integer) {
                rotation.minAngle = (float) ((Integer) v).intValue();
            }
        }
    }

    private class MaxAngleHandler extends ValueHandler {
        private final RotateAnimation2 rotation;

        MaxAngleHandler(RotateAnimation2 rotation) {
            this.rotation = rotation;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            if (v instanceof Integer) {
                rotation.maxAngle = (float) ((Integer) v).intValue();
            }
        }
    }

    private static class MinFrameHandler extends ValueHandler {
        private final FrameAnimation frames;

        MinFrameHandler(FrameAnimation frames) {
            this.frames = frames;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            // A non-Integer value still starts the animation and the tick.
            if (v instanceof Integer) {
                frames.minFrame = (Integer) v;
            }

            frames.start();
            context.scheduleTick();
        }
    }

    private static class MaxFrameHandler extends ValueHandler {
        private final FrameAnimation frames;

        MaxFrameHandler(FrameAnimation frames) {
            this.frames = frames;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            if (v instanceof Integer) {
                frames.maxFrame = (Integer) v;
            }

            frames.start();
            context.scheduleTick();
        }
    }

    private static class ResetFrameHandler extends ValueHandler {
        private final FrameAnimation frames;

        ResetFrameHandler(FrameAnimation frames) {
            this.frames = frames;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            // Only an Integer value resets the range, to 0 through the last index of this
            // animation's own frame list; the animation is started either way.
            if (v instanceof Integer) {
                frames.minFrame = 0;
                frames.maxFrame = Math.max(0, (frames == context.backgroundAnimation
                    ? context.backgroundFrames : context.foregroundFrames).size() - 1);
            }

            frames.start();
            context.scheduleTick();

        }
    }

    private static class AnimateStateHandler extends ValueHandler {
        private final FrameAnimation frames;

        AnimateStateHandler(FrameAnimation frames) {
            this.frames = frames;
        }

        @Override
        public void handle(GaugeDrawable context, Object v) {
            if (v instanceof String) {
                String value = (String) v;
                if (value.equalsIgnoreCase("forward")) {
                    frames.step = 1;
                    frames.start();
                    context.scheduleTick();
                }
                else if (value.equalsIgnoreCase("reverse")) {
                    frames.step = -1;
                    frames.start();
                    context.scheduleTick();
                }
                else if (value.equalsIgnoreCase("stop")) {
                    // Only clears the step; the tick stops once every group is idle.
                    frames.step = 0;
                }

            }
        }
    }

    private static class AnimateModeHandler extends ValueHandler {
        private final FrameAnimation frames;

        AnimateModeHandler(FrameAnimation frames) {
            this.frames = frames;
        }

        /**
         * Registered as "animatebehavior". Unknown strings keep the current mode, but the
         * animation is started regardless.
         */
        @Override
        public void handle(GaugeDrawable context, Object v) {
            if (v instanceof String) {
                String value = (String) v;
                if (value.equalsIgnoreCase("loop")) {
                    frames.mode = AnimateMode.LOOP;
                }
                else if (value.equalsIgnoreCase("pingpong")) {
                    frames.mode = AnimateMode.PING_PONG;
                }
                else if (value.equalsIgnoreCase("oneshot")) {
                    frames.mode = AnimateMode.ONE_SHOT;
                }
            }

            frames.start();
            context.scheduleTick();
        }
    }

    private static class LabelHandler extends PropertyGroup {
        LabelHandler() {
            // "text" replaces the label; for an "@<id>" gauge the next model update replaces it
            // again with the attribute value.
            handlers.put("text", new ValueHandler() {
                @Override
                public void handle(GaugeDrawable context, Object v) {
                    if (v instanceof String) {
                        context.setLabel((String) v);
                    }
                }
            });
            handlers.put("visible", new ValueHandler() {
                @Override
                public void handle(GaugeDrawable context, Object v) {
                    if (v instanceof Boolean) {
                        context.setLabelVisible((Boolean) v);
                    }
                }
            });
        }
    }

    private enum AnimateMode {
        ONE_SHOT, LOOP, PING_PONG;
    }

    /**
     * An inner class because its handlers need the enclosing drawable to schedule ticks. Angle and
     * velocity are in degrees per tick, and minAngle and maxAngle bound ONE_SHOT and PING_PONG.
     */
    private class RotateAnimation2 extends PropertyGroup {
        private float           angle;
        private float           velocity;
        private float           minAngle;
        private float           maxAngle = 360f;
        private AnimateMode     repeatMode = AnimateMode.ONE_SHOT;
        private float           speed = 5f;

        RotateAnimation2() {
            handlers.put("state", new RotateStateHandler(this));
            handlers.put("minangle", new MinAngleHandler(this));
            handlers.put("maxangle", new MaxAngleHandler(this));
            handlers.put("resetangles", new ResetAnglesHandler(this));
            handlers.put("repeatmode", new RepeatModeHandler(this));
            handlers.put("angledelta", new AngleDeltaHandler(this));
        }

        public void start() {
            // An unrotated gauge is nudged to 5 degrees; any other current angle is kept.
            if (angle == 0f) {
                angle = 5;
            }
        }

        public boolean isRotating() {
            return velocity != 0f;
        }

        /**
         * Adds velocity to the angle once. LOOP wraps at 360. ONE_SHOT clamps at the limit it
         * crosses and stops. PING_PONG clamps and reverses: at max 90, speed 5 and angle 88, the
         * next angle is 93, which is clamped to 90 with velocity -5. Returns whether it is still
         * moving.
         */
        public boolean advance() {
            boolean animating = velocity != 0f;
            if (animating) {
                angle += velocity;

                switch (repeatMode) {
                case LOOP:
                    angle %= 360f;
                    break;
                case ONE_SHOT:
                    if (velocity > 0f) {
                        if (angle > maxAngle) {
                            angle = maxAngle;
                            animating = false;
                            velocity = 0f;
                        }
                    }
                    else if (angle < minAngle) {
                        angle = minAngle;
                        animating = false;
                        velocity = 0;
                    }
                    break;
                case PING_PONG:
                    if (velocity > 0f) {
                        if (angle > maxAngle) {
                            angle = maxAngle;
                            velocity = -velocity;
                        }
                    }
                    else if (angle < minAngle) {
                        angle = minAngle;
                        velocity = -velocity;
                    }
                    break;
                }
            }

            return animating;
        }
    }

    /**
     * Steps a frame index by step (+1, -1 or 0) each tick within minFrame..maxFrame, using the
     * same three repeat modes as rotation.
     */
    private static class FrameAnimation extends PropertyGroup {
        private int         frame;
        private int         step;
        private int         minFrame;
        private int         maxFrame;
        private AnimateMode mode = AnimateMode.ONE_SHOT;

        FrameAnimation() {
            handlers.put("state", new AnimateStateHandler(this));
            handlers.put("minframe", new MinFrameHandler(this));
            handlers.put("maxframe", new MaxFrameHandler(this));
            handlers.put("resetframe", new ResetFrameHandler(this));
            handlers.put("animatebehavior", new AnimateModeHandler(this));
        }

        public void start() {
            // A stopped animation starts forward; a reverse step is kept.
            if (step == 0) {
                step = 1;
            }
        }

        public boolean advance() {
            boolean animating = step != 0;
            if (animating) {
                frame += step;

                switch (mode) {
                case LOOP:
                    // Wraps by maxFrame + 1, then the clamp below lifts anything under minFrame:
                    // with min 1 and max 3, frame 3 steps to 4, wraps to 0, and becomes 1.
                    frame %= maxFrame + 1;
                    break;
                case ONE_SHOT:
                    // Stops on reaching either end, including the first step: frame 0 reversing to
                    // -1 stops and is clamped back to 0.
                    if (frame <= minFrame || frame >= maxFrame) {
                        step = 0;
                        animating = false;
                    }
                    break;
                case PING_PONG:
                    if (frame < minFrame || frame > maxFrame) {
                        // At max 3, frame 3 stepping to 4 turns the step to -1, clamps to 3, then
                        // moves to 2.
                        step = -step;
                        frame = Math.max(minFrame, Math.min(frame, maxFrame));
                        frame += step;
                    }
                    break;
                }

                // Keeps the frame inside the range after any mode, including when the range was
                // narrowed past the current frame.
                frame = Math.max(minFrame, Math.min(frame, maxFrame));
            }
            return animating;
        }
    }

    /**
     * Receives one Picasso load. With shadowing on, it also builds a blurred copy 50 px larger in
     * each dimension. The copy is shown in place of the plain bitmap while the device is running.
     */
    private class BitmapTarget implements Target {
        private Bitmap  bitmap;
        private Bitmap  shadowBitmap;
        private boolean shadow;

        BitmapTarget(boolean shadow) {
            this.shadow = shadow;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            Analytics.d("GaugeDrawable.onBitmapLoaded: " + from.toString());
            this.bitmap = bitmap;

            if (shadow) {
                // 25px margin on each side leaves room for the blurred shadow
                Bitmap shadow = Bitmap.createBitmap(
                    bitmap.getWidth() + 50,
                    bitmap.getHeight() + 50,
                    Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(shadow);
                // Draws the original at a 25 px offset into the transparent canvas, so the blur
                // has room on every side.
                canvas.drawBitmap(bitmap, 25f, 25f, null);
                Bitmap bm = blurFilter.blur(shadow);
                // The blurred result is drawn twice over the original to darken the shadow; the
                // temporary blur output is then recycled.
                canvas.drawBitmap(bm, 0f, 0f, null);
                canvas.drawBitmap(bm, 0f, 0f, null);
                bm.recycle();
                shadowBitmap = shadow;
            }

            onFrameLoaded(this);
        }

        /**
         * A failed frame keeps a null bitmap, so draw() skips it, and the intrinsic size is not
         * changed.
         */
        @Override public void onBitmapFailed(Drawable drawable) {
            Analytics.d("GaugeDrawable.onBitmapFailed");
        }

        @Override
        public void onPrepareLoad(Drawable drawable) {
        }
    }
}
