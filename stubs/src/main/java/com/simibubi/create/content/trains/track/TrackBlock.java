// Stand-in for Create's TrackBlock (com.simibubi.create.content.trains.track): a track block of one material.
package com.simibubi.create.content.trains.track;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class TrackBlock extends Block {
    private final TrackMaterial material;

    public TrackBlock(BlockBehaviour.Properties properties, TrackMaterial material) {
        super(properties);
        this.material = material;
    }

    public TrackMaterial getMaterial() {
        return material;
    }
}
