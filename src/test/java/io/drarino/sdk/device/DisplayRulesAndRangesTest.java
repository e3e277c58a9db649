/*
 * Checks the range arithmetic, the match expressions and the display rules that the device card
 * uses. It also checks a temperature control whose rules read only the temperature reading, and
 * the gauge drawing. Each device test reads the profile JSON fresh from disk with the shared
 * MAPPER and turns it into a DeviceProfile. It then builds a DeviceModel through a new
 * DeviceCollection.addOrUpdate, so no test sees another's edits or devices. The rule tests run
 * DisplayRulesProcessor over that model and read the results from an ApplyParams map.
 */
package io.drarino.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.AttributeValue.DataType;
import io.drarino.tokui.controls.TemperatureControl;
import io.drarino.tokui.drawables.AirConditionerDrawable;

/**
 * The rules the device card's controls and texts rest on: the arithmetic of a range (slider index,
 * proportion and value), the match expressions of display rules, the card's state and alert from
 * the stand-in profile's display rules, first match first, a temperature control whose rules are
 * on its reading alone, and the air conditioner's gauge while it is off.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesAndRangesTest {

    /**
     * A relative File path, so it resolves against the working directory the tests run from.
     */
    private static final String PROFILE = "stubs/standin/cloud/ac-profile.json";
    /**
     * Ignoring unknown properties lets the profile JSON carry fields that DeviceProfile does not
     * map without failing the read.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * Built from text so that "0.5" stays exact; the asserts compare with compareTo because
     * BigDecimal.equals also compares scale, which would make 22.0 differ from 22.
     */
    private static BigDecimal d(String value) {
        return new BigDecimal(value);
    }

    @Test
    public void aRangeMapsIndexesProportionsAndValuesOntoItsSteps() {
        // The set temperature: 16 to 30 °C by 0.5.
        DeviceProfile.RangeOptions range = new DeviceProfile.RangeOptions();
        range.setMin(16);
        range.setMax(30);
        range.setStep(d("0.5"));

        // Counts steps, not values: (30 - 16) / 0.5 = 28, so indexes run from 0 to 28.
        assertEquals(28, range.getCount().longValue());
        // 16 + 12 × 0.5 = 22.0.
        assertEquals(0, d("22.0").compareTo(range.getValueByIndex(12)));
        // An index past the count clamps to max, as a negative one clamps to min on the next line.
        assertEquals(0, d("30").compareTo(range.getValueByIndex(99)));
        assertEquals(0, d("16").compareTo(range.getValueByIndex(-3)));
        // (22.1 - 16) / 0.5 = 12.2, which rounds to 12.
        assertEquals(12, range.getIndexByValue(d("22.1")));
        // (22.25 - 16) / 0.5 = 12.5 rounds up to 13, so a half goes up, not to the even index.
        assertEquals(13, range.getIndexByValue(d("22.25")));
        // 45 gives 58, clamped to the count.
        assertEquals(28, range.getIndexByValue(d("45")));
        // (23 - 16) / (30 - 16) = 0.5; values outside the range clamp to 1.0 and 0.0 below.
        assertEquals(0.5, range.getProportionByValue(d("23")), 1e-9);
        assertEquals(1.0, range.getProportionByValue(d("31")), 1e-9);
        assertEquals(0.0, range.getProportionByValue(d("10")), 1e-9);
        // 0.5 × 28 = 14; a proportion over 1 clamps to index 28.
        assertEquals(14, range.getIndexByProportion(0.5));
        assertEquals(28, range.getIndexByProportion(1.5));
        // 12.2 / 28 maps back to index 12.2, rounded to 12, which is value 22.0.
        assertEquals(0, d("22.0").compareTo(range.getValueByProportion(12.2 / 28)));

        // A step of zero counts as 1; a range below its min has no steps.
        range.setStep(0);
        // With the step taken as 1, (30 - 16) / 1 = 14.
        assertEquals(14, range.getCount().longValue());
        range.setMax(10);
        // Max 10 below min 16 gives no negative count, only 0.
        assertEquals(0, range.getCount().longValue());
        // With no steps, any value's proportion is 0.0.
        assertEquals(0.0, range.getProportionByValue(d("12")), 1e-9);
    }

    @Test
    public void matchExpressionsTakeValuesRangesComparisonsAndAlternatives() {
        // Each value is its text plus a data type, and the type decides how a match expression
        // compares it.
        AttributeValue two = new AttributeValue("2", DataType.INTEGER);
        AttributeValue minus = new AttributeValue("-3.5", DataType.DECIMAL);
        AttributeValue on = new AttributeValue("1", DataType.BOOLEAN);
        AttributeValue text = new AttributeValue("auto, dry", DataType.STRING);

        // "*" and the empty expression match anything, even a missing value; any other expression
        // fails on null.
        assertTrue(DisplayRulesProcessor.matches("*", null));
        assertTrue(DisplayRulesProcessor.matches("", null));
        assertFalse(DisplayRulesProcessor.matches("2", null));
        // Numbers compare by value, so "2.0" matches the integer 2.
        assertTrue(DisplayRulesProcessor.matches("2.0", two));
        assertFalse(DisplayRulesProcessor.matches("3", two));
        // Commas separate alternatives; any one matching is enough.
        assertTrue(DisplayRulesProcessor.matches("0, 2, 4", two));
        // "a-b" is an inclusive range.
        assertTrue(DisplayRulesProcessor.matches("1-3", two));
        assertFalse(DisplayRulesProcessor.matches("3-5", two));
        // A leading minus belongs to the number, so "-5--1" reads as -5 to -1, and "-5-5" as -5 to
        // 5.
        assertTrue(DisplayRulesProcessor.matches("-5--1", minus));
        assertTrue(DisplayRulesProcessor.matches("-5-5", minus));
        // The comparison operators >=, >, <, != and = take a single number.
        assertTrue(DisplayRulesProcessor.matches(">=2", two));
        assertFalse(DisplayRulesProcessor.matches(">2", two));
        assertTrue(DisplayRulesProcessor.matches("<-3", minus));
        assertTrue(DisplayRulesProcessor.matches("!=0", two));
        assertFalse(DisplayRulesProcessor.matches("!=2", two));
        assertTrue(DisplayRulesProcessor.matches("=2", two));
        // A boolean value stored as "1" matches "true".
        assertTrue(DisplayRulesProcessor.matches("true", on));
        assertFalse(DisplayRulesProcessor.matches("false", on));
        assertTrue(DisplayRulesProcessor.matches("auto, dry", text));
        // A string matches when it equals one of the listed alternatives.
        assertTrue(DisplayRulesProcessor.matches("cool, auto, dry", new AttributeValue("dry", DataType.STRING)));
        // A comparison against text that is not a number is false.
        assertFalse(DisplayRulesProcessor.matches(">2", new AttributeValue("dry", DataType.STRING)));
    }

    @Test
    public void theCardsStateAndAlertComeFromTheFirstMatchingRules() throws IOException {
        // Attribute ids and values are written as JSON strings, as the cloud state holds them.
        DeviceModel device = device("{\"1\": \"0\", \"2\": \"0\", \"10\": \"2\"}");
        DeviceProfile.Presentation presentation = device.getPresentation();
        // Rules are made once from the presentation's display rules and reused for the second
        // device, which shares the same profile.
        DisplayRulesProcessor processor = new DisplayRulesProcessor(DeviceProfile.createDisplayRules(
                presentation.getDisplayRules(), device.getProfile(), device.getId(), null, new DeviceProfile.CurrentValueRuleMaker()));

        // Collects what each matching rule applies, keyed by the name the rule targets.
        ApplyParams params = new ApplyParams();
        processor.process(params, device);
        // Off (power 0) comes before the mode's state; the filter that needs cleaning now (2)
        // before the one that soon will.
        assertEquals("Off", ((Map<?, ?>) params.get("STATE")).get("label"));
        // The alert is a map whose "level" the matching rule sets.
        assertEquals("error", ((Map<?, ?>) params.get("alert")).get("level"));

        device = device("{\"1\": \"1\", \"2\": \"2\", \"10\": \"0\"}");
        // Cleared so the second run starts empty; otherwise the first run's alert would remain and
        // the containsKey check below would fail.
        params.clear();
        processor.process(params, device);
        assertEquals("Drying", ((Map<?, ?>) params.get("state")).get("label"));
        // With attribute 10 at 0, no rule adds an alert.
        assertFalse(params.containsKey("alert"));
    }

    @Test
    public void aTemperatureControlWithRulesOnItsReadingAloneTakesTheReadingsPlace() throws IOException {
        // The temperature control without its set point; rules in place of the reading's range
        // label 20 and 30 °C.
        ObjectNode json = (ObjectNode) MAPPER.readTree(new File(PROFILE));
        // path() does not return null, but the cast fails if the profile lacks this object.
        ObjectNode presentation = (ObjectNode) json.path("presentations").path("default");
        ((ObjectNode) presentation.path("controls").get(1).path("attributeMap")).remove("temperature");
        ((ArrayNode) presentation.path("attributeOptions")).set(3, MAPPER.readTree(("{'attributeId': 4, 'valueOptions': ["
                + "{'match': '20', 'apply': {'label': 'Cool'}}, {'match': '30', 'apply': {'label': 'Warm'}}]}").replace('\'', '"')));

        // No reading yet, then 30 °C: the last of the two rules.
        assertEquals(0.0, temperatureControl(device(json, "{}")).getPresenter().getCurrentProportion(), 1e-9);
        // With exactly two rules, the first maps to proportion 0 and the last to 1, so 30 matching
        // the second gives 1.0.
        assertEquals(1.0, temperatureControl(device(json, "{\"4\": \"30\"}")).getPresenter().getCurrentProportion(), 1e-9);
    }

    /**
     * Builds the control with id 2 from the device's presentation, passing the device in two
     * argument places, inside a FrameLayout on the test application's context.
     */
    private static TemperatureControl temperatureControl(DeviceModel device) {
        return TemperatureControl.create(device, device.getPresentation().getControlById(2), device,
                new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /**
     * Native graphics mode makes Canvas drawing write real pixels, which the pixel comparison
     * below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAirConditionersGaugeShowsItsLightsDarkWhileItIsOff() throws IOException {
        AirConditionerDrawable gauge = new AirConditionerDrawable(device("{\"1\": \"0\"}"),
                RuntimeEnvironment.getApplication().getResources());
        // The bounds match the bitmap, so the drawable fills it exactly.
        Bitmap bitmap = Bitmap.createBitmap(40, 96, Bitmap.Config.ARGB_8888);
        gauge.setBounds(0, 0, 40, 96);
        gauge.draw(new Canvas(bitmap));
        // The first light, centred near the top, is darker than the frame beside it.
        assertTrue(Color.red(bitmap.getPixel(20, 10)) < Color.red(bitmap.getPixel(2, 10)));
    }

    /** The stand-in's air conditioner with these attribute values, as the app's model holds it. */
    private static DeviceModel device(String attributes) throws IOException {
        // Reading the file on every call keeps one test's tree edits out of the others.
        return device((ObjectNode) MAPPER.readTree(new File(PROFILE)), attributes);
    }

    /** The same with this profile in place of the stand-in's. */
    private static DeviceModel device(ObjectNode profileJson, String attributes) throws IOException {
        // Converts the edited tree, so edits made to the JSON take effect in the profile.
        DeviceProfile profile = MAPPER.treeToValue(profileJson, DeviceProfile.class);
        // The attributes text is spliced in raw, so it must be a JSON object.
        ObjectNode state = (ObjectNode) MAPPER.readTree("{\"name\": \"Bedroom AC\", \"available\": true, \"attributes\": " + attributes + "}");
        // A fresh collection each time, with a profile collection set to "en" and the other
        // arguments null.
        DeviceCollection devices = new DeviceCollection(null, new DeviceProfileCollection(null, null, "en"));
        return devices.addOrUpdate("ac-1", state, profile);
    }
}
