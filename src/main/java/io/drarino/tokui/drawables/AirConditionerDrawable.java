/*
 * Draws an air-conditioner tile: a frame bitmap centred in the bounds, a vertical stack of light
 * bitmaps over it, and the current humidity as a number near the frame's bottom edge. Every draw
 * reads the device's power and humidity attributes afresh, and drawLights maps the humidity to a
 * run of colours taken from a pattern string. Upper-case pattern letters blink. A Runnable posted
 * through the drawable's Callback flips blinkOn every 500 ms and invalidates. onStateChanged
 * starts that loop when the state becomes ON and stops it for OFF, NONE and DISCONNECTED.
 */
package io.drarino.tokui.drawables;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;

import com.kenmore.airconditioner.R;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.device.DeviceModel;
import io.drarino.sdk.device.DeviceProfile;
import io.drarino.tokui.util.FontLoader;

public class AirConditionerDrawable extends HexDrawable implements Runnable {

    private Paint textPaint;
    private Paint lightPaint;

    /**
     * Number of lights in the stack. drawLights picks its pattern string by this value and clamps
     * pattern indices with it, while the unpowered branch always draws five.
     */
    private int cylonCount = 5;
    private Bitmap frameOnBitmap;
    private Bitmap frameOffBitmap;
    private Bitmap offLightBitmap;
    private Bitmap redLightBitmap;
    private Bitmap whiteLightBitmap;
    private Bitmap yellowLightBitmap;
    private Bitmap orangeLightBitmap;

    private DeviceModel device;
    /**
     * These are resolved once by semantic type in the constructor. Every draw looks up their
     * current values through device, and a missing value falls back to humidity 0 or to unpowered.
     */
    private DeviceProfile.Attribute powerAttribute;
    private DeviceProfile.Attribute humidityAttribute;
    private DeviceProfile.Attribute airQualityAttribute;

    /**
     * True while a blink tick is pending. It is set only when a Callback was present to post one,
     * and run checks it before posting the next.
     */
    private boolean animating;
    /**
     * Blink phase flipped by run. While it is false, upper-case letters in the pattern draw as
     * unlit lights.
     */
    private boolean blinkOn;

    public AirConditionerDrawable(DeviceModel device, Resources resources) {
        this.device = device;
        powerAttribute = device.getProfile().findAttributeWithSemanticType("power");
        humidityAttribute = device.getProfile().findAttributeWithSemanticType("humidity");
        airQualityAttribute = device.getProfile().findAttributeWithSemanticType("plasmaAirQuality");

        textPaint = new Paint();
        textPaint.setFilterBitmap(true);
        textPaint.setTypeface(FontLoader.loadTypeface(resources, FontLoader.FontStyle.BOLD));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        lightPaint = new Paint();
        lightPaint.setFilterBitmap(true);

        frameOnBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_frame);
        frameOffBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_frame);
        offLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_off);
        redLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_red);
        whiteLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_white);
        yellowLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_yellow);
        orangeLightBitmap = BitmapFactory.decodeResource(resources, R.drawable.devices_cylon_orange);
    }

    //-----------------------------------------------------------------------------
    // AirConditionerDrawable
    //-----------------------------------------------------------------------------

    private void drawLights(Canvas canvas) {

        // 1. caclulate height of drawn frame
        //    * used to insets to position of stack of lights within frame
        // 2. read left and top edges of drawing bounds
        //    * center lights stack horizontally, position top of stack vertically
        // 3. initialize followin:
        //    * x,y position of drawn lights stack
        //    * y step between lights, overlapping lights by 5%
        //    * choose light color state: all on, all off, or some on

        float frameHeight = (float)frameOnBitmap.getHeight();
        // The stack starts 2.25% of the frame height below the frame's top edge, with the frame
        // centred on the bounds as in draw. Each step is 95% of a light's height, so neighbouring
        // lights overlap by 5%; for example, a 40 px light gives a 38 px step.
        Rect bounds = getBounds();
        Bitmap lightBitmap = offLightBitmap;
        float leftX = bounds.centerX() - lightBitmap.getWidth() / 2;
        float topY = bounds.centerY() - frameHeight / 2 + frameHeight * 0.0225f;
        float ystep = lightBitmap.getHeight() - lightBitmap.getHeight() * 0.05f;
        String lightStates;
        // Letters map to bitmaps: g to white, Y/y to yellow, o/O to orange and r to red. With five
        // lights the 16-letter pattern gives index caps up to 11.
        if ( cylonCount == 5 ) {
            lightStates = "gggggYooooOrrrrr";
        } else {
            lightStates = "ggggYoooOrrrr";
        }

        AttributeValue attrValue = device.getAttributeCurrentValue(humidityAttribute);
        int humidity = attrValue != null ? attrValue.numericValue().intValue() : 0;

        attrValue = device.getAttributeCurrentValue(powerAttribute);
        boolean powered = attrValue != null && attrValue.booleanValue();

        if ( powered ) {
            for ( int i=0; i<cylonCount; ++i ) {
                // Each light reads pattern index i+humidity, capped at the length minus
                // cylonCount, so high readings collapse onto one letter instead of running off the
                // end. With five lights: humidity 0 reads indices 0..4 (all white); 3 reads 3..7
                // (g g Y o o); 10 reads 10,11,11,11,11 (O r r r r); 11 or more reads all r. A
                // negative humidity gives a negative index, and charAt throws.
                char c = lightStates.charAt(Math.min(i+humidity, lightStates.length()-cylonCount));
                // Reset on every pass so that a letter outside the switch draws unlit instead of
                // reusing the previous colour.
                lightBitmap = offLightBitmap;
                switch (c) {
                    case 'R':
                    case 'r':   lightBitmap = redLightBitmap;   break;
                    case 'G':
                    case 'g':   lightBitmap = whiteLightBitmap;    break;
                    case 'Y':
                    case 'y':   lightBitmap = yellowLightBitmap;  break;
                    case 'O':
                    case 'o':   lightBitmap = orangeLightBitmap;   break;
                }

                // Upper-case letters are the blinking ones: they show their colour only in the
                // blinkOn phase.
                if ( Character.isUpperCase(c) && !blinkOn ) {
                    lightBitmap = offLightBitmap;
                }

                canvas.drawBitmap(lightBitmap, leftX, topY, lightPaint);
                topY += ystep;
            }
        } else {
            // lightBitmap is still offLightBitmap here, so five unlit lights are drawn at the same
            // positions as the powered stack.
            for ( int i=0; i<5; ++i ) {
                canvas.drawBitmap(lightBitmap, leftX, topY, lightPaint);
                topY += ystep;
            }
        }
    }

    //-----------------------------------------------------------------------------
    // HexDrawable
    //-----------------------------------------------------------------------------

    @Override
    protected void onStateChanged(DeviceState state) {
        // The superclass handler runs first. After that, ON starts the blink loop and the other
        // listed states stop it; any state outside these cases leaves the loop as it is.
        super.onStateChanged(state);
        switch ( state ) {
            case DISCONNECTED:
            case NONE:
            case OFF:
                unschedule();
                break;

            case ON:
                schedule();
                break;
        }
    }

    //-----------------------------------------------------------------------------
    // Drawable
    //-----------------------------------------------------------------------------

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int centerX = bounds.centerX();
        int centerY = bounds.centerY();

        boolean powered = false;
        AttributeValue attrValue = device.getAttributeCurrentValue(powerAttribute);
        if ( attrValue != null ) {
            powered = attrValue.booleanValue();
        }

        // A null power value counts as unpowered and selects frameOffBitmap.
        Bitmap frameBitmap = powered ? frameOnBitmap : frameOffBitmap;
        canvas.drawBitmap(frameBitmap, centerX-frameBitmap.getWidth()/2, centerY-frameBitmap.getHeight()/2, textPaint);
        drawLights(canvas);

        // draw humidity number
        textPaint.setTextSize(frameBitmap.getHeight() * 0.15f);
        attrValue = device.getAttributeCurrentValue(humidityAttribute);
        int humidity = attrValue != null ? attrValue.numericValue().intValue() : 0;
        // Text size is 15% of the frame height, and the baseline sits 8% of that height above the
        // frame's bottom edge. For example, a 200 px frame centred at y=300 gives 30 px text with
        // its baseline at 300+100-16 = 384.
        canvas.drawText(Integer.toString(humidity), centerX, centerY + frameBitmap.getHeight()/2 - frameBitmap.getHeight() * 0.08f, textPaint);
    }

    /**
     * Posts the first tick 500 ms ahead. With no Callback nothing is posted and animating stays
     * false, so a later call can try again. A call while already animating does nothing, which
     * keeps a single tick pending.
     */
    public void schedule() {
        if ( !animating ) {
            Callback callback = getCallback();
            if ( callback != null) {
                callback.scheduleDrawable(this, this, SystemClock.uptimeMillis() + 500);
                animating = true;
            }
        }
    }

    /**
     * animating is cleared even when no Callback is available to cancel through, so a tick that
     * still fires will not post another.
     */
    public void unschedule() {
        if ( animating ) {
            Callback callback = getCallback();
            if ( callback != null ) {
                callback.unscheduleDrawable(this, this);
            }
            animating = false;
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void run() {
        // Each tick flips the blink phase, requests a redraw, removes any duplicate pending tick
        // and, while animating, posts the next tick 500 ms later, which gives a one-second on/off
        // cycle. With no Callback the tick does nothing and posts no successor.
        Callback callback = getCallback();
        if ( callback != null ) {
            blinkOn = !blinkOn;
            callback.invalidateDrawable(this);
            callback.unscheduleDrawable(this, this);
            if (animating) {
                callback.scheduleDrawable(this, this, SystemClock.uptimeMillis() + 500);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter go to textPaint only, which draws the frame and the humidity
        // text; lightPaint keeps its own settings.
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }
}
