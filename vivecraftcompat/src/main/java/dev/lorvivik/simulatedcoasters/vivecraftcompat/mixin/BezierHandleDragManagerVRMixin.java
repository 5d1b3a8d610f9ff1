/*
 * Adapts the coaster track handle editor to VR by redirecting calls inside the drag manager. While
 * Vivecraft reports VR as active with a main-hand pose, handle-picking rays start at that
 * controller and follow its direction instead of the eyes and camera. The use key also counts as a
 * pressed right mouse button, and Create's Alt check also reads the fine-adjust toggle. Both ray
 * handlers share one helper that yields the main-hand pose or null, and each handler falls back to
 * the desktop call. Every redirect has require = 0, so a missing target call leaves the game
 * running without that injection.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin;

import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.VRAltHelper;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.vivecraft.api.client.VRClientAPI;
import org.vivecraft.api.data.VRBodyPartData;
import org.vivecraft.api.data.VRPose;

@Mixin(BezierHandleDragManager.class)
public class BezierHandleDragManagerVRMixin {

    // In VR, handle picking rays start at the main-hand controller instead of the eyes
    @Redirect(
            method = {
                    "resolveHover",
                    "rayPickClosestTangentHandle",
                    "rayPickClosestTiltHandle",
                    "rayPickClosestLiftHandle",
                    "rayPickOpenEndpointHandle",
                    "tryBeginDrag",
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/player/LocalPlayer;getEyePosition(F)Lnet/minecraft/world/phys/Vec3;"
            ),
            require = 0
    )
    private static Vec3 coasterVR$rayOrigin(LocalPlayer player, float partialTick) {
        // Origin and direction come from separate helper calls, so each redirect decides on its
        // own whether VR applies.
        VRBodyPartData mainHand = coasterVR$mainHandOrNull();
        if (mainHand != null) return mainHand.getPos();
        // On desktop, or in VR without a pose, this keeps the original eye-position call with the
        // same partial tick.
        return player.getEyePosition(partialTick);
    }

    // In VR, handle picking rays follow the main-hand controller's pointing direction
    @Redirect(
            method = {
                    "resolveHover",
                    "rayPickClosestTangentHandle",
                    "rayPickClosestTiltHandle",
                    "rayPickClosestLiftHandle",
                    "rayPickOpenEndpointHandle",
                    "tryBeginDrag",
            },
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/lorvivik/simulatedcoasters/client/track/BezierHandleDragManager;cameraLookDir(" +
                            "Lnet/minecraft/client/Camera;)Lnet/minecraft/world/phys/Vec3;"
            ),
            require = 0
    )
    private static Vec3 coasterVR$rayDirection(Camera camera) {
        VRBodyPartData mainHand = coasterVR$mainHandOrNull();
        // The controller's pointing direction pairs with the controller origin from the redirect
        // above, so the ray is cast along the hand rather than the view.
        if (mainHand != null) return mainHand.getDir();
        // The redirect has replaced this call in the listed methods, so the original look
        // direction is fetched through the accessor's invoker.
        return BezierHandleDragManagerAccessor.coasterVR$callCameraLookDir(camera);
    }

    /**
     * Listed methods that never call glfwGetMouseButton simply gain no injection, and require = 0
     * keeps that from being an error.
     */
    @Redirect(
            method = {
                    "accumulateHandleDragSoundFromMovement",
                    "bezierEditHudRowAboveHotbarY",
                    "cameraLookDir",
                    "cancelInner",
                    "clientTick",
                    "computeTangentDragRawEyeTarget",
                    "computeTangentGuideSnap",
                    "currentDragPreview",
                    "curveStartAtAnchor",
                    "edgeKey",
                    "editHudRowAboveHotbarY",
                    "getHoverLift",
                    "getHoverPick",
                    "getHoverTilt",
                    "invalidTint",
                    "isCreateAltFineDown",
                    "isDraggingEndpoint",
                    "isDraggingHandle",
                    "isDraggingLiftHandle",
                    "isDraggingLiftOnAnchor",
                    "isDraggingOpenEndpointHandle",
                    "isDraggingTangentHandle",
                    "isDraggingTangentOnAnchor",
                    "isDraggingTiltHandle",
                    "isDraggingTiltOnAnchor",
                    "isHoveredEndpoint",
                    "isHoveredLiftAnchor",
                    "isHoveredOpenEndpointAnchor",
                    "isHoveredTiltAnchor",
                    "isHoveringOrDraggingAnyHandle",
                    "liftDragEyeVirtualTarget",
                    "liftDragVirtualTarget",
                    "livePreviewedAnchorFrame",
                    "loadPrimary",
                    "maybeSwitchEditAnchorForNeighborTangentHandleThenRefreshPick",
                    "onEditModeActivated",
                    "openEndDragVirtualTarget",
                    "openEndExtensionPreviewBlocks",
                    "openEndpointDragAnchor",
                    "openEndpointDragEyeVirtualTargetPlotLocal",
                    "openEndpointDragVirtualTarget",
                    "openEndpointHandleRenderWorld",
                    "openEndpointJunctionRenderWorld",
                    "openEndpointTipRenderWorld",
                    "pickRadiusWorld",
                    "previewCurveOrWorld",
                    "previewInvalidDrag",
                    "previewTouchesEdge",
                    "previewValid",
                    "rayPickClosestHandle",
                    "rayPickClosestLiftHandle",
                    "rayPickClosestTangentHandle",
                    "rayPickClosestTiltHandle",
                    "rayPickOpenEndpointHandle",
                    "raySphere",
                    "releaseCommit",
                    "renderBezierEditAnchorStatusHud",
                    "renderBezierSnapControlHintHud",
                    "resetHandleDragSoundSample",
                    "resolveHover",
                    "shouldShowBezierEditAnchorStatusHud",
                    "shouldShowBezierSnapControlHint",
                    "shouldSuppressVanillaUse",
                    "showLiveLiftReadout",
                    "showLiveOpenEndExtensionReadout",
                    "showLiveTiltAngleReadout",
                    "showTangentGuideAlignmentActionBar",
                    "tangentDragHandleTipRenderWorld",
                    "tickHandleDragSoundFromScalar",
                    "tickHandleDragSoundFromWorldPos",
                    "tiltDragEyeVirtualTarget",
                    "tiltDragVirtualTarget",
                    "tryBeginDrag",
                    "tryBeginLiftDrag",
                    "tryBeginOpenEndpointDrag",
                    "tryBeginTiltDrag",
                    "updateLiftPreviewFromVirtualTarget",
                    "updateOpenEndpointPreviewFromVirtualTarget",
                    "updatePreviewFromVirtualTarget",
                    "updateTiltPreviewFromVirtualTarget",
                    "validDragTint",
            },
            at = @At(
                    value = "INVOKE",
                    target = "Lorg/lwjgl/glfw/GLFW;glfwGetMouseButton(JI)I"
            ),
            require = 0
    )
    private static int coasterVR$glfwGetMouseButton(long window, int button) {
        // In VR there is no physical mouse, so the use key counts as the right button
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Throwable is caught, not just Exception, so linkage errors when Vivecraft is absent
            // also fall through to the physical mouse query.
            try {
                VRClientAPI vr = VRClientAPI.instance();
                if (vr != null && vr.isVRActive()) {
                    // Example: with VR active and use held, the right button reads as GLFW_PRESS.
                    // With use released, the real button state is read. Left and other buttons
                    // always go to GLFW unchanged.
                    if (Minecraft.getInstance().options.keyUse.isDown()) {
                        return GLFW.GLFW_PRESS;
                    }
                }
            } catch (Throwable ignored) {
            }
        }
        // The redirect replaced the original call, so the real query is made here with the same
        // window handle and button.
        return GLFW.glfwGetMouseButton(window, button);
    }

    /**
     * Only the Alt check in isCreateAltFineDown is swapped. The helper returns true when VR is
     * active and the fine-adjust toggle is on, and otherwise returns Create's real Alt state, so
     * desktop behaviour is unchanged.
     */
    @Redirect(
            method = "isCreateAltFineDown",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/simibubi/create/AllKeys;altDown()Z"
            ),
            require = 0
    )
    private static boolean coasterVR$altDown() {
        return VRAltHelper.isAltDownOrFineAdjust();
    }

    /**
     * Returns the main-hand pose when VR is active, or null when it is not or Vivecraft is unavailable.
     */
    private static VRBodyPartData coasterVR$mainHandOrNull() {
        try {
            VRClientAPI vr = VRClientAPI.instance();
            // Returning null when no VR session is active sends both ray handlers back to eye
            // position and camera direction.
            if (vr == null || !vr.isVRActive()) return null;

            VRPose pose = vr.getWorldRenderPose();
            // A missing pose is treated like inactive VR rather than dereferenced.
            if (pose == null) return null;
            return pose.getMainHand();
        } catch (Throwable t) {
            // Any throwable maps to null, so a Vivecraft error or its absence degrades to desktop
            // picking instead of propagating into the editor's hover, drag and tick code.
            return null;
        }
    }
}
