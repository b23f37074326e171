package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's CropBlock: a block that grows through ages 0 to 7. */
public class CropBlock extends Block {
    public static final int MAX_AGE = 7;

    private CropBlock(BlockTags... tags) {
        super(tags);
    }

    /** The crop registered under id, made with these tags on first use. */
    public static CropBlock of(String id, BlockTags... tags) {
        return (CropBlock) ForgeRegistries.BLOCKS.get(id, key -> new CropBlock(tags));
    }

    /** isMaxAge */
    public boolean m_52307_(BlockState state) {
        return state.age() >= MAX_AGE;
    }
}
