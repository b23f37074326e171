package net.minecraft.sounds;

/** Stand-in for Minecraft's SoundSource: the sound channel. */
public enum SoundSource {
    PLAYERS
}
