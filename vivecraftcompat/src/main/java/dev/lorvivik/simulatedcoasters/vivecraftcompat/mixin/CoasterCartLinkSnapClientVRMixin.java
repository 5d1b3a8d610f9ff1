/*
 * Makes the Alt check that suppresses cart link snapping also respond to the VR fine-adjust
 * toggle, so VR players can suppress snapping without a keyboard.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin;

import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartLinkSnapClient;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.VRAltHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(CoasterCartLinkSnapClient.class)
public class CoasterCartLinkSnapClientVRMixin {

    @Redirect(
            method = "isSuppressLinkSnap",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/AllKeys;altDown()Z"
            ),
            require = 0
    )
    private static boolean coasterVR$altDown() {
        // Returns true when VR is active and the toggle is on, and otherwise returns the real
        // Create Alt state.
        return VRAltHelper.isAltDownOrFineAdjust();
    }
}
