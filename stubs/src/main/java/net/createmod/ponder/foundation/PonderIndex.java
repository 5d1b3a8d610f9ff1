// Stand-in for Ponder's PonderIndex (net.createmod.ponder.foundation): the registered plugins, kept in a list.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;

public final class PonderIndex {
    public static final List<PonderPlugin> PLUGINS = new ArrayList<>();

    private PonderIndex() {
    }

    public static void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }
}
