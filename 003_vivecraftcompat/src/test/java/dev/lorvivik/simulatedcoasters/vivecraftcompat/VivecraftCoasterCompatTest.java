package dev.lorvivik.simulatedcoasters.vivecraftcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartLinkSnapClient;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementHud;
import dev.lorvivik.simulatedcoasters.client.item.RivetPlacementOutlineClient;
import dev.lorvivik.simulatedcoasters.client.track.BezierHandleDragManager;
import dev.lorvivik.simulatedcoasters.client.track.CoasterTrackPlacementNeighborSmoothSuppressClient;
import dev.lorvivik.simulatedcoasters.vivecraftcompat.mixin.BezierHandleDragManagerAccessor;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

class VivecraftCoasterCompatTest {
    @BeforeAll
    static void boot() {
        ModLoader.load(Dist.CLIENT);
        Minecraft.getInstance().startSingleplayer();
    }

    @Test
    void hostWeavesAllSixMixinsAndTheInvokerReachesCameraLookDir() {
        // Each mixin's members are merged into its target class.
        Set<String> merged = Stream.of(RivetPlacementHud.class, RivetPlacementOutlineClient.class,
                        CoasterCartLinkSnapClient.class, CoasterTrackPlacementNeighborSmoothSuppressClient.class,
                        BezierHandleDragManager.class)
                .flatMap(target -> Arrays.stream(target.getDeclaredMethods()))
                .map(method -> method.getAnnotation(MixinMerged.class)).filter(Objects::nonNull)
                .map(annotation -> annotation.mixin().substring(annotation.mixin().lastIndexOf('.') + 1))
                .collect(Collectors.toSet());
        assertEquals(Set.of("BezierHandleDragManagerAccessor", "BezierHandleDragManagerVRMixin",
                "CoasterCartLinkSnapClientVRMixin", "CoasterTrackPlacementNeighborSmoothSuppressClientVRMixin",
                "RivetPlacementHudVRMixin", "RivetPlacementOutlineClientVRMixin"), merged);

        Minecraft mc = Minecraft.getInstance();
        mc.player.setYRot(90F);
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setup(mc.level, mc.player, false, false, 1F);
        Vec3 look = BezierHandleDragManagerAccessor.coasterVR$callCameraLookDir(camera);
        assertEquals(-1.0, look.x, 1e-6);
        assertEquals(0.0, look.z, 1e-6);
    }
}
