// Stand-in for Create's AllSoundEvents (com.simibubi.create): the sounds the project plays, played through the level's sound sink.
package com.simibubi.create;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class AllSoundEvents {
    public static final SoundEntry DENY = new SoundEntry("deny");
    public static final SoundEntry WRENCH_ROTATE = new SoundEntry("wrench_rotate");
    public static final SoundEntry WRENCH_REMOVE = new SoundEntry("wrench_remove");

    private AllSoundEvents() {
    }

    /** One Create sound. */
    public static class SoundEntry {
        private final SoundEvent event;

        SoundEntry(String name) {
            this.event = SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("create", name));
        }

        public SoundEvent getMainEvent() {
            return event;
        }

        /** Plays at the entity's block for everyone near it. */
        public void playFrom(Player entity, float volume, float pitch) {
            entity.level().playSound(null, entity.blockPosition(), event, SoundSource.PLAYERS, volume, pitch);
        }

        public void playOnServer(Level level, BlockPos pos, float volume, float pitch) {
            level.playSound(null, pos, event, SoundSource.BLOCKS, volume, pitch);
        }
    }
}
