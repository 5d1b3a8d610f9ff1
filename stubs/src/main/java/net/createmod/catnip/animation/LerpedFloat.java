// Stand-in for Catnip's LerpedFloat (net.createmod.catnip.animation): a value that chases a target once per tick.
package net.createmod.catnip.animation;

public class LerpedFloat {
    private double value;
    private double chaseTarget;
    private double chaseSpeed;
    private Chaser chaser = Chaser.EXP;

    private LerpedFloat() {
    }

    public static LerpedFloat linear() {
        return new LerpedFloat();
    }

    public LerpedFloat startWithValue(double value) {
        this.value = value;
        this.chaseTarget = value;
        return this;
    }

    public LerpedFloat chase(double target, double speed, Chaser chaser) {
        this.chaseTarget = target;
        this.chaseSpeed = speed;
        this.chaser = chaser;
        return this;
    }

    public void tickChaser() {
        value = chaser.chase(value, chaseSpeed, chaseTarget);
    }

    public float getValue() {
        return (float) value;
    }

    @FunctionalInterface
    public interface Chaser {
        /** Moves a fraction {@code speed} of the remaining distance each tick, snapping when very close. */
        Chaser EXP = (current, speed, target) -> {
            double next = current + (target - current) * speed;
            return Math.abs(target - next) < 1.0e-4 ? target : next;
        };

        double chase(double current, double speed, double target);
    }
}
