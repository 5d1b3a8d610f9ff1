// Stand-in for Minecraft's SoundEvents (net.minecraft.sounds): the vanilla sounds this project plays.
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only three sounds, registered under vanilla ids, of Minecraft's much longer list.
 */
public final class SoundEvents {
    public static final SoundEvent ITEM_FRAME_ADD_ITEM = register("entity.item_frame.add_item");
    public static final SoundEvent WOOL_PLACE = register("block.wool.place");
    public static final SoundEvent MINECART_RIDING = register("entity.minecart.riding");

    private SoundEvents() {
    }

    private static SoundEvent register(String id) {
        ResourceLocation loc = ResourceLocation.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, loc, SoundEvent.createVariableRangeEvent(loc));
    }
}
