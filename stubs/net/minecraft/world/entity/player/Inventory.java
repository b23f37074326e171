package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's Inventory: a player's 36 slots. */
public class Inventory {
    private final Player player;
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.f_41583_));

    public Inventory(Player player) {
        this.player = player;
    }

    /** add: puts the stack in the first empty slot; false when there is none. */
    public boolean m_36054_(ItemStack stack) {
        // Never merges into a matching stack, unlike Minecraft.
        int slot = items.indexOf(ItemStack.f_41583_);
        if (slot < 0) return false;
        items.set(slot, stack);
        player.report("+item " + stack);
        return true;
    }
}
