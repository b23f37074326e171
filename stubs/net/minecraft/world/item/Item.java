package net.minecraft.world.item;

import java.util.List;

import net.minecraft.tags.ItemTags;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Item: a named item with the tags it was made with. */
public class Item {
    private final String name;
    private final List<ItemTags> tags;

    public Item(String name, ItemTags... tags) {
        this.name = name;
        this.tags = List.of(tags);
    }

    /** The item registered under id, made with these tags on first use. */
    public static Item of(String id, ItemTags... tags) {
        return ForgeRegistries.ITEMS.get(id, key -> new Item(key, tags));
    }

    public boolean has(ItemTags tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return name;
    }
}
