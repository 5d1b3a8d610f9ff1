package dev.lorvivik.simulatedcoasters.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.lorvivik.simulatedcoasters.client.PrivateFriendBuildGate.PrivateFriendBuildBlockedScreen;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The gate runs through the client tick that the client entry registers. */
class PrivateFriendBuildGateTest {
    @BeforeAll
    static void boot() {
        ModLoader.load(Dist.CLIENT);
        Minecraft.getInstance().startSingleplayer();
    }

    @Test
    void clientTickLocksOutTheStandInAccount() {
        Minecraft mc = Minecraft.getInstance();
        // The screen is cleared first so that only the tick can have opened the gate screen.
        mc.setScreen(null);
        mc.runTick();
        Screen screen = assertInstanceOf(PrivateFriendBuildBlockedScreen.class, mc.screen);
        mc.runTick();
        assertSame(screen, mc.screen, "a second tick keeps the screen already shown");

        // 256 is the GLFW key code for Escape.
        screen.keyPressed(256, 0, 0);
        assertSame(screen, mc.screen, "Escape does not close it");
        assertTrue(screen.isPauseScreen());

        Button quit = screen.children().stream().filter(Button.class::isInstance).map(Button.class::cast)
                .filter(b -> b.getMessage().getString().equals("Quit Game")).findFirst().orElseThrow();
        quit.onPress();
        assertFalse(mc.isRunning());
    }

    @Test
    void blankAccountNameIsRefused() throws ReflectiveOperationException {
        Minecraft mc = Minecraft.getInstance();
        Field user = Minecraft.class.getDeclaredField("user");
        user.setAccessible(true);
        Object standIn = user.get(mc);
        // A name made of a single space.
        user.set(mc, new User(" "));
        try {
            mc.setScreen(null);
            mc.runTick();
            assertInstanceOf(PrivateFriendBuildBlockedScreen.class, mc.screen);
        } finally {
            user.set(mc, standIn);
        }
    }
}
