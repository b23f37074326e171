/*
 * Stores block states by position in a map.
 */
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Level: the block states by position; an empty position is air. */
public class Level {
    private static final BlockState AIR = new BlockState(Block.of("minecraft:air"), 0);
    /** isClientSide: this stand-in is the server. */
    public final boolean f_46443_ = false;
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();

    public Level(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, AIR);
    }

    public void setBlock(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
    }

    /** destroyBlock: removes the block there; false when there was none. */
    public boolean m_46953_(BlockPos pos, boolean dropItems, Entity breaker) {
        // dropItems and breaker are ignored here, so no items drop, unlike Minecraft.
        BlockState removed = blocks.remove(pos);
        if (removed == null) return false;
        System.out.println("destroyed " + ForgeRegistries.BLOCKS.getKey(removed.m_60734_()) + " at " + pos);
        return true;
    }

    /** playSound */
    public void m_5594_(Player except, BlockPos pos, SoundEvents sound, SoundSource source, float volume, float pitch) {
        // Prints only; volume, pitch and the excluded player are ignored.
        System.out.println("sound " + sound + " at " + pos);
    }
}
