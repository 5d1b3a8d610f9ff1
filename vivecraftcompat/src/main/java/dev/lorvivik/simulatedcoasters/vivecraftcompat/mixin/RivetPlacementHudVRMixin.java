/*
 * Makes the rivet placement HUD's bottom hint row react to the VR fine-adjust toggle as though Alt
 * were held.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin;

import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.VRAltHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(RivetPlacementHud.class)
public class RivetPlacementHudVRMixin {

    @Redirect(
            method = "renderBottomHintRow",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/AllKeys;altDown()Z"
            ),
            require = 0
    )
    private static boolean coasterVR$altDown() {
        // Outside VR, or with the toggle off, this is exactly Create's Alt check, so the desktop
        // hint row is unchanged.
        return VRAltHelper.isAltDownOrFineAdjust();
    }
}
