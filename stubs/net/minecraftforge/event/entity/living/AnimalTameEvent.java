package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's AnimalTameEvent: a player tames an animal. */
public class AnimalTameEvent extends Event {
    private final Player tamer;

    public AnimalTameEvent(Player tamer) {
        this.tamer = tamer;
    }

    public Player getTamer() {
        return tamer;
    }
}
