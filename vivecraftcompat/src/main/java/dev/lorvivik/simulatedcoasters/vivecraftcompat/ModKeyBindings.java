/*
 * Defines a client-only key, unbound by default, that toggles a fine-adjust flag, and exposes that
 * flag for reading. The mapping is registered on the mod bus. A nested game-bus handler drains its
 * queued presses after each client tick and flips the flag once per press.
 */
package dev.lorvivik.simulatedcoasters.vivecraftcompat;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

@EventBusSubscriber(modid = VivecraftCoasterCompat.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModKeyBindings {

    /**
     * InputConstants.UNKNOWN leaves the key unassigned, so the flag can only change once the
     * player binds it in the controls.
     */
    public static final KeyMapping FINE_ADJUST_TOGGLE = new KeyMapping(
            "key.vivecraftcoastercompat.fine_adjust_toggle",
            KeyConflictContext.IN_GAME,
            InputConstants.UNKNOWN,
            "key.categories.vivecraftcoastercompat"
    );

    private static boolean fineAdjustToggledOn = false;

    public static boolean isFineAdjustToggledOn() {
        return fineAdjustToggledOn;
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(FINE_ADJUST_TOGGLE);
    }

    /**
     * This is a separate class because client ticks fire on the game bus, while the outer class
     * listens on the mod bus.
     */
    @EventBusSubscriber(modid = VivecraftCoasterCompat.MODID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
    public static class TickHandler {

        @SubscribeEvent
        public static void onClientTick(ClientTickEvent.Post event) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;

            // Each press flips the fine-adjust state
            while (FINE_ADJUST_TOGGLE.consumeClick()) {
                // Two presses queued in one tick flip the flag off to on to off, so they cancel
                // out.
                fineAdjustToggledOn = !fineAdjustToggledOn;
            }
        }
    }
}
