/*
 * Registers three sound events for balloon popping and rivet placing and rotating, using a
 * deferred register under the mod id that must be added to the mod event bus.
 */
package dev.lorvivik.simulatedcoasters;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class SimulatedCoastersSoundEvents {
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, SimulatedCoasters.MODID);

    /**
     * The register passes the namespaced id, for example the mod id plus balloon_pop, to
     * createVariableRangeEvent. The event therefore has no fixed range, and its hearing distance
     * follows the volume it is played at.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> BALLOON_POP =
            SOUND_EVENTS.register("balloon_pop", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> RIVET_PLACE =
            SOUND_EVENTS.register("rivet_place", SoundEvent::createVariableRangeEvent);
    public static final DeferredHolder<SoundEvent, SoundEvent> RIVET_ROTATE =
            SOUND_EVENTS.register("rivet_rotate", SoundEvent::createVariableRangeEvent);

    private SimulatedCoastersSoundEvents() {
    }
}
