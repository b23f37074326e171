package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Block: a kind of block, registered under its id, with its tags. */
public class Block {
    private final List<BlockTags> tags;

    protected Block(BlockTags... tags) {
        this.tags = List.of(tags);
    }

    /** The block registered under id, made with these tags on first use. */
    public static Block of(String id, BlockTags... tags) {
        return ForgeRegistries.BLOCKS.get(id, key -> new Block(tags));
    }

    public boolean has(BlockTags tag) {
        return tags.contains(tag);
    }
}
