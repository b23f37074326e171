/*
 * Holds an item, a fixed count and enchantments.
 */
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.enchantment.Enchantment;

/** Stand-in for Minecraft's ItemStack: an item, a count and enchantments. */
public class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Item.of("minecraft:air"), 0);
    private final Item item;
    private final int count;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public Item m_41720_() {
        return item;
    }

    /** getCount */
    public int m_41613_() {
        return count;
    }

    /** isEmpty */
    public boolean m_41619_() {
        // Only the count is checked here; Minecraft also counts an air stack as empty.
        return count <= 0;
    }

    /** getHoverName */
    public Component m_41786_() {
        return Component.m_237113_(item.toString());
    }

    /** is(TagKey) */
    public boolean m_204117_(ItemTags tag) {
        return item.has(tag);
    }

    /** enchant */
    public void m_41663_(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    @Override
    public String toString() {
        return item + " x" + count + (enchantments.isEmpty() ? "" : " " + enchantments);
    }
}
