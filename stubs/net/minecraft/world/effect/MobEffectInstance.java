package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffectInstance: an effect with its duration in ticks and amplifier. */
public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** With the ambient and particle flags, which only change how the game draws it. */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        // The two flags are dropped here, while Minecraft keeps them for isAmbient and isVisible.
        this(effect, duration, amplifier);
    }

    public MobEffect getEffect() {
        return effect;
    }

    public int getAmplifier() {
        return amplifier;
    }

    @Override
    public String toString() {
        return effect + " " + duration + " " + amplifier;
    }
}
