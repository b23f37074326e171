package net.minecraft.world.level.block.state;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;

/** Stand-in for Minecraft's BlockState: a block and, for a crop, its age. */
public class BlockState {
    private final Block block;
    private final int age;

    public BlockState(Block block, int age) {
        // Even non-crop states need an age of 0 to 7 here, unlike Minecraft.
        if (age < 0 || age > CropBlock.MAX_AGE) throw new IllegalArgumentException("age must be 0 to 7");
        this.block = block;
        this.age = age;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    public int age() {
        return age;
    }

    /** is(Block) */
    public boolean m_60713_(Block other) {
        return block == other;
    }

    /** is(TagKey) */
    public boolean m_204336_(BlockTags tag) {
        return block.has(tag);
    }
}
