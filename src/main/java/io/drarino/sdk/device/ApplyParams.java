package io.drarino.sdk.device;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What display rules set for a view: parameter name to value (a string, number, boolean or a map
 * of sub-parameters), filled by DisplayRulesProcessor.process. Names are looked up as written
 * first and then ignoring case, so a rule that sets "viewStyle" is found as "viewstyle" and
 * "ENABLED" as "enabled".
 */
public class ApplyParams extends HashMap<String, Object> {

    @Override
    public Object get(Object key) {
        if (super.containsKey(key)) {
            return super.get(key);
        }
        String found = findKeyIgnoringCase(key);
        return (found != null) ? super.get(found) : null;
    }

    @Override
    public boolean containsKey(Object key) {
        return super.containsKey(key) || findKeyIgnoringCase(key) != null;
    }

    private String findKeyIgnoringCase(Object key) {
        if (!(key instanceof String)) {
            return null;
        }
        String wanted = ((String) key).toLowerCase(Locale.ROOT);
        for (Map.Entry<String, Object> entry : entrySet()) {
            String name = entry.getKey();
            if (name != null && name.toLowerCase(Locale.ROOT).equals(wanted)) {
                return name;
            }
        }
        return null;
    }
}
