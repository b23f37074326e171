package net.minecraft.world.effect;

/** Stand-in for Minecraft's MobEffects: each effect the mod gives, named after its field. */
public enum MobEffects implements MobEffect {
    f_19591_, f_19592_, f_19593_, f_19596_, f_19597_, f_19598_, f_19600_, f_19603_, f_19605_,
    f_19606_, f_19607_, f_19608_, f_19611_, f_19616_, f_19617_, f_19618_, f_19621_
}
