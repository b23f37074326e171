/*
 * Holds health, effects, held item and fall-flying as plain fields.
 */
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's LivingEntity: health, effects, the main-hand item and fall-flying. */
public class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private ItemStack mainHand = ItemStack.f_41583_;
    private boolean fallFlying;

    public LivingEntity(EntityType<?> type, Level level, float maxHealth) {
        super(type, level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    /** getMaxHealth */
    public float m_21233_() {
        return maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Only the top is clamped here; Minecraft's setHealth also clamps at zero, so negative
        // health stays negative in this stub.
        this.health = Math.min(health, maxHealth);
    }

    /** heal: raises health by amount, to at most the max. */
    public void m_5634_(float amount) {
        setHealth(health + amount);
        report("+heal " + amount + " (health " + health + ")");
    }

    /** addEffect: a weaker amplifier than the one active leaves it as it is. */
    public boolean m_7292_(MobEffectInstance instance) {
        report("+effect " + instance);
        MobEffectInstance active = effects.get(instance.getEffect());
        if (active != null && active.getAmplifier() > instance.getAmplifier()) return false;
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public Map<MobEffect, MobEffectInstance> getActiveEffectsMap() {
        return effects;
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return mainHand;
    }

    public void setItemInHand(ItemStack stack) {
        this.mainHand = stack;
    }

    /** isFallFlying */
    public boolean m_21255_() {
        return fallFlying;
    }

    public void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }
}
