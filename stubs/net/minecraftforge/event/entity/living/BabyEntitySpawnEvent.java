package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/** Stand-in for Forge's BabyEntitySpawnEvent: two animals bred, perhaps by a player. */
public class BabyEntitySpawnEvent extends Event {
    private final Player causedByPlayer;

    public BabyEntitySpawnEvent(Player causedByPlayer) {
        this.causedByPlayer = causedByPlayer;
    }

    public Player getCausedByPlayer() {
        return causedByPlayer;
    }
}
