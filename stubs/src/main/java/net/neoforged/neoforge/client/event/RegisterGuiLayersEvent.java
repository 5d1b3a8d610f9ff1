// Stand-in for NeoForge's RegisterGuiLayersEvent (net.neoforged.neoforge.client.event): the layers registered are kept in order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public final List<Registration> layers = new ArrayList<>();

    public RegisterGuiLayersEvent() {
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        // Appended as given, while NeoForge places the layer right above other in its layer order.
        layers.add(new Registration(other, id, layer));
    }

    public record Registration(ResourceLocation above, ResourceLocation id, LayeredDraw.Layer layer) {
    }
}
