/*
 * Called each client tick, it checks the logged-in account name against a fixed allow list and,
 * when the name is absent, opens a pausing screen that Escape cannot close and that only offers
 * quitting. The check is skipped when the JVM system property is true. It also returns early while
 * the blocking screen is already shown, so the screen is opened once rather than rebuilt every
 * tick.
 */
package dev.lorvivik.simulatedcoasters.client;

import java.util.Locale;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Client-side lock for a private test build: only a short whitelist of account names can play.
 *
 * <p>Other accounts get a blocking screen that only offers to quit the game. The check can be skipped with the
 * {@code simulatedcoasters.skipFriendGate} system property.</p>
 */
public final class PrivateFriendBuildGate {
    /**
     * Entries must be lowercase, since names are lowercased with the root locale before lookup.
     */
    private static final Set<String> ALLOWED = Set.of(
            "tester_alpha",
            "tester_bravo",
            "tester_charlie"
    );

    private PrivateFriendBuildGate() {
    }

    public static void tick(Minecraft mc) {
        // Boolean.getBoolean is true only when the property text equals true ignoring case; a
        // missing or other value keeps the gate on.
        if (Boolean.getBoolean("simulatedcoasters.skipFriendGate")) {
            return;
        }
        if (isAuthorized(mc)) {
            return;
        }
        // Avoids replacing the screen on every tick, which would reinitialise it each time.
        if (mc.screen instanceof PrivateFriendBuildBlockedScreen) {
            return;
        }
        mc.setScreen(new PrivateFriendBuildBlockedScreen());
    }

    /**
     * A missing user or a null or blank name counts as unauthorised; matching ignores case.
     */
    private static boolean isAuthorized(Minecraft mc) {
        if (mc.getUser() == null) {
            return false;
        }
        String name = mc.getUser().getName();
        return name != null && !name.isBlank() && ALLOWED.contains(name.toLowerCase(Locale.ROOT));
    }

    public static final class PrivateFriendBuildBlockedScreen extends Screen {
        public PrivateFriendBuildBlockedScreen() {
            super(Component.literal("Simulated Coasters — private build"));
        }

        @Override
        protected void init() {
            super.init();
            // The button sits 72 px below centre, mirroring the text block that starts 72 px above
            // it.
            int cx = this.width / 2;
            int cy = this.height / 2;
            // Stopping the client is the only way out, since Escape is disabled below.
            this.addRenderableWidget(Button.builder(Component.literal("Quit Game"), b -> {
                if (this.minecraft != null) {
                    this.minecraft.stop();
                }
            }).bounds(cx - 100, cy + 72, 200, 20).build());
        }

        @Override
        public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            super.render(graphics, mouseX, mouseY, partialTick);
            int cx = this.width / 2;
            // Lines step down 14 px within a pair and 28 px between the two pairs.
            int y = this.height / 2 - 72;
            graphics.drawCenteredString(this.font, Component.literal("This Simulated Coasters build is not for you."), cx, y, 0xFF5555);
            y += 14;
            graphics.drawCenteredString(this.font, Component.literal("Nice try though — tragic, isn't it?"), cx, y, 0xCCCCCC);
            y += 28;
            graphics.drawCenteredString(this.font, Component.literal("Only whitelisted accounts may play with this JAR."), cx, y, 0xAAAAAA);
            y += 14;
            graphics.drawCenteredString(this.font, Component.literal("If you were given this by mistake, delete it."), cx, y, 0x888888);
        }

        @Override
        public boolean shouldCloseOnEsc() {
            return false;
        }

        /**
         * Reported as a pause screen, so a single-player world halts while it is open.
         */
        @Override
        public boolean isPauseScreen() {
            return true;
        }
    }
}
