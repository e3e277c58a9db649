/*
 * Creates one shared ContextEvents on the first getInstance call and returns that same object on
 * every later call.
 */
package io.drarino.tokui.util;

public class ContextEventsHolder
{
    private static ContextEvents instance;

    public static ContextEvents getInstance()
    {
        if (instance == null) {
            instance = new ContextEvents();
        }

        return instance;
    }
}
