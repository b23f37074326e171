package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** Stand-in for Minecraft's Entity: its type, level, position, flags, ticks and Forge's persistent data. */
public class Entity {
    /** tickCount */
    public int f_19797_;
    private final UUID uuid = UUID.randomUUID();
    private final EntityType<?> type;
    private final Level level;
    private final CompoundTag persistentData = new CompoundTag();
    private double x, y, z;
    private boolean sprinting, sneaking;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** The name that report lines give this entity: its type id. */
    public String name() {
        return ForgeRegistries.ENTITY_TYPES.getKey(type).toString();
    }

    /** Prints one line of what happened to this entity. */
    public void report(String what) {
        System.out.println("[" + name() + "] " + what);
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** getServer */
    public MinecraftServer m_20194_() {
        return level.getServer();
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /** isSprinting */
    public boolean m_20142_() {
        return sprinting;
    }

    public void setShiftKeyDown(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return sneaking;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }
}
