package io.drarino.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Map;

import io.drarino.sdk.client.drarino.models.AttributeValue;
import io.drarino.sdk.client.drarino.models.AttributeValue.DataType;

/**
 * The rules the device card's controls and texts rest on: the arithmetic of a range (slider index,
 * proportion and value), the match expressions of display rules, and the card's state and alert
 * from the stand-in profile's display rules, first match first.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayRulesAndRangesTest {

    private static final String PROFILE = "stubs/standin/cloud/ac-profile.json";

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

        assertEquals(28, range.getCount().longValue());
        assertEquals(0, d("22.0").compareTo(range.getValueByIndex(12)));
        assertEquals(0, d("30").compareTo(range.getValueByIndex(99)));
        assertEquals(0, d("16").compareTo(range.getValueByIndex(-3)));
        assertEquals(12, range.getIndexByValue(d("22.1")));
        assertEquals(13, range.getIndexByValue(d("22.25")));
        assertEquals(28, range.getIndexByValue(d("45")));
        assertEquals(0.5, range.getProportionByValue(d("23")), 1e-9);
        assertEquals(1.0, range.getProportionByValue(d("31")), 1e-9);
        assertEquals(0.0, range.getProportionByValue(d("10")), 1e-9);
        assertEquals(14, range.getIndexByProportion(0.5));
        assertEquals(28, range.getIndexByProportion(1.5));
        assertEquals(0, d("22.0").compareTo(range.getValueByProportion(12.2 / 28)));

        // A step of zero counts as 1; a range below its min has no steps.
        range.setStep(0);
        assertEquals(14, range.getCount().longValue());
        range.setMax(10);
        assertEquals(0, range.getCount().longValue());
        assertEquals(0.0, range.getProportionByValue(d("12")), 1e-9);
    }

    @Test
    public void matchExpressionsTakeValuesRangesComparisonsAndAlternatives() {
        AttributeValue two = new AttributeValue("2", DataType.INTEGER);
        AttributeValue minus = new AttributeValue("-3.5", DataType.DECIMAL);
        AttributeValue on = new AttributeValue("1", DataType.BOOLEAN);
        AttributeValue text = new AttributeValue("auto, dry", DataType.STRING);

        assertTrue(DisplayRulesProcessor.matches("*", null));
        assertTrue(DisplayRulesProcessor.matches("", null));
        assertFalse(DisplayRulesProcessor.matches("2", null));
        assertTrue(DisplayRulesProcessor.matches("2.0", two));
        assertFalse(DisplayRulesProcessor.matches("3", two));
        assertTrue(DisplayRulesProcessor.matches("0, 2, 4", two));
        assertTrue(DisplayRulesProcessor.matches("1-3", two));
        assertFalse(DisplayRulesProcessor.matches("3-5", two));
        assertTrue(DisplayRulesProcessor.matches("-5--1", minus));
        assertTrue(DisplayRulesProcessor.matches("-5-5", minus));
        assertTrue(DisplayRulesProcessor.matches(">=2", two));
        assertFalse(DisplayRulesProcessor.matches(">2", two));
        assertTrue(DisplayRulesProcessor.matches("<-3", minus));
        assertTrue(DisplayRulesProcessor.matches("!=0", two));
        assertFalse(DisplayRulesProcessor.matches("!=2", two));
        assertTrue(DisplayRulesProcessor.matches("=2", two));
        assertTrue(DisplayRulesProcessor.matches("true", on));
        assertFalse(DisplayRulesProcessor.matches("false", on));
        assertTrue(DisplayRulesProcessor.matches("auto, dry", text));
        assertTrue(DisplayRulesProcessor.matches("cool, auto, dry", new AttributeValue("dry", DataType.STRING)));
        assertFalse(DisplayRulesProcessor.matches(">2", new AttributeValue("dry", DataType.STRING)));
    }

    @Test
    public void theCardsStateAndAlertComeFromTheFirstMatchingRules() throws IOException {
        DeviceModel device = device("{\"1\": \"0\", \"2\": \"0\", \"10\": \"2\"}");
        DeviceProfile.Presentation presentation = device.getPresentation();
        DisplayRulesProcessor processor = new DisplayRulesProcessor(DeviceProfile.createDisplayRules(
                presentation.getDisplayRules(), device.getProfile(), device.getId(), null, new DeviceProfile.CurrentValueRuleMaker()));

        ApplyParams params = new ApplyParams();
        processor.process(params, device);
        // Off (power 0) comes before the mode's state; the filter that needs cleaning now (2)
        // before the one that soon will.
        assertEquals("Off", ((Map<?, ?>) params.get("STATE")).get("label"));
        assertEquals("error", ((Map<?, ?>) params.get("alert")).get("level"));

        device = device("{\"1\": \"1\", \"2\": \"2\", \"10\": \"0\"}");
        params.clear();
        processor.process(params, device);
        assertEquals("Drying", ((Map<?, ?>) params.get("state")).get("label"));
        assertFalse(params.containsKey("alert"));
    }

    /** The stand-in's air conditioner with these attribute values, as the app's model holds it. */
    private static DeviceModel device(String attributes) throws IOException {
        ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        DeviceProfile profile = mapper.readValue(new File(PROFILE), DeviceProfile.class);
        ObjectNode state = (ObjectNode) mapper.readTree("{\"name\": \"Bedroom AC\", \"available\": true, \"attributes\": " + attributes + "}");
        DeviceCollection devices = new DeviceCollection(null, new DeviceProfileCollection(null, null, "en"));
        return devices.addOrUpdate("ac-1", state, profile);
    }
}
