package net.minecraft.tags;

/** Stand-in for Minecraft's BlockTags: each block tag the mod tests, named after its field. */
public enum BlockTags {
    f_13029_, f_13035_, f_13061_, f_13073_, f_13106_, f_144274_
}
