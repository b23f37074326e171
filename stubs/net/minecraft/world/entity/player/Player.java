package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's Player: a name, an inventory, and the messages its client shows. */
public class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    /** The chat and action-bar messages received, in order. */
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();

    public Player(Level level, String name) {
        super(EntityType.of("minecraft:player"), level, 20);
        this.name = name;
    }

    @Override
    public String name() {
        return name;
    }

    /** getDisplayName */
    public Component m_5446_() {
        return Component.m_237113_(name);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** drop: throws the stack on the ground at the player's feet. */
    public void m_36176_(ItemStack stack, boolean includeThrowerName) {
        // Only prints; no item entity is spawned, unlike Minecraft, which spawns one.
        report("dropped " + stack + " at " + m_20183_());
    }

    /** displayClientMessage: to the action bar, or else to chat. */
    public void m_5661_(Component message, boolean toActionBar) {
        (toActionBar ? actionBar : chat).add(message.getString());
        System.out.println("[" + name + (toActionBar ? "|bar] " : "] ") + message.getString());
    }
}
