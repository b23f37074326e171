package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/** Stand-in for Minecraft's DamageSource: what struck directly, and who is credited with it. */
public class DamageSource {
    private final Entity direct;
    private final Entity causing;

    public DamageSource(Entity direct, Entity causing) {
        this.direct = direct;
        this.causing = causing;
    }

    /** getEntity: the entity credited. */
    public Entity m_7639_() {
        return causing;
    }

    /** getDirectEntity */
    public Entity m_7640_() {
        return direct;
    }
}
