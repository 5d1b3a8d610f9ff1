// Stand-in for Minecraft's Player (net.minecraft.world.entity.player): a named player with an inventory.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

// A named player with an inventory; the UUID is the offline-mode UUID of the name. Chat/action-bar messages, swings
// and drops are recorded in public lists.
public class Player extends Entity {
    public final List<ClientMessage> clientMessages = new ArrayList<>();
    public final List<InteractionHand> swings = new ArrayList<>();
    public AbstractContainerMenu containerMenu = new AbstractContainerMenu() {
    };
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final Map<Attribute, Double> attributeValues = new HashMap<>();

    public Player(Level level, String name) {
        super(level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public boolean isCreative() {
        // Tied to instabuild here, where Minecraft asks the game mode.
        return abilities.instabuild;
    }

    @Override
    public float getEyeHeight() {
        // Always standing height; Minecraft lowers it when crouching.
        return 1.62F;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            if (Inventory.isHotbarSlot(inventory.selected)) {
                inventory.items.set(inventory.selected, stack);
            }
        } else {
            inventory.offhand.set(0, stack);
        }
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        // The private map is never filled, so this yields the default; Minecraft reads the
        // attribute map with modifiers.
        return attributeValues.getOrDefault(attribute.value(), attribute.value().getDefaultValue());
    }

    // Within reach when the block's cube is closer to the eyes than the interaction range plus the slack.
    public boolean canInteractWithBlock(BlockPos pos, double slack) {
        double range = getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + slack;
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0.0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0.0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0.0);
        return dx * dx + dy * dy + dz * dz < range * range;
    }

    public void swing(InteractionHand hand) {
        swing(hand, false);
    }

    public void swing(InteractionHand hand, boolean updateSelf) {
        // Only records the hand; Minecraft starts the arm swing and notifies nearby players.
        swings.add(hand);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        clientMessages.add(new ClientMessage(message, actionBar));
    }

    // Throws the stack from the eyes into the level.
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // No throw motion, pickup delay or thrower is set, unlike Minecraft.
        ItemEntity e = new ItemEntity(level(), getX(), getEyePosition().y - 0.3, getZ(), stack);
        level().addFreshEntity(e);
        return e;
    }

    // A message handed to displayClientMessage; actionBar is false for chat.
    public record ClientMessage(Component message, boolean actionBar) {
    }
}
