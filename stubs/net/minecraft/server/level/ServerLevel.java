package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/** Stand-in for Minecraft's ServerLevel: a server's world. */
public class ServerLevel extends Level {

    public ServerLevel(MinecraftServer server) {
        super(server);
    }
}
