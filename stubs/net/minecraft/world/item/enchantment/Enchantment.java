package net.minecraft.world.item.enchantment;

/** Stand-in for Minecraft's Enchantment: an enchantment kind; Enchantments holds each one the mod names. */
public interface Enchantment {
}
