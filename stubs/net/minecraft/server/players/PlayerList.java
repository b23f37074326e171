package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Stand-in for Minecraft's PlayerList: the players online, in the order they joined. */
public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** getPlayers */
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** broadcastSystemMessage: sends the message to every player, to chat or the action bar. */
    public void m_240416_(Component message, boolean actionBar) {
        for (ServerPlayer player : players) player.m_5661_(message, actionBar);
    }
}
