// Stand-in for Create's AllDataComponents (com.simibubi.create): the item data components the project reads and writes.
package com.simibubi.create;

import com.simibubi.create.content.trains.track.TrackPlacement;

import net.minecraft.core.component.DataComponentType;

public final class AllDataComponents {
    public static final DataComponentType<TrackPlacement.ConnectingFrom> TRACK_CONNECTING_FROM =
        DataComponentType.<TrackPlacement.ConnectingFrom>builder().build();
    public static final DataComponentType<Boolean> TRACK_EXTENDED_CURVE = DataComponentType.<Boolean>builder().build();

    private AllDataComponents() {
    }
}
