// Stand-in for Vivecraft's VRClientAPI (org.vivecraft.api.client): the headset; absent (null) unless a host or test installs one.
package org.vivecraft.api.client;

import org.vivecraft.api.data.VRPose;

public class VRClientAPI {
    private static VRClientAPI instance;

    /** Whether the player is in VR; a fresh device reports false. */
    public boolean vrActive;
    /** The tracked pose in world space, or null when none is known. */
    public VRPose worldRenderPose;

    public static VRClientAPI instance() {
        return instance;
    }

    /** Makes {@code api} the device instance() returns (null removes it). */
    public static void install(VRClientAPI api) {
        instance = api;
    }

    public boolean isVRActive() {
        return vrActive;
    }

    public VRPose getWorldRenderPose() {
        return worldRenderPose;
    }
}
