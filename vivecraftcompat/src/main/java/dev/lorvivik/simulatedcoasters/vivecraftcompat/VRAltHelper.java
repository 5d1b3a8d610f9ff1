package dev.lorvivik.simulatedcoasters.vivecraftcompat;

import com.simibubi.create.AllKeys;

import org.vivecraft.api.client.VRClientAPI;

public final class VRAltHelper {

    private VRAltHelper() {
    }

    /**
     * In VR the fine-adjust toggle stands in for holding Alt; otherwise the real Alt key is used.
     */
    public static boolean isAltDownOrFineAdjust() {
        // Catching Throwable covers Vivecraft being absent or its API failing, so the real Alt key
        // still works.
        try {
            VRClientAPI vr = VRClientAPI.instance();
            if (vr != null && vr.isVRActive() && ModKeyBindings.isFineAdjustToggledOn()) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        // Outside VR, or with the toggle off, only the physical Alt key counts.
        return AllKeys.altDown();
    }
}
