package dev.lorvivik.simulatedcoasters.client.cart;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;

import org.joml.Matrix4f;

/**
 * The coaster cart item's model, built from the cart's own models.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartItemModel {

    private static final ModelResourceLocation CART_BODY_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "block/coaster_cart"));
    private static final ModelResourceLocation CART_ITEM_MRL = ModelResourceLocation.inventory(
            ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_cart"));

    private CoasterCartItemModel() {
    }

    public record Part(BakedModel model, Matrix4f transform) {
    }

    public record CompositeModel(List<Part> parts) implements BakedModel {
    }

    public static void registerStandaloneModels(ModelEvent.RegisterAdditional event) {
        event.register(CART_BODY_MRL);
    }

    /** The item becomes the body, the bottom slice and the four axles at their item placements. */
    public static void bakeCompositeItemModel(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        BakedModel body = models.get(CART_BODY_MRL);
        if (body == null) {
            return;
        }
        List<Part> parts = new ArrayList<>();
        parts.add(new Part(body, new Matrix4f()));
        BakedModel bottom = models.get(CoasterCartBottomSliceRenderer.STANDALONE_BOTTOM_MRL);
        if (bottom != null) {
            parts.add(new Part(bottom, new Matrix4f()));
        }
        BakedModel wheel = models.get(CoasterCartWheelAxisRenderer.WHEEL_AXIS_MRL);
        if (wheel != null) {
            CoasterCartWheelAxisRenderer.forEachItemInventoryWheelPlacement((x, y, z, sx, sy, sz) -> parts.add(new Part(
                    wheel, new Matrix4f().translate(x + 0.5F, y + 0.5F, z + 0.5F).scale(sx, sy, sz)
                            .translate(-0.5F, -0.5F, -0.5F))));
        }
        models.put(CART_ITEM_MRL, new CompositeModel(List.copyOf(parts)));
    }
}
