package dev.lorvivik.simulatedcoasters.client.cart;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;

/**
 * The coaster cart item's model, built from the cart body model rather than from an item model file.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartItemModel {

    private static final ModelResourceLocation CART_BODY_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "block/coaster_cart"));
    private static final ModelResourceLocation CART_ITEM_MRL = ModelResourceLocation.inventory(
            ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_cart"));

    private CoasterCartItemModel() {
    }

    public static void registerStandaloneModels(ModelEvent.RegisterAdditional event) {
        event.register(CART_BODY_MRL);
    }

    /** Puts the baked body model under the item's inventory key; without a body model the item keeps its own. */
    public static void bakeCompositeItemModel(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        BakedModel body = models.get(CART_BODY_MRL);
        if (body != null) {
            models.put(CART_ITEM_MRL, body);
        }
    }
}
