package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffect: an effect kind; MobEffects holds each one the mod names. */
public interface MobEffect {
}
