package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceLocation: an id such as minecraft:stone. */
public class ResourceLocation {
    private final String id;

    public ResourceLocation(String id) {
        // Kept as given, unlike Minecraft, which validates the id and adds the minecraft namespace
        // when none is given.
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
