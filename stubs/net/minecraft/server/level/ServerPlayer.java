package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Minecraft's ServerPlayer: a player on the server; it joins the server when made. */
public class ServerPlayer extends Player {

    public ServerPlayer(ServerLevel level, String name) {
        super(level, name);
        // Joins on construction, unlike Minecraft, where the player list adds a player at login.
        m_20194_().m_6846_().m_11314_().add(this);
    }

    /** serverLevel */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    /** sendSystemMessage: a chat message to this player. */
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }
}
