// Stand-in for Catnip's Iterate (net.createmod.catnip.data): constant arrays to loop over.
package net.createmod.catnip.data;

public final class Iterate {
    public static final boolean[] trueAndFalse = {true, false};

    private Iterate() {
    }
}
