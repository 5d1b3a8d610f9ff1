/*
 * Lets the VR fine-adjust toggle stand in for Alt when deciding whether track placement suppresses
 * smoothing of neighbouring track.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin;

import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.VRAltHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(CoasterTrackPlacementNeighborSmoothSuppressClient.class)
public class CoasterTrackPlacementNeighborSmoothSuppressClientVRMixin {

    /**
     * With require = 0, if isSuppressNeighborSmoothing or its Alt call is missing, placement keeps
     * the plain Alt check instead of failing to load.
     */
    @Redirect(
            method = "isSuppressNeighborSmoothing",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/AllKeys;altDown()Z"
            ),
            require = 0
    )
    private static boolean coasterVR$altDown() {
        return VRAltHelper.isAltDownOrFineAdjust();
    }
}
