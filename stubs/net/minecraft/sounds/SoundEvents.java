package net.minecraft.sounds;

/** Stand-in for Minecraft's SoundEvents: each sound the mod plays, named after its field. */
public enum SoundEvents {
    f_11713_, f_12275_, f_12496_, f_144243_
}
