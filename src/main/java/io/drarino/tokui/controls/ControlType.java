/*
 * Upper-case type names that ControlFactory compares against the upper-cased type strings of
 * profile controls.
 */
package io.drarino.tokui.controls;

public enum ControlType {
    BATTERYLEVEL,
    CLIMATECONTROL,
    TEMPERATURE,
    MENUCONTROL,
    SLIDER,
    STRINGCONTROL,
    SWITCH,
    POWERMODE
}
