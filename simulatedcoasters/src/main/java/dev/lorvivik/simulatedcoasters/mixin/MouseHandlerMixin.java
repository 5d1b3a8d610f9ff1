/*
 * Replaces the camera turn in MouseHandler.turnPlayer with a call that first offers the mouse
 * delta to RivetPlacementOutlineClient. It falls back to LocalPlayer.turn only when that call
 * reports it did not use the movement.
 */
package dev.lorvivik.simulatedcoasters.mixin;

import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient;

import net.minecraft.client.MouseHandler;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/** In rivet fine rotation the mouse turns the rivet, and the camera stays still. */
@Mixin(MouseHandler.class)
public abstract class MouseHandlerMixin {
    @Redirect(method = "turnPlayer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;turn(DD)V"))
    private void simulatedcoasters$turnRivet(LocalPlayer player, double yRot, double xRot) {
        // A true return means the delta was consumed, so yaw and pitch stay unchanged this frame.
        if (!RivetPlacementOutlineClient.onFineRotationMouseMove(yRot, xRot)) {
            player.turn(yRot, xRot);
        }
    }
}
