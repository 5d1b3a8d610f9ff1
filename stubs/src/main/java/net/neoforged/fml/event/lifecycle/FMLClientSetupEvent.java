// Stand-in for FML's FMLClientSetupEvent (net.neoforged.fml.event.lifecycle): queued work is kept for the host to run.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLClientSetupEvent extends Event implements IModBusEvent {
    public final List<Runnable> enqueuedWork = new ArrayList<>();

    public FMLClientSetupEvent() {
    }

    /**
     * Work runs only when the host runs enqueuedWork, while NeoForge's queue runs it on the main
     * thread itself.
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        enqueuedWork.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }
}
