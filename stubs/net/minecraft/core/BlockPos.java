package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's BlockPos: a block position, equal by its coordinates. */
public record BlockPos(int x, int y, int z) {

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return new BlockPos(x + dx, y + dy, z + dz);
    }

    /** immutable: this stand-in's positions never change. */
    public BlockPos m_7949_() {
        return this;
    }

    /** betweenClosed: every position of the box between two corners, corners included. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // A new position each time, unlike Minecraft, which reuses one mutable position while
        // iterating.
        List<BlockPos> box = new ArrayList<>();
        for (int x = Math.min(a.x, b.x); x <= Math.max(a.x, b.x); x++)
            for (int y = Math.min(a.y, b.y); y <= Math.max(a.y, b.y); y++)
                for (int z = Math.min(a.z, b.z); z <= Math.max(a.z, b.z); z++)
                    box.add(new BlockPos(x, y, z));
        return box;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
