/*
 * Builds the cart item's baked model by stitching the cart's standalone body model, its bottom
 * slice and its wheel axle models into one composite. The body is registered as a standalone model
 * so that it gets baked; after baking, the composite replaces the item's inventory model. Quads
 * come from every part moved by that part's matrix, while all other model properties come from the
 * body, which is the first part.
 */
package dev.lorvivik.simulatedcoasters.client.cart;

import com.mojang.math.Transformation;

import dev.lorvivik.simulatedcoasters.SimulatedCoasters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.QuadTransformers;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * The coaster cart item's model, built from the cart's own models.
 */
@OnlyIn(Dist.CLIENT)
public final class CoasterCartItemModel {

    /**
     * Registered in registerStandaloneModels; without that, the lookup at bake time finds nothing
     * and the item keeps its own model.
     */
    private static final ModelResourceLocation CART_BODY_MRL = ModelResourceLocation.standalone(
            ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "block/coaster_cart"));
    private static final ModelResourceLocation CART_ITEM_MRL = ModelResourceLocation.inventory(
            ResourceLocation.fromNamespaceAndPath(SimulatedCoasters.MODID, "coaster_cart"));

    private CoasterCartItemModel() {
    }

    public record Part(BakedModel model, Matrix4f transform) {
    }

    /** Each part's quads moved by its matrix; the rest answers as the body (the first part) does. */
    public record CompositeModel(List<Part> parts) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
            // A fresh list each call: every part's quads for this side pass through a transformer
            // built from that part's matrix, in part order.
            List<BakedQuad> quads = new ArrayList<>();
            for (Part part : parts) {
                quads.addAll(QuadTransformers.applying(new Transformation(part.transform()))
                        .process(part.model().getQuads(state, side, random)));
            }
            return quads;
        }

        /**
         * Index 0 exists whenever this model is built here, since the body is added first and a
         * missing body stops the build.
         */
        private BakedModel body() {
            return parts.get(0).model();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return body().useAmbientOcclusion();
        }

        @Override
        public boolean isGui3d() {
            return body().isGui3d();
        }

        @Override
        public boolean usesBlockLight() {
            return body().usesBlockLight();
        }

        @Override
        public boolean isCustomRenderer() {
            return body().isCustomRenderer();
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            return body().getParticleIcon();
        }

        @Override
        public ItemTransforms getTransforms() {
            return body().getTransforms();
        }

        @Override
        public ItemOverrides getOverrides() {
            return body().getOverrides();
        }
    }

    public static void registerStandaloneModels(ModelEvent.RegisterAdditional event) {
        event.register(CART_BODY_MRL);
    }

    /** The item becomes the body, the bottom slice and the four axles at their item placements. */
    public static void bakeCompositeItemModel(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();
        BakedModel body = models.get(CART_BODY_MRL);
        // Without a baked body there is nothing to compose, so the item model is left untouched.
        if (body == null) {
            return;
        }
        List<Part> parts = new ArrayList<>();
        parts.add(new Part(body, new Matrix4f()));
        BakedModel bottom = models.get(CoasterCartBottomSliceRenderer.STANDALONE_BOTTOM_MRL);
        // The bottom slice and the wheels are optional; a missing one is simply left out.
        if (bottom != null) {
            parts.add(new Part(bottom, new Matrix4f()));
        }
        BakedModel wheel = models.get(CoasterCartWheelAxisRenderer.WHEEL_AXIS_MRL);
        if (wheel != null) {
            // Each wheel is scaled about its own cell centre, then moved to its placement. For x=1
            // and scale 0.5 on x, the cube's corner x=0 becomes -0.5, times 0.5 is -0.25, plus 1.5
            // gives 1.25, so the wheel fills 1.25..1.75 on x.
            CoasterCartWheelAxisRenderer.forEachItemInventoryWheelPlacement((x, y, z, sx, sy, sz) -> parts.add(new Part(
                    wheel, new Matrix4f().translate(x + 0.5F, y + 0.5F, z + 0.5F).scale(sx, sy, sz)
                            .translate(-0.5F, -0.5F, -0.5F))));
        }
        // The part list is copied, so the baked model's parts cannot change after baking.
        models.put(CART_ITEM_MRL, new CompositeModel(List.copyOf(parts)));
    }
}
