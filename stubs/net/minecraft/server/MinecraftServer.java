package net.minecraft.server;

import net.minecraft.server.players.PlayerList;

/** Stand-in for Minecraft's MinecraftServer: holds the list of players online. */
public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }
}
