// Stand-in for Ponder's PonderPlugin (net.createmod.ponder.api.registration): a mod's ponder registration entry.
package net.createmod.ponder.api.registration;

public interface PonderPlugin {
    String getModId();
}
