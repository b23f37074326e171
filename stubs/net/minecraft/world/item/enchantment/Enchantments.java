package net.minecraft.world.item.enchantment;

/** Stand-in for Minecraft's Enchantments: each enchantment the mod gives, named after its field. */
public enum Enchantments implements Enchantment {
    f_44959_, f_44960_, f_44962_, f_44977_, f_44984_, f_44988_
}
