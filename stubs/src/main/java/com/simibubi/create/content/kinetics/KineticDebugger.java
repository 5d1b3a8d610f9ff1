// Stand-in for Create's KineticDebugger (com.simibubi.create.content.kinetics): whether the F3 debug overlay is up; a host or test sets it.
package com.simibubi.create.content.kinetics;

public final class KineticDebugger {
    public static boolean f3DebugModeActive;

    private KineticDebugger() {
    }

    public static boolean isF3DebugModeActive() {
        return f3DebugModeActive;
    }
}
