/*
 * Routes the Alt checks of the rivet preview rotation and of payload building through the VR
 * fine-adjust helper.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin;

import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.VRAltHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(RivetPlacementOutlineClient.class)
public class RivetPlacementOutlineClientVRMixin {

    /**
     * Both methods share this one handler, so the rotation shown in the preview and the payload
     * that gets built read Alt from the same source.
     */
    @Redirect(
            method = {
                    "displayPreviewYRotationDegrees",
                    "buildPayload",
            },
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
