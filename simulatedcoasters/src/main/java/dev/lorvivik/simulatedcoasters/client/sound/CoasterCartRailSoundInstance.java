package dev.lorvivik.simulatedcoasters.client.sound;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.lorvivik.simulatedcoasters.client.cart.CoasterCartClientEngagement;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * The looping rail sound of one train, following its leader cart's bearing. It is silent off the track and swells
 * with speed on it; it stops itself only once the cart's sub-level is gone.
 */
@OnlyIn(Dist.CLIENT)
final class CoasterCartRailSoundInstance extends AbstractTickableSoundInstance {
    private static final float MAX_VOLUME = 0.7F;
    /** Speed in blocks per second at which the sound reaches full volume and its highest pitch. */
    private static final double FULL_VOLUME_SPEED = 16.0;
    /** Below this speed a cart on the track counts as standing. */
    private static final double MIN_AUDIBLE_SPEED = 0.05;

    private final SubLevel sub;
    private final BlockPos bearingPlotPos;
    private final Vec3 bearingCenterPlot;

    CoasterCartRailSoundInstance(SubLevel sub, BlockPos bearingPlotPos) {
        super(SoundEvents.MINECART_RIDING, SoundSource.NEUTRAL, SoundInstance.createUnseededRandom());
        this.sub = sub;
        this.bearingPlotPos = bearingPlotPos;
        this.bearingCenterPlot = Vec3.atCenterOf(bearingPlotPos);
        this.looping = true;
        this.delay = 0;
        this.volume = 0.0F;
        followCart();
    }

    /** The sound starts at volume 0; without this the sound engine would drop it at once. */
    @Override
    public boolean canStartSilent() {
        return true;
    }

    @Override
    public void tick() {
        if (sub.isRemoved()) {
            stop();
            return;
        }
        followCart();
        Level level = sub.getLevel();
        double speed = Sable.HELPER.getVelocity(level, sub, bearingCenterPlot).length();
        if (!CoasterCartClientEngagement.isSnapEngagedBlock(level, bearingPlotPos) || speed < MIN_AUDIBLE_SPEED) {
            volume = 0.0F;
            return;
        }
        float t = (float) Mth.clamp(speed / FULL_VOLUME_SPEED, 0.0, 1.0);
        volume = t * MAX_VOLUME;
        pitch = 0.5F + 0.7F * t;
    }

    private void followCart() {
        Vec3 world = sub.logicalPose().transformPosition(bearingCenterPlot);
        x = world.x;
        y = world.y;
        z = world.z;
    }
}
