package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's CompoundTag: a key-value store of numbers; an absent key reads 0. */
public class CompoundTag {
    private final Map<String, Number> values = new HashMap<>();

    /** getInt */
    public int m_128451_(String key) {
        return values.getOrDefault(key, 0).intValue();
    }

    /** getLong */
    public long m_128454_(String key) {
        return values.getOrDefault(key, 0).longValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        return values.getOrDefault(key, 0).doubleValue();
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        values.put(key, value);
    }
}
