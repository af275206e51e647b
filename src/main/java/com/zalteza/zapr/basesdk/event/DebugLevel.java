/*
 * Maps three debug levels to the integers 3, 2 and 1 and back, with unknown integers falling back
 * to DEFAULT.
 */
package com.zalteza.zapr.basesdk.event;

public enum DebugLevel
{
    DEFAULT(3),
    INFO(2),
    VERBOSE(1);
    private final int level;

    private DebugLevel(int level)
    {
        this.level = level;
    }

    public int getValue()
    {
        return level;
    }

    /**
     * Overloads the enum's built-in valueOf(String); valueOf(2) returns INFO, and valueOf(5)
     * returns DEFAULT.
     */
    public static DebugLevel valueOf(int level)
    {
        for (DebugLevel logLevel : DebugLevel.values())
        {
            if (logLevel.getValue() == level)
            {
                return logLevel;
            }
        }
        return DEFAULT;
    }
}
