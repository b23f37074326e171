package net.minecraft.world.entity;

import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's EntityType: a kind of entity, registered under its id. */
public class EntityType<T> {

    private EntityType() {
    }

    /** The type registered under id, made on first use. */
    public static EntityType<?> of(String id) {
        return ForgeRegistries.ENTITY_TYPES.get(id, key -> new EntityType<>());
    }
}
