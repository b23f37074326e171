package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's AbstractArrow: an arrow and the entity that shot it. */
public class AbstractArrow extends Entity {
    private final Entity owner;

    public AbstractArrow(Level level, Entity owner) {
        super(EntityType.of("minecraft:arrow"), level);
        this.owner = owner;
    }

    /** getOwner */
    public Entity m_19749_() {
        return owner;
    }
}
