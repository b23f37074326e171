package net.minecraft.tags;

/** Stand-in for Minecraft's ItemTags: each item tag the mod tests, named after its field. */
public enum ItemTags {
    f_271138_
}
