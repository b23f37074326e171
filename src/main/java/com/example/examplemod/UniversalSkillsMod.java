/*
 * Turns server-side gameplay events into skill XP stored in each player's persistent NBT under
 * keys such as <skill>_xp, <skill>_level and <skill>_prestige. The events are block breaks, kills,
 * arrow hits, breeding, taming, fishing, smelting and movement. Every handler funnels into
 * giveSkillXp, which applies prestige, held-item, combo and luck multipliers, hands the total to
 * processXpEngine for level-ups, and passes a share of the unmultiplied amount to hybrid skills.
 * Level-ups grant item rewards, title notices and milestone broadcasts; a player tick handler
 * applies passive effects by level, and sneaking while breaking blocks triggers area abilities.
 * Chat messages starting with "!" are intercepted for dashboards, details, a leaderboard and
 * prestiging. Combo state lives in static in-memory maps, while all other progress lives in the
 * player's persistent data.
 */
package com.example.examplemod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Universal Skills RPG
 * ============================================================
 *
 * XP Formula: required = level^2 * 5
 * Level 25  → 3,125 XP
 * Level 50  → 12,500 XP
 * Level 75  → 28,125 XP
 * Level 100 → 50,000 XP
 *
 * Combo system: chain actions within 5 seconds for up to 5 combo steps (+15% XP per step).
 */
@Mod("universalskills")
public class UniversalSkillsMod {

    // Level cap and prestige
    private static final int MAX_LEVEL = 100;
    /**
     * Checked in prestigeSkill and shown in the detail view; at 5 prestiges the factor in
     * giveSkillXp reaches 1 + 5 × 0.10 = 1.5.
     */
    private static final int MAX_PRESTIGE = 5;

    // XP curve multiplier (required = level^2 * XP_BASE)
    private static final int XP_BASE = 5;

    // Lucky procs
    private static final double LUCKY_COMMON_CHANCE = 0.05;
    /**
     * The three luck thresholds are tested against a single roll in nested else-if order, so the
     * rare band is really rolls in [0.001, 0.01), about 0.9%, and the common band below is [0.01,
     * 0.05), about 4%.
     */
    private static final double LUCKY_RARE_CHANCE   = 0.01;
    /**
     * Only rolls below 0.001 reach this band, since it is tested first.
     */
    private static final double LUCKY_LEGEND_CHANCE = 0.001;

    // Combo system — consecutive actions within COMBO_WINDOW_TICKS get bonus
    private static final long COMBO_WINDOW_TICKS = 100L; // 5 seconds
    /**
     * The chain count is clamped here, so the largest combo factor is 1 + (5 − 1) × 0.15 = 1.6.
     */
    private static final int COMBO_MAX = 5;
    /**
     * Applied once per step beyond the first: a combo of 3 multiplies XP by 1.30.
     */
    private static final double COMBO_BONUS_PER_STEP = 0.15; // +15% per chain

    /**
     * One shared generator serves the luck rolls, the berserker chance and the double-drop chance.
     */
    private static final Random RNG = new Random();

    // Per-player combo state: chain count and tick of the last action
    private static final Map<UUID, Integer> playerCombo    = new HashMap<>();
    /**
     * Written together with playerCombo, and only in giveSkillXp. Entries are keyed by UUID and
     * never removed; being static, they are shared by every instance and start empty each time the
     * class loads.
     */
    private static final Map<UUID, Long>    playerComboTime = new HashMap<>();

    // XP lookup maps
    private static final Map<String, Double> MINE_XP  = new HashMap<>();
    /**
     * Keys must match the "namespace:path" strings produced by getRegistryName; all XP maps are
     * filled once in the static block below and only read afterwards.
     */
    private static final Map<String, Double> FARM_XP  = new HashMap<>();
    private static final Map<String, Double> WOOD_XP  = new HashMap<>();
    /**
     * Besides giving excavation XP, this map's key set decides which blocks triggerAreaDig is
     * allowed to break.
     */
    private static final Map<String, Double> DIG_XP   = new HashMap<>();
    /**
     * Keyed by entity type id; onMobKill falls back to 10 XP for any type not listed.
     */
    private static final Map<String, Double> MOB_XP   = new HashMap<>();
    /**
     * Looked up by the smelting output item and multiplied by the output count, so smelted metals
     * and glass count as cooking as well as food.
     */
    private static final Map<String, Double> COOK_XP  = new HashMap<>();
    /**
     * Looked up per fished item stack; onFish uses 15 XP for anything not listed.
     */
    private static final Map<String, Double> FISH_XP  = new HashMap<>();

    // Skill metadata
    private static final Map<String, SkillInfo> SKILLS = new LinkedHashMap<>();

    static {
        // Insertion order is kept, and getTotalLevel and the command lookups read this map; a
        // skill name missing here makes processXpEngine add nothing and makes !skill and !prestige
        // reject it.
        SKILLS.put("miner",       new SkillInfo("§6[Miner]",       "⛏", "§6", "§e", false));
        SKILLS.put("lumberjack",  new SkillInfo("§2[Lumberjack]",  "🪓", "§2", "§a", false));
        SKILLS.put("farming",     new SkillInfo("§e[Farming]",     "🌾", "§e", "§6", false));
        SKILLS.put("fishing",     new SkillInfo("§b[Fishing]",     "🎣", "§b", "§3", false));
        SKILLS.put("cooking",     new SkillInfo("§c[Cooking]",     "🍳", "§c", "§6", false));
        SKILLS.put("combat",      new SkillInfo("§4[Combat]",      "⚔",  "§4", "§c", false));
        SKILLS.put("excavation",  new SkillInfo("§6[Excavation]",  "🥄", "§6", "§e", false));
        SKILLS.put("traveler",    new SkillInfo("§d[Traveler]",    "👟", "§d", "§5", false));
        SKILLS.put("archery",     new SkillInfo("§3[Archery]",     "🏹", "§3", "§b", false));
        SKILLS.put("husbandry",   new SkillInfo("§a[Husbandry]",   "🐾", "§a", "§2", false));
        // Hybrid skills — fed secondary XP from base skill actions
        SKILLS.put("slayer",      new SkillInfo("§5[Slayer]",      "☠",  "§5", "§d", true));
        // The last constructor flag marks a hybrid: such skills only gain XP through giveHybridXp
        // and never show the per-action XP bar.
        SKILLS.put("naturalist",  new SkillInfo("§2[Naturalist]",  "🍃", "§2", "§a", true));
        SKILLS.put("blacksmith",  new SkillInfo("§8[Blacksmith]",  "🔨", "§8", "§7", true));
        SKILLS.put("wanderer",    new SkillInfo("§3[Wanderer]",    "🌍", "§3", "§b", true));
        SKILLS.put("hunter",      new SkillInfo("§4[Hunter]",      "🎯", "§4", "§c", true));
        SKILLS.put("alchemist",   new SkillInfo("§d[Alchemist]",   "🧪", "§d", "§5", true));
    }

    // Named titles per skill (unlocked at level milestones)
    private static final Map<String, String[]> TITLES = new LinkedHashMap<>();
    static {
        // Each array holds exactly four titles whose index i pairs with the thresholds {25, 50,
        // 75, 100} used in checkTitleUnlock, getPlayerTitle and showSkillDetail; only base skills
        // have entries.
        TITLES.put("miner",      new String[]{"Quarryman", "Ore Hunter", "Gem Seeker", "Vein Master"});
        TITLES.put("lumberjack", new String[]{"Woodcutter", "Forester", "Treewarden", "Forest King"});
        TITLES.put("farming",    new String[]{"Seedling", "Harvester", "Crop Master", "The Verdant"});
        TITLES.put("fishing",    new String[]{"Angler", "Sea Hunter", "Deep Fisher", "Ocean Lord"});
        TITLES.put("cooking",    new String[]{"Apprentice", "Chef", "Head Cook", "Grand Cuisinier"});
        TITLES.put("combat",     new String[]{"Scrapper", "Warrior", "Gladiator", "Warlord"});
        TITLES.put("excavation", new String[]{"Digger", "Excavator", "Tunnel King", "Earth Shaker"});
        TITLES.put("traveler",   new String[]{"Wanderer", "Pathfinder", "Wayfarer", "World Traveler"});
        TITLES.put("archery",    new String[]{"Marksman", "Bowman", "Sharpshooter", "The Hawkeye"});
        TITLES.put("husbandry",  new String[]{"Farmhand", "Herder", "Beastmaster", "Nature's Friend"});
    }

    public UniversalSkillsMod() {
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** XP required for this level: smooth polynomial curve */
    private int getRequiredXp(int level) {
        // Quadratic cost per level: level 1 needs 5, level 10 needs 500, level 99 needs 49,005; at
        // most 100 × 100 × 5 = 50,000, well inside int range.
        return level * level * XP_BASE;
    }

    // ========================================================
    //  XP POPULATION
    // ========================================================

    static {
        // --- MINING ---
                MINE_XP.put("minecraft:stone",                 1.0);
                MINE_XP.put("minecraft:cobblestone",           0.5);
                MINE_XP.put("minecraft:deepslate",             1.5);
                MINE_XP.put("minecraft:cobbled_deepslate",     0.8);
                MINE_XP.put("minecraft:netherrack",            0.5);
                MINE_XP.put("minecraft:end_stone",             1.2);
                MINE_XP.put("minecraft:obsidian",             25.0);
                MINE_XP.put("minecraft:crying_obsidian",      30.0);
                MINE_XP.put("minecraft:coal_ore",              6.0);
                MINE_XP.put("minecraft:deepslate_coal_ore",    7.0);
                MINE_XP.put("minecraft:iron_ore",             10.0);
                MINE_XP.put("minecraft:deepslate_iron_ore",   12.0);
                MINE_XP.put("minecraft:copper_ore",            8.0);
                MINE_XP.put("minecraft:deepslate_copper_ore",  9.0);
                MINE_XP.put("minecraft:gold_ore",             15.0);
                MINE_XP.put("minecraft:deepslate_gold_ore",   18.0);
                MINE_XP.put("minecraft:nether_gold_ore",      12.0);
                MINE_XP.put("minecraft:redstone_ore",         12.0);
                MINE_XP.put("minecraft:deepslate_redstone_ore",14.0);
                MINE_XP.put("minecraft:lapis_ore",            15.0);
                MINE_XP.put("minecraft:deepslate_lapis_ore",  18.0);
                MINE_XP.put("minecraft:nether_quartz_ore",     8.0);
                MINE_XP.put("minecraft:diamond_ore",          60.0);
                MINE_XP.put("minecraft:deepslate_diamond_ore",70.0);
                MINE_XP.put("minecraft:emerald_ore",          90.0);
                MINE_XP.put("minecraft:deepslate_emerald_ore",100.0);
                MINE_XP.put("minecraft:ancient_debris",       175.0);
                MINE_XP.put("minecraft:amethyst_cluster",     20.0);

                // --- LUMBERJACK ---
                WOOD_XP.put("minecraft:oak_log",         5.0);
                WOOD_XP.put("minecraft:spruce_log",      5.0);
                WOOD_XP.put("minecraft:birch_log",       5.0);
                WOOD_XP.put("minecraft:jungle_log",      6.0);
                WOOD_XP.put("minecraft:acacia_log",      6.0);
                WOOD_XP.put("minecraft:dark_oak_log",    7.0);
                WOOD_XP.put("minecraft:mangrove_log",    7.0);
                WOOD_XP.put("minecraft:cherry_log",      8.0);
                WOOD_XP.put("minecraft:bamboo_block",    3.0);
                WOOD_XP.put("minecraft:crimson_stem",    9.0);
                WOOD_XP.put("minecraft:warped_stem",     9.0);

                // --- FARMING ---
                FARM_XP.put("minecraft:wheat",               6.0);
                FARM_XP.put("minecraft:carrots",             6.0);
                FARM_XP.put("minecraft:potatoes",            6.0);
                FARM_XP.put("minecraft:beetroots",           7.0);
                FARM_XP.put("minecraft:pumpkin",            12.0);
                FARM_XP.put("minecraft:melon",              12.0);
                FARM_XP.put("minecraft:sugar_cane",          2.5);
                FARM_XP.put("minecraft:nether_wart",        10.0);
                FARM_XP.put("minecraft:cocoa",               8.0);
                FARM_XP.put("minecraft:sweet_berry_bush",    5.0);
                FARM_XP.put("minecraft:torchflower_crop",   15.0);

                // --- EXCAVATION ---
                DIG_XP.put("minecraft:dirt",          1.0);
                DIG_XP.put("minecraft:grass_block",   1.2);
                DIG_XP.put("minecraft:podzol",        1.2);
                DIG_XP.put("minecraft:mycelium",      1.5);
                DIG_XP.put("minecraft:sand",          1.0);
                DIG_XP.put("minecraft:red_sand",      1.2);
                DIG_XP.put("minecraft:gravel",        1.5);
                DIG_XP.put("minecraft:clay",          3.0);
                DIG_XP.put("minecraft:mud",           2.0);
                DIG_XP.put("minecraft:soul_sand",     2.0);
                DIG_XP.put("minecraft:soul_soil",     2.0);
                DIG_XP.put("minecraft:suspicious_sand",   8.0);
                DIG_XP.put("minecraft:suspicious_gravel", 8.0);

                // --- COMBAT ---
                MOB_XP.put("minecraft:zombie",           12.0);
                MOB_XP.put("minecraft:husk",             12.0);
                MOB_XP.put("minecraft:drowned",          15.0);
                MOB_XP.put("minecraft:skeleton",         12.0);
                MOB_XP.put("minecraft:stray",            15.0);
                MOB_XP.put("minecraft:creeper",          18.0);
                MOB_XP.put("minecraft:spider",           12.0);
                MOB_XP.put("minecraft:cave_spider",      15.0);
                MOB_XP.put("minecraft:enderman",         45.0);
                MOB_XP.put("minecraft:blaze",            30.0);
                MOB_XP.put("minecraft:ghast",            55.0);
                MOB_XP.put("minecraft:witch",            25.0);
                MOB_XP.put("minecraft:vindicator",       25.0);
                MOB_XP.put("minecraft:evoker",           80.0);
                MOB_XP.put("minecraft:ravager",         150.0);
                MOB_XP.put("minecraft:pillager",         20.0);
                MOB_XP.put("minecraft:piglin_brute",     40.0);
                MOB_XP.put("minecraft:wither_skeleton",  35.0);
                MOB_XP.put("minecraft:elder_guardian",  300.0);
                MOB_XP.put("minecraft:guardian",         40.0);
                MOB_XP.put("minecraft:shulker",          30.0);
                MOB_XP.put("minecraft:warden",          500.0);
                MOB_XP.put("minecraft:wither",         1200.0);
                MOB_XP.put("minecraft:ender_dragon",   2500.0);

                // --- FISHING ---
                FISH_XP.put("minecraft:cod",              20.0);
                FISH_XP.put("minecraft:salmon",           25.0);
                FISH_XP.put("minecraft:pufferfish",       45.0);
                FISH_XP.put("minecraft:tropical_fish",    55.0);

                // --- COOKING & SMITHING ---
                COOK_XP.put("minecraft:cooked_beef",        6.0);
                COOK_XP.put("minecraft:cooked_porkchop",    6.0);
                COOK_XP.put("minecraft:cooked_mutton",      6.0);
                COOK_XP.put("minecraft:cooked_chicken",     5.0);
                COOK_XP.put("minecraft:cooked_cod",         5.0);
                COOK_XP.put("minecraft:cooked_salmon",      6.0);
                COOK_XP.put("minecraft:cooked_rabbit",      7.0);
                COOK_XP.put("minecraft:baked_potato",       4.0);
                COOK_XP.put("minecraft:dried_kelp",         1.0);
                COOK_XP.put("minecraft:iron_ingot",         2.5);
                COOK_XP.put("minecraft:gold_ingot",         5.0);
                COOK_XP.put("minecraft:copper_ingot",       2.0);
                COOK_XP.put("minecraft:netherite_scrap",   60.0);
                COOK_XP.put("minecraft:glass",              1.0);
                COOK_XP.put("minecraft:terracotta",         2.0);
                COOK_XP.put("minecraft:smooth_stone",       1.0);
    }

    // ========================================================
    //  CORE LEVELING ENGINE
    // ========================================================

    /** Apply XP with all multipliers: prestige, tool bonus, combo, and lucky procs */
    private void giveSkillXp(ServerPlayer player, String skillName, double baseAmount) {
        // Returning here, before the combo maps are touched, means zero or negative XP never
        // extends or resets a combo chain.
        if (baseAmount <= 0) return;
        // This is the live persistent compound, so every write below is saved with the player
        // without any separate save step.
        CompoundTag data = player.getPersistentData();

        double amount = baseAmount;

        // 1. Prestige bonus +10% per prestige level
        int prestige = data.m_128451_(skillName + "_prestige");
        // A missing prestige key reads as 0, giving a factor of 1.0; prestige 3 gives 1.3, so 10
        // base XP becomes 13 before the tool bonus.
        amount *= (1.0 + prestige * 0.10);

        // 2. Tool bonus
        amount *= getToolXpBonus(player.m_21205_());

        // 3. Combo multiplier
        UUID uuid = player.m_20148_();
        // Time is taken from the player's own tick counter, so the combo window is measured in
        // that player's ticks.
        long now = player.f_19797_;
        // A player with no earlier action reads as last acting just outside the window.
        long lastTime = playerComboTime.getOrDefault(uuid, now - COMBO_WINDOW_TICKS - 1);
        // Trace: a first action has lastTime = now − 101, a gap of 101 ticks, so combo = 1; a
        // second action 40 ticks later finds the stored 1, giving 2; further actions cap at 5. Any
        // gap over 100 ticks resets the chain to 1.
        int combo = (now - lastTime <= COMBO_WINDOW_TICKS)
                ? Math.min(playerCombo.getOrDefault(uuid, 1) + 1, COMBO_MAX)
                : 1;
        // The count and time are stored even when the chain resets, so the next action is measured
        // from this one.
        playerCombo.put(uuid, combo);
        playerComboTime.put(uuid, now);

        // Example: combo 4 multiplies by 1 + 3 × 0.15 = 1.45, so 20 XP becomes 29.
        if (combo > 1) {
            amount *= (1.0 + (combo - 1) * COMBO_BONUS_PER_STEP);
        }

        // 4. Lucky procs (rolled on total amount)
        double roll = RNG.nextDouble();
        boolean lucky = false;

        // Legendary luck is the only band that also broadcasts to the whole server and plays its
        // sound for others nearby.
        if (roll < LUCKY_LEGEND_CHANCE) {
            amount *= 25.0;
            lucky = true;
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 1.0f);
            player.m_5661_(Component.m_237113_("§4§l★ LEGENDARY LUCK! 25x XP! ★"), true);
            broadcastToServer(player, "§6§l" + player.m_5446_().getString()
                    + "§r §ehit §4§lLEGENDARY LUCK §eon §b" + skillName.toUpperCase() + "§e!");
        } else if (roll < LUCKY_RARE_CHANCE) {
            // Reached only when the roll is between 0.001 and 0.01, because the legendary check
            // above already took smaller rolls.
            amount *= 10.0;
            lucky = true;
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0f, 1.6f);
            player.m_5661_(Component.m_237113_("§d§l⚡ RARE LUCK! 10x XP! ⚡"), true);
        } else if (roll < LUCKY_COMMON_CHANCE) {
            amount *= 3.0;
            lucky = true;
            player.m_5661_(Component.m_237113_("§a✨ Lucky Break! 3x XP!"), true);
        }

        // The lucky flag and combo count passed on only shape the action-bar text in
        // processXpEngine; the multipliers are already folded into amount.
        SkillInfo info = SKILLS.get(skillName);
        processXpEngine(player, skillName, amount, data, info, lucky, combo);

        // Hybrid cross-feeds (use 30–35% of base amount, no re-multiplication)
        if (skillName.equals("combat") || skillName.equals("archery"))
            giveHybridXp(player, "slayer", baseAmount * 0.35);
        // Cross-feeds use baseAmount, so prestige, tool, combo and luck on the base skill never
        // reach hybrids: 10 base combat XP gives slayer 3.5 and hunter 3.0 even on a 25× proc.
        // Some skills feed two hybrids, e.g. farming feeds naturalist and alchemist.
        if (skillName.equals("lumberjack") || skillName.equals("farming"))
            giveHybridXp(player, "naturalist", baseAmount * 0.35);
        if (skillName.equals("miner") || skillName.equals("cooking"))
            giveHybridXp(player, "blacksmith", baseAmount * 0.35);
        if (skillName.equals("traveler") || skillName.equals("fishing"))
            giveHybridXp(player, "wanderer", baseAmount * 0.35);
        if (skillName.equals("combat") || skillName.equals("husbandry"))
            giveHybridXp(player, "hunter", baseAmount * 0.30);
        if (skillName.equals("farming") || skillName.equals("cooking"))
            giveHybridXp(player, "alchemist", baseAmount * 0.30);
    }

    /** Feeds a hybrid skill — always at level cap 100 just like base skills */
    private void giveHybridXp(ServerPlayer player, String skillName, double amount) {
        // Hybrid XP skips every multiplier, including the hybrid's own prestige, and leaves the
        // combo maps untouched, so it never extends a combo chain.
        CompoundTag data = player.getPersistentData();
        SkillInfo info = SKILLS.get(skillName);
        // Passing lucky = false and combo = 1 is harmless here because the hybrid flag in
        // SkillInfo already suppresses the action bar.
        processXpEngine(player, skillName, amount, data, info, false, 1);
    }

    /**
     * Core XP engine.
     * Processes multiple level-ups per call if XP is large enough.
     * Hard-caps at MAX_LEVEL (100).
     */
    private void processXpEngine(ServerPlayer player, String skillName, double amount,
                                  CompoundTag data, SkillInfo info,
                                  boolean lucky, int combo) {
        // A null info means the skill name is absent from SKILLS; returning keeps unknown names
        // from creating stray NBT keys.
        if (info == null || amount <= 0) return;

        // Both keys follow the "<skill>_xp" / "<skill>_level" layout that every reader in this
        // class rebuilds by string concatenation, so renaming a skill orphans its saved progress.
        String xpKey  = skillName + "_xp";
        String lvlKey = skillName + "_level";

        // A missing level key reads as 0 and is lifted to 1, so new players start at level 1; the
        // clamped value is only written back once a level-up happens.
        int level     = Math.max(1, data.m_128451_(lvlKey));
        double xp     = data.m_128459_(xpKey);

        // Returning before xp is added means a capped skill banks no further XP until it is
        // prestiged back to level 1.
        if (level >= MAX_LEVEL) return; // already maxed

        xp += amount;

        // Several levels can be gained in one call: from level 1 with 0 XP, adding 30 spends 5 (→
        // level 2, 25 left), then 20 (→ level 3, 5 left), and stops because level 3 needs 45.
        int req = getRequiredXp(level);
        while (xp >= req && level < MAX_LEVEL) {
            xp -= req;
            level++;
            req = getRequiredXp(level); // recalculate for new level
            // The level is written on each step so the saved level stays current during the loop,
            // while the leftover XP is written once after it.
            data.m_128405_(lvlKey, level);

            // Read inside the loop only to decorate the chat line; prestige does not change
            // anything in the loop.
            int p = data.m_128451_(skillName + "_prestige");
            String presTag = p > 0 ? " §6[P" + p + "]" : "";

            // Sent as a normal chat line, unlike the action-bar progress message at the end.
            player.m_213846_(Component.m_237113_(
                    info.prefix + presTag + " §rLevel Up! §7Now §e" + info.icon + " Lvl §a" + level));
            player.m_9236_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8f, 1.0f);

            // Execute level rewards
            giveLevelUpRewards(player, skillName, level);

            // Title unlock notifications
            checkTitleUnlock(player, skillName, level);

            // Milestone broadcast
            if (level == 50 || level == 100) {
                // Because the loop visits every level in turn, a large gain that jumps past 50
                // still triggers this broadcast exactly once.
                broadcastToServer(player, "§e" + player.m_5446_().getString()
                        + " §7reached §b" + info.icon + " " + skillName.toUpperCase()
                        + " §7Lv §a" + level + "§7!");
            }

            // Prestige hint
            if (level >= MAX_LEVEL) {
                // Sent when the loop has just reached the cap; the loop condition then stops it,
                // and any XP left over stays stored.
                player.m_213846_(Component.m_237113_(
                        "§6§lMAX LEVEL REACHED! §7Type §f!prestige " + skillName
                        + " §7to prestige and keep growing."));
            }
        }

        // At level 100 the stored value can exceed the final requirement, because the loop ends on
        // the level cap rather than on XP.
        data.m_128347_(xpKey, xp);

        // Suppress action bar spam for hybrids and lucky procs
        if (!lucky && !info.isHybrid) {
            // Example of the bar text: level 12, 300 XP stored, 23.0 gained in a 3-chain reads "Lv
            // 12 | 300/720 (+23.0) [×3 combo!]", where 720 is 12² × 5.
            String comboTag = combo > 1 ? " §d[×" + combo + " combo!]" : "";
            player.m_5661_(Component.m_237113_(
                    info.prefix + " §7Lv " + info.colorLvl + level
                    + " §8| " + info.colorXp + String.format("%.0f", xp)
                    + "§7/" + req
                    + " §a(+" + String.format("%.1f", amount) + ")"
                    + comboTag), true);
        }
    }

    // ========================================================
    //  REWARDS (levels 10–100 per skill)
    // ========================================================

    private void giveLevelUpRewards(ServerPlayer player, String skill, int level) {
        // Branches only replace reward at exact milestone levels; for every other level it keeps
        // this starting value, which the emptiness check at the end filters out.
        ItemStack reward = ItemStack.f_41583_;

        // processXpEngine calls this once per level gained, so multi-level jumps still pay each
        // milestone; since prestige resets a skill to level 1, every reward is granted again on
        // the next climb.
        switch (skill) {
            case "miner":
                if (level == 10) reward = new ItemStack(Items.f_42385_);
                if (level == 20) reward = new ItemStack(Items.f_42000_, 32);
                if (level == 30) reward = new ItemStack(Items.f_42415_, 2);
                if (level == 40) reward = new ItemStack(Items.f_42417_, 16);
                if (level == 50) reward = enchant(new ItemStack(Items.f_42390_), Enchantments.f_44984_, 3);
                if (level == 60) reward = new ItemStack(Items.f_42415_, 5);
                if (level == 70) reward = new ItemStack(Items.f_42418_, 1);
                if (level == 80) reward = new ItemStack(Items.f_42415_, 10);
                if (level == 90) reward = new ItemStack(Items.f_42418_, 2);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42395_), Enchantments.f_44984_, 5);
                break;
            case "combat":
                if (level == 10) reward = new ItemStack(Items.f_42383_);
                if (level == 20) reward = new ItemStack(Items.f_42469_);
                if (level == 30) reward = new ItemStack(Items.f_42436_, 3);
                if (level == 40) reward = new ItemStack(Items.f_42740_);
                if (level == 50) reward = enchant(new ItemStack(Items.f_42388_), Enchantments.f_44977_, 3);
                if (level == 60) reward = new ItemStack(Items.f_42436_, 5);
                if (level == 70) reward = new ItemStack(Items.f_42473_);
                if (level == 80) reward = new ItemStack(Items.f_42437_, 2);
                if (level == 90) reward = new ItemStack(Items.f_42418_);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42393_), Enchantments.f_44977_, 5);
                break;
            case "farming":
                if (level == 10) reward = new ItemStack(Items.f_42387_);
                if (level == 20) reward = new ItemStack(Items.f_42499_, 32);
                if (level == 30) reward = new ItemStack(Items.f_42577_, 16);
                if (level == 40) reward = new ItemStack(Items.f_42578_, 16);
                if (level == 50) reward = enchant(new ItemStack(Items.f_42392_), Enchantments.f_44984_, 3);
                if (level == 60) reward = new ItemStack(Items.f_42499_, 64);
                if (level == 70) reward = new ItemStack(Items.f_42677_, 16);
                if (level == 80) reward = new ItemStack(Items.f_42436_, 3);
                if (level == 90) reward = new ItemStack(Items.f_42588_, 32);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42397_), Enchantments.f_44984_, 5);
                break;
            case "lumberjack":
                if (level == 10) reward = new ItemStack(Items.f_42386_);
                if (level == 20) reward = new ItemStack(Items.f_41837_, 32);
                if (level == 30) reward = new ItemStack(Items.f_41842_, 32);
                if (level == 40) reward = new ItemStack(Items.f_42414_, 32);
                if (level == 50) reward = enchant(new ItemStack(Items.f_42391_), Enchantments.f_44984_, 3);
                if (level == 60) reward = new ItemStack(Items.f_41843_, 32);
                if (level == 70) reward = new ItemStack(Items.f_42418_);
                if (level == 80) reward = new ItemStack(Items.f_41837_, 64);
                if (level == 90) reward = new ItemStack(Items.f_42418_, 2);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42396_), Enchantments.f_44984_, 5);
                break;
            case "fishing":
                if (level == 10) reward = new ItemStack(Items.f_42523_);
                if (level == 20) reward = new ItemStack(Items.f_42447_);
                if (level == 30) reward = new ItemStack(Items.f_42526_, 16);
                if (level == 40) reward = new ItemStack(Items.f_42715_, 3);
                // This branch applies its enchantment directly on the stack instead of through the
                // enchant helper; the effect on the stack is the same.
                if (level == 50) {
                    reward = new ItemStack(Items.f_42690_);
                    reward.m_41663_(Enchantments.f_44962_, 1);
                }
                if (level == 60) reward = new ItemStack(Items.f_42696_, 16);
                if (level == 70) reward = new ItemStack(Items.f_42715_, 8);
                if (level == 80) reward = new ItemStack(Items.f_41902_, 4);
                if (level == 90) reward = new ItemStack(Items.f_42713_);
                if (level == 100) reward = new ItemStack(Items.f_42716_);
                break;
            case "cooking":
                if (level == 10) reward = new ItemStack(Items.f_41962_);
                if (level == 20) reward = new ItemStack(Items.f_42200_, 10);
                if (level == 30) reward = new ItemStack(Items.f_42580_, 16);
                if (level == 40) reward = new ItemStack(Items.f_42677_, 8);
                if (level == 50) reward = new ItemStack(Items.f_42770_);
                if (level == 60) reward = new ItemStack(Items.f_42436_, 3);
                if (level == 70) reward = new ItemStack(Items.f_42580_, 32);
                if (level == 80) reward = new ItemStack(Items.f_42436_, 5);
                if (level == 90) reward = new ItemStack(Items.f_42437_);
                if (level == 100) reward = new ItemStack(Items.f_42502_);
                break;
            case "excavation":
                if (level == 10) reward = new ItemStack(Items.f_42384_);
                if (level == 20) reward = new ItemStack(Items.f_41830_, 32);
                if (level == 30) reward = new ItemStack(Items.f_41832_, 32);
                if (level == 40) reward = new ItemStack(Items.f_42461_, 32);
                if (level == 50) reward = enchant(new ItemStack(Items.f_42389_), Enchantments.f_44984_, 3);
                if (level == 60) reward = new ItemStack(Items.f_41902_, 8);
                if (level == 70) reward = new ItemStack(Items.f_42418_);
                if (level == 80) reward = new ItemStack(Items.f_41902_, 16);
                if (level == 90) reward = new ItemStack(Items.f_42418_, 2);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42394_), Enchantments.f_44984_, 5);
                break;
            case "traveler":
                if (level == 10) reward = new ItemStack(Items.f_42463_);
                if (level == 20) reward = new ItemStack(Items.f_42471_);
                if (level == 30) reward = new ItemStack(Items.f_42584_, 8);
                if (level == 40) reward = new ItemStack(Items.f_42450_);
                if (level == 50) reward = new ItemStack(Items.f_42741_);
                if (level == 60) reward = new ItemStack(Items.f_42688_, 32);
                if (level == 70) reward = new ItemStack(Items.f_42475_);
                if (level == 80) reward = new ItemStack(Items.f_42688_, 64);
                if (level == 90) reward = new ItemStack(Items.f_42584_, 16);
                if (level == 100) reward = new ItemStack(Items.f_42686_);
                break;
            case "archery":
                if (level == 10) reward = new ItemStack(Items.f_42411_);
                if (level == 20) reward = new ItemStack(Items.f_42412_, 32);
                if (level == 30) reward = new ItemStack(Items.f_42737_, 16);
                if (level == 40) reward = enchant(new ItemStack(Items.f_42411_), Enchantments.f_44988_, 3);
                if (level == 50) reward = new ItemStack(Items.f_42738_, 16);
                if (level == 60) reward = new ItemStack(Items.f_42717_);
                if (level == 70) reward = new ItemStack(Items.f_42412_, 64);
                if (level == 80) reward = enchant(new ItemStack(Items.f_42411_), Enchantments.f_44988_, 5);
                if (level == 90) reward = new ItemStack(Items.f_42737_, 64);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42717_), Enchantments.f_44959_, 1);
                break;
            case "husbandry":
                if (level == 10) reward = new ItemStack(Items.f_42405_, 32);
                if (level == 20) reward = new ItemStack(Items.f_42655_, 4);
                if (level == 30) reward = new ItemStack(Items.f_42656_, 2);
                if (level == 40) reward = new ItemStack(Items.f_42450_);
                if (level == 50) reward = new ItemStack(Items.f_42677_, 16);
                if (level == 60) reward = new ItemStack(Items.f_42656_, 4);
                if (level == 70) reward = new ItemStack(Items.f_42653_);
                if (level == 80) reward = new ItemStack(Items.f_42436_, 3);
                if (level == 90) reward = new ItemStack(Items.f_42437_);
                if (level == 100) reward = new ItemStack(Items.f_42747_);
                break;

            // Hybrid rewards (level 25/50/75/100)
            case "slayer":
                // Hybrid rewards sit on a 25-level grid; slayer is the only hybrid with a level-75
                // reward.
                if (level == 25) reward = new ItemStack(Items.f_42679_);
                if (level == 50) reward = new ItemStack(Items.f_42686_);
                if (level == 75) reward = new ItemStack(Items.f_42437_, 2);
                if (level == 100) reward = enchant(new ItemStack(Items.f_42393_), Enchantments.f_44977_, 5);
                break;
            case "naturalist":
                // Naturalist, blacksmith, wanderer, hunter and alchemist have no level-75 case, so
                // that level-up grants no item.
                if (level == 25) reward = new ItemStack(Items.f_42799_, 16);
                if (level == 50) reward = new ItemStack(Items.f_42747_);
                if (level == 100) reward = new ItemStack(Items.f_42104_);
                break;
            case "blacksmith":
                if (level == 25) reward = new ItemStack(Items.f_42146_);
                if (level == 50) reward = new ItemStack(Items.f_265918_);
                if (level == 100) reward = new ItemStack(Items.f_42418_, 4);
                break;
            case "wanderer":
                if (level == 25) reward = new ItemStack(Items.f_42545_, 8);
                if (level == 50) reward = new ItemStack(Items.f_42741_);
                if (level == 100) reward = new ItemStack(Items.f_42686_);
                break;
            case "hunter":
                if (level == 25) reward = enchant(new ItemStack(Items.f_42411_), Enchantments.f_44988_, 3);
                if (level == 50) reward = enchant(new ItemStack(Items.f_42717_), Enchantments.f_44960_, 3);
                if (level == 100) reward = new ItemStack(Items.f_42437_, 4);
                break;
            case "alchemist":
                if (level == 25) reward = new ItemStack(Items.f_42543_);
                if (level == 50) reward = new ItemStack(Items.f_42735_, 4);
                if (level == 100) reward = new ItemStack(Items.f_42437_, 4);
                break;
        }

        // If the inventory cannot take the whole stack, it is dropped at the player's position
        // instead of being lost.
        // The name is read first, as adding the whole stack to the inventory empties it.
        if (!reward.m_41619_()) {
            String name = reward.m_41786_().getString();
            // The stack is used first for the inventory add and is only dropped when that add
            // reports failure.
            if (!player.m_150109_().m_36054_(reward)) player.m_36176_(reward, false);
            player.m_213846_(Component.m_237113_(
                    "§6§l[REWARD] §r§eLvl " + level + " — §f" + name));
        }
    }

    // ========================================================
    //  PASSIVE PERKS (check every 100 ticks)
    // ========================================================

    private void applyPassivePerks(Player player) {
        // Missing level keys read as 0, so a player who never trained a skill gets none of its
        // perks.
        CompoundTag d = player.getPersistentData();
        int miner  = d.m_128451_("miner_level");
        int combat = d.m_128451_("combat_level");
        int trav   = d.m_128451_("traveler_level");
        int farm   = d.m_128451_("farming_level");
        int cook   = d.m_128451_("cooking_level");
        int fish   = d.m_128451_("fishing_level");
        int dig    = d.m_128451_("excavation_level");
        int arch   = d.m_128451_("archery_level");
        int husb   = d.m_128451_("husbandry_level");

        // --- Miner ---
        if (miner >= 15) fx(player, MobEffects.f_19611_, 0);
        // Tiers of one skill run in sequence rather than replacing each other: at miner 70 both
        // the amplifier-0 and amplifier-1 calls for this effect run every cycle, and the game's
        // rules for re-applying an active effect decide which instance remains.
        if (miner >= 35) fx(player, MobEffects.f_19598_, 0);
        if (miner >= 70) fx(player, MobEffects.f_19598_, 1);
        if (miner >= 90) fx(player, MobEffects.f_19606_, 0);
        // --- Combat ---
        if (combat >= 15) fx(player, MobEffects.f_19606_, 0);
        // Several skills grant the same effect handle at different levels (e.g. traveler and
        // excavation), so reaching a tier in either skill is enough.
        if (combat >= 45) fx(player, MobEffects.f_19600_, 0);
        if (combat >= 85) fx(player, MobEffects.f_19600_, 1);
        // --- Traveler ---
        if (trav >= 10) fx(player, MobEffects.f_19596_, 0);
        if (trav >= 35) fx(player, MobEffects.f_19603_, 0);
        if (trav >= 65) fx(player, MobEffects.f_19596_, 1);
        if (trav >= 90) fx(player, MobEffects.f_19591_, 0);
        // --- Farming ---
        if (farm >= 25) fx(player, MobEffects.f_19618_, 0);
        // --- Cooking ---
        if (cook >= 45) fx(player, MobEffects.f_19605_, 0);
        if (cook >= 80) fx(player, MobEffects.f_19617_, 1);
        // --- Fishing ---
        if (fish >= 10) fx(player, MobEffects.f_19608_, 0);
        if (fish >= 35) fx(player, MobEffects.f_19593_, 0);
        if (fish >= 70) fx(player, MobEffects.f_19592_, 0);
        // --- Excavation ---
        if (dig >= 10) fx(player, MobEffects.f_19596_, 0);
        if (dig >= 55) fx(player, MobEffects.f_19596_, 1);
        // --- Archery ---
        if (arch >= 40) fx(player, MobEffects.f_19621_, 0);
        // --- Husbandry ---
        if (husb >= 30) fx(player, MobEffects.f_19618_, 0);
        if (husb >= 65) fx(player, MobEffects.f_19616_, 1);
        // --- Hybrid perks ---
        if (d.m_128451_("blacksmith_level") >= 50) fx(player, MobEffects.f_19607_, 0);
        if (d.m_128451_("wanderer_level") >= 50) fx(player, MobEffects.f_19621_, 0);
        if (d.m_128451_("slayer_level") >= 50) fx(player, MobEffects.f_19600_, 0);
        if (d.m_128451_("naturalist_level") >= 50) fx(player, MobEffects.f_19605_, 0);
        if (d.m_128451_("hunter_level") >= 40) fx(player, MobEffects.f_19596_, 0);
        if (d.m_128451_("alchemist_level") >= 40) fx(player, MobEffects.f_19621_, 0);
    }

    /** Apply a short-duration passive effect (refreshed every 100 ticks, lasts 300). */
    private void fx(Player player, MobEffect effect, int amp) {
        // Each effect lasts 300 ticks and is reapplied every 100, so it never lapses while the
        // level holds; once a prestige drops the level, it fades within 300 ticks. The two flags
        // mark it ambient and hide its particles.
        player.m_7292_(new MobEffectInstance(effect, 300, amp, true, false));
    }

    // ========================================================
    //  ACTIVE ABILITY 1: VEIN MINE (Miner — sneak-mine any ore)
    // ========================================================

    private void triggerVeinAction(ServerPlayer player, BlockPos origin, Block block, int limit) {
        // Breadth-first flood fill from the origin: every block of exactly the same type that
        // touches a broken block, including diagonally, is broken in turn until limit blocks have
        // gone.
        ServerLevel world = player.m_284548_();
        // The queue holds positions still to be expanded; seen stops a position from being queued
        // or broken twice.
        Queue<BlockPos> q = new LinkedList<>();
        Set<BlockPos> seen = new HashSet<>();
        // The origin is marked seen first, so the fill never breaks it; the block event breaks it,
        // and limit counts only the extra blocks.
        q.add(origin); seen.add(origin);
        int broken = 0;

        // Stops when the vein is exhausted or limit blocks are broken, whichever comes first; e.g.
        // a limit of 4 on a 10-block vein breaks 4 extra blocks.
        while (!q.isEmpty() && broken < limit) {
            BlockPos cur = q.poll();
            // The closed range from −1 to +1 on each axis gives a 3×3×3 cube, 26 neighbours plus
            // the current position, which is skipped because it is already in seen.
            for (BlockPos nb : BlockPos.m_121940_(cur.m_7918_(-1, -1, -1), cur.m_7918_(1, 1, 1))) {
                // A fresh immutable copy is taken because the position is stored in seen and in
                // the queue beyond this loop iteration.
                BlockPos imm = nb.m_7949_();
                if (seen.contains(imm)) continue;
                // Matching is by exact block, so a fill that starts on one ore variant does not
                // spread into a different variant of the same ore.
                if (world.m_8055_(imm).m_60713_(block)) {
                    // Each extra block is destroyed with drops, and the player is passed as the
                    // breaker.
                    world.m_46953_(imm, true, player);
                    q.add(imm); seen.add(imm);
                    // The break only leaves the neighbour loop; the outer while condition then
                    // sees broken == limit and stops.
                    if (++broken >= limit) break;
                }
            }
        }
    }

    // ========================================================
    //  ACTIVE ABILITY 2: AREA HARVEST (Farming — mature crops)
    // ========================================================

    private void triggerAreaHarvest(ServerPlayer player, BlockPos center, int radius) {
        // A flat square at the clicked block's height: radius 2 covers 5 × 5 and radius 3 covers 7
        // × 7, the center included, matching the sizes in getAbilityHint.
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-radius, 0, -radius), center.m_7918_(radius, 0, radius))) {
            BlockState bs = player.m_9236_().m_8055_(pos);
            // Only crop blocks passing the same maturity check used in onBlockBreak are broken, so
            // young crops in the area survive.
            if (bs.m_60734_() instanceof CropBlock crop && crop.m_52307_(bs)) {
                player.m_9236_().m_46953_(pos.m_7949_(), true, player);
            }
        }
    }

    // ========================================================
    //  ACTIVE ABILITY 3: AREA DIG (Excavation)
    // ========================================================

    private void triggerAreaDig(ServerPlayer player, BlockPos center, int halfSize) {
        // A full cube around the broken block: half-size 1 gives 3×3×3 and half-size 2 gives
        // 5×5×5.
        ServerLevel world = player.m_284548_();
        for (BlockPos pos : BlockPos.m_121940_(
                center.m_7918_(-halfSize, -halfSize, -halfSize), center.m_7918_(halfSize, halfSize, halfSize))) {
            BlockState bs = world.m_8055_(pos);
            String id = getRegistryName(bs.m_60734_());
            // A block is broken only if it has excavation XP or carries either of the two block
            // tags, the same test that gives 1.0 excavation XP in onBlockBreak; anything else,
            // such as stone, is skipped.
            if (!DIG_XP.containsKey(id) && !bs.m_204336_(BlockTags.f_144274_) && !bs.m_204336_(BlockTags.f_13029_)) continue;
            world.m_46953_(pos.m_7949_(), true, player);
        }
    }

    // ========================================================
    //  COMBAT PERKS (lifesteal + berserker rage)
    // ========================================================

    private void handleCombatKillPerks(ServerPlayer player, LivingEntity victim) {
        // Called from onMobKill after the kill's XP has been granted; both perks read only the
        // combat level.
        int lvl = player.getPersistentData().m_128451_("combat_level");
        if (lvl >= 40) {
            // Heals 5% of the value read from the victim: a reading of 20 restores 1.0.
            player.m_5634_(victim.m_21233_() * 0.05f);
        }
        // From level 70 each kill rolls once, succeeding about 15% of the time, and grants an
        // effect at amplifier 1 for 200 ticks.
        if (lvl >= 70 && RNG.nextDouble() < 0.15) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 200, 1));
            player.m_5661_(Component.m_237113_("§4⚔ Berserker Rage!"), true);
        }
    }

    // ========================================================
    //  MINER DOUBLE DROP PROC (10–30% chance by level, grants bonus Blacksmith XP)
    // ========================================================

    private void handleMinerDoubleDropProc(ServerPlayer player, String blockId) {
        // The substring test accepts any block id containing "ore", not only names that end in it.
        if (!blockId.contains("ore")) return;
        int lvl = player.getPersistentData().m_128451_("miner_level");
        // Chance by level: below 30 it is 0, 30–59 gives 10%, 60–79 gives 20%, 80+ gives 30%, so a
        // level-65 miner procs on about one ore in five.
        double chance = lvl >= 80 ? 0.30 : lvl >= 60 ? 0.20 : lvl >= 30 ? 0.10 : 0;
        if (chance > 0 && RNG.nextDouble() < chance) {
            // On a proc, the code grants a flat 15 Blacksmith XP through the hybrid path, with no
            // multipliers, and shows a message.
            giveHybridXp(player, "blacksmith", 15); // bonus hybrid XP
            player.m_5661_(Component.m_237113_("§6⛏ Double Drop proc!"), true);
        }
    }

    // ========================================================
    //  TITLE SYSTEM
    // ========================================================

    private void checkTitleUnlock(ServerPlayer player, String skill, int level) {
        // Hybrids have no TITLES entry, so their level-ups never announce a title.
        String[] titles = TITLES.get(skill);
        if (titles == null) return;
        // Index i of this array pairs with titles[i]; both must stay four long and in the same
        // order.
        int[] thresholds = {25, 50, 75, 100};
        for (int i = 0; i < thresholds.length; i++) {
            // Equality, not >=, so each title is announced only on the level-up that lands exactly
            // on its threshold; after a prestige it is announced again.
            if (level == thresholds[i]) {
                player.m_213846_(Component.m_237113_(
                        "§d§l[TITLE UNLOCKED] §r§6" + titles[i]));
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_12496_, SoundSource.PLAYERS, 0.5f, 1.2f);
            }
        }
    }

    /**
     * Picks the single highest base-skill level and returns that skill's best unlocked title;
     * hybrids are ignored because only TITLES keys are scanned.
     */
    private String getPlayerTitle(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        int highestLevel = 0;
        String bestSkill = null;

        // The strict > keeps the first skill in TITLES order on ties: miner 60 and combat 60
        // yields miner's second title.
        for (String skill : TITLES.keySet()) {
            int lvl = d.m_128451_(skill + "_level");
            if (lvl > highestLevel) {
                highestLevel = lvl;
                bestSkill = skill;
            }
        }

        // With every base skill below 25, the descending loop below finds no threshold and the
        // method also returns "Adventurer".
        if (bestSkill == null || highestLevel == 0) return "Adventurer";
        String[] titles = TITLES.get(bestSkill);
        int[] thresholds = {25, 50, 75, 100};
        // Searched from the top threshold down so the first match is the highest unlocked: level
        // 80 matches 75 and returns titles[2].
        for (int i = thresholds.length - 1; i >= 0; i--) {
            if (highestLevel >= thresholds[i]) return titles[i];
        }
        return "Adventurer";
    }

    // ========================================================
    //  PRESTIGE SYSTEM
    // ========================================================

    /**
     * Prestige a skill: resets it to level 1, increments prestige counter.
     * Requires Lv 100 and prestige < MAX_PRESTIGE.
     */
    private void prestigeSkill(ServerPlayer player, String skillName) {
        // Prestige is accepted for any SKILLS name, hybrids included, although hybrid XP arriving
        // through giveHybridXp applies no prestige factor.
        CompoundTag data = player.getPersistentData();
        int lvl = data.m_128451_(skillName + "_level");
        int prestige = data.m_128451_(skillName + "_prestige");

        // The level check comes first, so below level 100 the player hears about the level
        // requirement even when prestige is already maxed.
        if (lvl < MAX_LEVEL) {
            player.m_213846_(Component.m_237113_(
                    "§cMust be Level §e100 §cin §b" + skillName + " §cto prestige."));
            return;
        }
        if (prestige >= MAX_PRESTIGE) {
            player.m_213846_(Component.m_237113_(
                    "§cMax prestige §e(P" + MAX_PRESTIGE + ") §calready reached for " + skillName + "."));
            return;
        }

        // Level and XP are reset in the same step the counter rises, so the next giveSkillXp call
        // already applies the larger bonus to a level-1 skill.
        prestige++;
        data.m_128405_(skillName + "_prestige", prestige);
        data.m_128405_(skillName + "_level", 1);
        data.m_128347_(skillName + "_xp", 0.0);

        // The percentage shown is cumulative: prestige 3 announces +30%, matching the 1 + 3 × 0.10
        // factor in giveSkillXp.
        player.m_213846_(Component.m_237113_(
                "§d§l★ PRESTIGE " + prestige + " ★ §r§6" + skillName.toUpperCase()
                + " §e— §a+" + (prestige * 10) + "% XP forever. §7Skill reset to Lv 1."));
        broadcastToServer(player, "§6§l" + player.m_5446_().getString()
                + " §r§eachieved §d§lPrestige " + prestige + "§r §ein §b" + skillName + "§e! 🌟");
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    // ========================================================
    //  EVENTS: TICK (playtime, distance, passives)
    // ========================================================

    @SubscribeEvent
    public void onTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, in the END phase, and skips the client-side copy of the player, so
        // counters and XP advance only on the server.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        Player player = event.player;
        CompoundTag data = player.getPersistentData();

        // Playtime counter (every tick)
        data.m_128356_("stat_playtime", data.m_128454_("stat_playtime") + 1L);

        // Distance walked for Traveler XP (every second)
        if (player.f_19797_ % 20 == 0) {
            // Compares against the position saved on the previous one-second sample, not the
            // previous tick.
            double dx = player.m_20185_() - data.m_128459_("prev_x");
            double dy = player.m_20186_() - data.m_128459_("prev_y");
            double dz = player.m_20189_() - data.m_128459_("prev_z");
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

             // The first sample after the prev keys are missing compares against 0, 0, 0 and is
             // usually far over 50, so it is skipped; teleports are skipped the same way, and
             // standing still (≤ 0.1) earns nothing.
             if (dist > 0.1 && dist < 50) {
                data.m_128347_("stat_distance", data.m_128459_("stat_distance") + dist);
                // The rate is 1.0 or 0.5 when one of two movement-state checks holds, else 0.1.
                double rate = player.m_21255_() ? 1.0 : (player.m_20142_() ? 0.5 : 0.1);
                // Example: covering 5 blocks in one second at rate 0.5 gives 2.5 base Traveler XP,
                // which also builds combo and feeds Wanderer.
                giveSkillXp((ServerPlayer) player, "traveler", dist * rate);
            }

            // Saved on every sample, even ones that were filtered out, so a teleport is ignored
            // once and normal movement resumes from the new spot.
            data.m_128347_("prev_x", player.m_20185_());
            data.m_128347_("prev_y", player.m_20186_());
            data.m_128347_("prev_z", player.m_20189_());
        }

        // Passive perks every 5 seconds
        if (player.f_19797_ % 100 == 0) {
            // Because fx effects last 300 ticks, refreshing every 100 ticks keeps them running
            // continuously.
            applyPassivePerks(player);
        }
    }

    // ========================================================
    //  EVENTS: BLOCK BREAK
    // ========================================================

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only server players are handled; the block is still in place here, so its state and
        // position describe what is being broken.
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        BlockState state = event.getState();
        // Unregistered blocks come back as "minecraft:air", which is in no map and gets no
        // specific XP.
        String id = getRegistryName(state.m_60734_());
        CompoundTag data = player.getPersistentData();

        // SNEAK ABILITY TRIGGERS (per skill + level)
        if (player.m_6144_()) {
            // Ability levels are read only while sneaking, and at most one ability fires per break
            // because the checks form an else-if chain.
            int minerLvl = data.m_128451_("miner_level");
            int woodLvl  = data.m_128451_("lumberjack_level");
            int farmLvl  = data.m_128451_("farming_level");
            int digLvl   = data.m_128451_("excavation_level");

            // Priority is miner, then lumberjack, then farming, then excavation; a block
            // satisfying several tests only triggers the first.
            if (minerLvl >= 25 && (id.contains("ore") || state.m_204336_(BlockTags.f_13061_))) {
                // Vein limits by level: 25–49 breaks 4 extra blocks, 50–74 breaks 12, 75+ breaks
                // 24.
                int lim = minerLvl >= 75 ? 24 : (minerLvl >= 50 ? 12 : 4);
                triggerVeinAction(player, event.getPos(), state.m_60734_(), lim);
            } else if (woodLvl >= 25 && state.m_204336_(BlockTags.f_13106_)) {
                int lim = woodLvl >= 75 ? 48 : (woodLvl >= 50 ? 24 : 12);
                triggerVeinAction(player, event.getPos(), state.m_60734_(), lim);
            } else if (farmLvl >= 30 && state.m_60734_() instanceof CropBlock) {
                // Radius 2 gives a 5×5 area from level 30; level 60+ widens it to 7×7.
                int radius = farmLvl >= 60 ? 3 : 2;
                triggerAreaHarvest(player, event.getPos(), radius);
            } else if (digLvl >= 25 && player.m_21205_().m_204117_(ItemTags.f_271138_)) {
                // The shovel ability is gated on the held item's tag, not on the broken block, so
                // any block can start it while triggerAreaDig filters what actually breaks.
                int half = digLvl >= 50 ? 2 : 1;
                triggerAreaDig(player, event.getPos(), half);
            }
        }

        // BASE XP (check specific maps first, then block tags); an unripe crop gives none
        if (state.m_60734_() instanceof CropBlock crop && !crop.m_52307_(state)) return;
        // Base XP is chosen by the first match in this chain, after the unripe-crop return above;
        // that return comes after the sneak abilities, so an area harvest still runs when an
        // unripe crop is broken.
        if (FARM_XP.containsKey(id)) {
            giveSkillXp(player, "farming", FARM_XP.get(id));
            incrementStat(player, "stat_crops_harvested");
        } else if (state.m_204336_(BlockTags.f_13073_)) {
            // Fallback for crop-tagged blocks not listed in FARM_XP: a flat 5 XP.
            giveSkillXp(player, "farming", 5.0);
            incrementStat(player, "stat_crops_harvested");
        } else if (WOOD_XP.containsKey(id)) {
            giveSkillXp(player, "lumberjack", WOOD_XP.get(id));
        } else if (state.m_204336_(BlockTags.f_13106_)) {
            giveSkillXp(player, "lumberjack", 5.0);
        } else if (state.m_204336_(BlockTags.f_13035_)) {
            // Matches of this third tag give only 0.2 XP.
            giveSkillXp(player, "lumberjack", 0.2);
        } else if (player.m_21205_().m_204117_(ItemTags.f_271138_)) {
            // This branch is chosen by the held item alone, so breaking stone with such a tool
            // yields 0 here and, being inside the chain, gives no miner XP either.
            double xp = DIG_XP.getOrDefault(id,
                    (state.m_204336_(BlockTags.f_144274_) || state.m_204336_(BlockTags.f_13029_)) ? 1.0 : 0.0);
            if (xp > 0) {
                giveSkillXp(player, "excavation", xp);
                incrementStat(player, "stat_blocks_dug");
            }
        } else if (MINE_XP.containsKey(id)) {
            // Only blocks listed in MINE_XP can roll the double-drop proc; the generic "ore"
            // fallback below cannot.
            giveSkillXp(player, "miner", MINE_XP.get(id));
            handleMinerDoubleDropProc(player, id);
            incrementStat(player, "stat_blocks_mined");
        } else if (id.contains("ore")) {
            // Any unlisted block whose id contains "ore" gets a flat 5 miner XP.
            giveSkillXp(player, "miner", 5.0);
            incrementStat(player, "stat_blocks_mined");
        } else if (state.m_204336_(BlockTags.f_13061_)) {
            // Last fallback: blocks with this tag and no other match give 1 miner XP.
            giveSkillXp(player, "miner", 1.0);
            incrementStat(player, "stat_blocks_mined");
        }
    }

    // ========================================================
    //  EVENTS: MOB KILL & ARCHERY
    // ========================================================

    @SubscribeEvent
    public void onMobKill(LivingDeathEvent event) {
        // Credit goes to the player the damage source names as responsible; deaths with no player
        // behind them are ignored.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        String id = getRegistryName(event.getEntity().m_6095_());
        // Unlisted mob types give 10 base XP before multipliers.
        giveSkillXp(player, "combat", MOB_XP.getOrDefault(id, 10.0));
        // Perks run after the XP so the kill's level-up, if any, already counts toward the
        // lifesteal and berserker thresholds.
        handleCombatKillPerks(player, event.getEntity());
        incrementStat(player, "stat_mobs_killed");
    }

    @SubscribeEvent
    public void onArrowHit(LivingHurtEvent event) {
        // Only hits whose direct source is an arrow count; melee and other projectiles leave
        // archery untouched.
        if (!(event.getSource().m_7640_() instanceof AbstractArrow arrow)) return;
        // The arrow's owner must be a server player; arrows with no owner give nothing.
        if (!(arrow.m_19749_() instanceof ServerPlayer player)) return;
        // XP grows with damage: a 6-damage hit gives 12 + 9 = 21 base XP, and every hit, not just
        // kills, is a separate combo step.
        double xp = 12.0 + (event.getAmount() * 1.5);
        giveSkillXp(player, "archery", xp);
        incrementStat(player, "stat_arrows_hit");
        // Lv60 perk: arrows apply slowness to the target
        int archLvl = player.getPersistentData().m_128451_("archery_level");
        if (archLvl >= 60) {
            LivingEntity target = event.getEntity();
            if (target != null) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0));
            }
        }
    }

    // ========================================================
    //  EVENTS: HUSBANDRY
    // ========================================================

    @SubscribeEvent
    public void onAnimalBreed(BabyEntitySpawnEvent event) {
        // Breeding without a server-player cause grants nothing.
        if (!(event.getCausedByPlayer() instanceof ServerPlayer player)) return;
        giveSkillXp(player, "husbandry", 30.0);
        incrementStat(player, "stat_animals_bred");
    }

    @SubscribeEvent
    public void onAnimalTame(AnimalTameEvent event) {
        // 50 base XP per tame, with no counter stat recorded.
        if (!(event.getTamer() instanceof ServerPlayer player)) return;
        giveSkillXp(player, "husbandry", 50.0);
    }

    // ========================================================
    //  EVENTS: FISHING & COOKING
    // ========================================================

    @SubscribeEvent
    public void onFish(ItemFishedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Each fished stack is a separate giveSkillXp call, so a catch with several drops advances
        // the combo and rolls luck once per stack.
        for (ItemStack stack : event.getDrops()) {
            giveSkillXp(player, "fishing", FISH_XP.getOrDefault(getRegistryName(stack.m_41720_()), 15.0));
        }
        // Counted once per catch, regardless of how many drops it had.
        incrementStat(player, "stat_fish_caught");
    }

    @SubscribeEvent
    public void onSmelt(PlayerEvent.ItemSmeltedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ItemStack stack = event.getSmelting();
        // One call for the whole batch: 8 iron ingots at 2.5 each give 20 base XP, one combo step
        // and one luck roll, and that 20 also feeds Blacksmith and Alchemist.
        giveSkillXp(player, "cooking",
                COOK_XP.getOrDefault(getRegistryName(stack.m_41720_()), 2.0) * stack.m_41613_());
    }

    // ========================================================
    //  CHAT COMMAND SYSTEM
    // ========================================================

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        // Trimming first means a bare "!prestige " reduces to "!prestige", which lacks the
        // trailing space the prefix check needs and so passes through as chat.
        String msg = event.getMessage().getString().trim();
        ServerPlayer player = event.getPlayer();

        // Exact "!skills" is tested before the "!skill " prefix; "!skills foo" matches neither and
        // is left as normal chat.
        if (msg.equalsIgnoreCase("!skills")) {
            // Cancelling keeps the command text out of public chat; unrecognised messages are
            // never cancelled.
            event.setCanceled(true);
            showDashboard(player);

        } else if (msg.toLowerCase().startsWith("!skill ")) {
            event.setCanceled(true);
            // Seven characters is the length of "!skill "; the remainder is lowercased so names
            // match SKILLS keys in any case.
            showSkillDetail(player, msg.substring(7).trim().toLowerCase());

        } else if (msg.toLowerCase().startsWith("!prestige ")) {
            event.setCanceled(true);
            // Ten characters is the length of "!prestige "; hybrid names pass the check below
            // because SKILLS holds them too.
            String sn = msg.substring(10).trim().toLowerCase();
            if (SKILLS.containsKey(sn)) {
                prestigeSkill(player, sn);
            } else {
                player.m_213846_(Component.m_237113_("§cUnknown skill: §e" + sn));
            }

        } else if (msg.equalsIgnoreCase("!top")) {
            event.setCanceled(true);
            showLeaderboard(player);

        } else if (msg.equalsIgnoreCase("!skillshelp")) {
            event.setCanceled(true);
            showHelp(player);
        }
    }

    // ========================================================
    //  DISPLAY METHODS
    // ========================================================

    private void showDashboard(ServerPlayer player) {
        // Forty blank lines push earlier chat off the visible area before the panel is drawn.
        for (int i = 0; i < 40; i++) player.m_213846_(Component.m_237113_(" "));
        CompoundTag data = player.getPersistentData();

        // Playtime is counted in ticks, one per server tick in onTick.
        long ticks = data.m_128454_("stat_playtime");
        int mobs   = data.m_128451_("stat_mobs_killed");
        int mined  = data.m_128451_("stat_blocks_mined");
        int fish   = data.m_128451_("stat_fish_caught");
        int crops  = data.m_128451_("stat_crops_harvested");
        String dist = String.format("%.0fm", data.m_128459_("stat_distance"));
        String title = getPlayerTitle(player);

        player.m_213846_(Component.m_237113_("§8§l╔═════════════════════════════════════╗"));
        player.m_213846_(Component.m_237113_("§6§l       ⭐  UNIVERSAL  SKILLS  ⭐      "));
        player.m_213846_(Component.m_237113_("§8§l╠═════════════════════════════════════╣"));
        // At 20 ticks per second there are 72,000 ticks in an hour and 1,200 in a minute: 90,000
        // ticks shows as 1h15m.
        player.m_213846_(Component.m_237113_("  §7Title: §d" + title
                + "   §7Time: §b" + (ticks / 72000) + "h" + ((ticks % 72000) / 1200) + "m"));
        player.m_213846_(Component.m_237113_("  §7Mobs: §c" + mobs + "  §7Mined: §6" + mined
                + "  §7Fish: §b" + fish + "  §7Crops: §a" + crops + "  §7Walked: §e" + dist));
        player.m_213846_(Component.m_237113_("§8§l╠═══════════════════╦═════════════════╣"));
        player.m_213846_(Component.m_237113_("§e  BASE SKILLS        §8║ §5HYBRID SKILLS    "));
        player.m_213846_(Component.m_237113_("§8§l╠═══════════════════╬═════════════════╣"));

        // These display lists are separate from SKILLS and in their own order, so a new skill must
        // be added here as well to appear on the dashboard.
        String[] base   = {"miner", "lumberjack", "combat", "farming", "excavation",
                "fishing", "cooking", "traveler", "archery", "husbandry"};
        String[] hybrid = {"slayer", "naturalist", "blacksmith", "wanderer", "hunter", "alchemist"};

        // Ten base rows against six hybrid rows: the last four rows have an empty right column.
        int maxRows = Math.max(base.length, hybrid.length);
        for (int i = 0; i < maxRows; i++) {
            // Blank padding keeps the separator aligned if the left list is ever the shorter one.
            String left  = i < base.length   ? formatSkillRow(data, base[i])   : "                   ";
            String right = i < hybrid.length  ? formatSkillRow(data, hybrid[i]) : "";
            player.m_213846_(Component.m_237113_(left + " §8║ " + right));
        }

        player.m_213846_(Component.m_237113_("§8§l╚═══════════════════╩═════════════════╝"));
        player.m_213846_(Component.m_237113_(
                "§7  §o!skill <name>  │  !prestige <name>  │  !top  │  !skillshelp"));
        player.m_9236_().m_5594_(null, player.m_20183_(),
                SoundEvents.f_11713_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * A missing level reads as 1, matching processXpEngine, so new skills show Lv 1 with an empty
     * bar.
     */
    private String formatSkillRow(CompoundTag data, String skill) {
        SkillInfo info = SKILLS.get(skill);
        int lvl  = Math.max(1, data.m_128451_(skill + "_level"));
        int prestige = data.m_128451_(skill + "_prestige");
        double xp = data.m_128459_(skill + "_xp");
        int req = getRequiredXp(lvl);
        // Six-cell progress bar: at level 10 (500 needed) with 250 XP, 250 / 500 × 6 = 3 cells
        // fill; min() caps the overflow a maxed skill can hold.
        int filled = Math.min(6, (int) ((float) xp / req * 6f));
        String bar = "§a" + "█".repeat(filled) + "§8" + "░".repeat(6 - filled);
        // Two spaces stand in for the prestige tag so rows stay the same width.
        String pTag = prestige > 0 ? "§6P" + prestige : "  ";
        return " " + info.icon + " §e" + padRight(skill.toUpperCase(), 10)
                + " §f" + padLeft(String.valueOf(lvl), 3) + " " + bar + " " + pTag;
    }

    private void showSkillDetail(ServerPlayer player, String skillName) {
        if (!SKILLS.containsKey(skillName)) {
            player.m_213846_(Component.m_237113_("§cUnknown skill. §7See §f!skillshelp"));
            return;
        }
        CompoundTag d = player.getPersistentData();
        SkillInfo info = SKILLS.get(skillName);
        // Reads the same keys and clamp as processXpEngine so the numbers match the action bar.
        int lvl = Math.max(1, d.m_128451_(skillName + "_level"));
        int prestige = d.m_128451_(skillName + "_prestige");
        double xp = d.m_128459_(skillName + "_xp");
        int req = getRequiredXp(lvl);
        String presTag = prestige > 0 ? " §6[Prestige " + prestige + "]" : "";

        player.m_213846_(Component.m_237113_("§8§l╔══════════════════════════════╗"));
        player.m_213846_(Component.m_237113_("  " + info.icon + " §e§l" + skillName.toUpperCase() + presTag));
        player.m_213846_(Component.m_237113_("§8§l╠══════════════════════════════╣"));
        player.m_213846_(Component.m_237113_("  §7Level: §e" + lvl + " §7/ §e" + MAX_LEVEL
                + "   §7Prestige: §6" + prestige + "§7/§6" + MAX_PRESTIGE));
        player.m_213846_(Component.m_237113_("  §7XP: §b" + String.format("%.0f", xp)
                + "§7/§b" + req + "   §7Multiplier: §a+" + (prestige * 10) + "%"));

        // Title progress
        String[] titles = TITLES.get(skillName);
        // Only base skills have titles; hybrids skip this line.
        if (titles != null) {
            int[] thr = {25, 50, 75, 100};
            String cur = "None";
            String next = titles[0] + " (Lv25)";
            // Scans thresholds downward for the best title already earned; below 25 it stays
            // "None".
            for (int i = thr.length - 1; i >= 0; i--) if (lvl >= thr[i]) { cur = titles[i]; break; }
            // Scans upward for the first threshold not yet reached, e.g. level 60 gives the third
            // title at Lv75.
            for (int i = 0; i < thr.length; i++) if (lvl < thr[i]) { next = titles[i] + " (Lv" + thr[i] + ")"; break; }
            player.m_213846_(Component.m_237113_("  §7Title: §d" + cur + " §8→ §5" + next));
        }

        player.m_213846_(Component.m_237113_("§8§l╠══════════════════════════════╣"));
        player.m_213846_(Component.m_237113_("  §6[ABILITY] §7" + getAbilityHint(skillName, lvl)));
        player.m_213846_(Component.m_237113_("  §b[PERK]    §7" + getPerkHint(skillName, lvl)));

        // Shown only when prestiging would succeed, mirroring both checks in prestigeSkill.
        if (lvl >= MAX_LEVEL && prestige < MAX_PRESTIGE) {
            player.m_213846_(Component.m_237113_("§8§l╠══════════════════════════════╣\n"
                    + "  §d§lPRESTIGE AVAILABLE §7— type §f!prestige " + skillName));
        }
        player.m_213846_(Component.m_237113_("§8§l╚══════════════════════════════╝"));
    }

    private void showLeaderboard(ServerPlayer player) {
        // Returns silently when the player is not attached to a server.
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        List<ServerPlayer> all = new ArrayList<>(server.m_6846_().m_11314_());
        // Copies the online list before sorting, ordering by total level descending; offline
        // players never appear.
        all.sort((a, b) -> getTotalLevel(b) - getTotalLevel(a));
        player.m_213846_(Component.m_237113_("§8§l╔════════════════════════════════╗"));
        player.m_213846_(Component.m_237113_("§6§l        🏆  TOP PLAYERS  🏆       "));
        player.m_213846_(Component.m_237113_("§8§l╠════════════════════════════════╣"));
        String[] medals = {"§6🥇", "§7🥈", "§c🥉", "§f 4.", "§f 5."};
        // At most five rows, matching the five entries in medals.
        for (int i = 0; i < Math.min(all.size(), 5); i++) {
            ServerPlayer p = all.get(i);
            player.m_213846_(Component.m_237113_(
                    " " + medals[i] + " §e" + p.m_5446_().getString()
                    + " §7[§d" + getPlayerTitle(p) + "§7] §aTL: " + getTotalLevel(p)));
        }
        player.m_213846_(Component.m_237113_("§8§l╚════════════════════════════════╝"));
        player.m_213846_(Component.m_237113_(
                "§7 TL = sum of all skill levels. §oOnline players only."));
    }

    private void showHelp(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("§8§l════ §6§lUniversal Skills Help §8§l════"));
        player.m_213846_(Component.m_237113_("§e!skills         §7Full skill dashboard"));
        player.m_213846_(Component.m_237113_("§e!skill <name>   §7Detailed skill info"));
        player.m_213846_(Component.m_237113_("§e!prestige <name>§7Prestige at Lv100 (+10% XP, reset to Lv1)"));
        player.m_213846_(Component.m_237113_("§e!top            §7Server leaderboard (online players)"));
        player.m_213846_(Component.m_237113_("§8§l────────────────────────────────────"));
        player.m_213846_(Component.m_237113_("§7Base: §eminer lumberjack farming fishing cooking combat excavation traveler archery husbandry"));
        player.m_213846_(Component.m_237113_("§7Hybrid: §5slayer naturalist blacksmith wanderer hunter alchemist"));
        player.m_213846_(Component.m_237113_("§8§l────────────────────────────────────"));
        player.m_213846_(Component.m_237113_("§7Tips: §fSneak while mining/chopping/farming/digging for AoE abilities. §7Higher skill level = bigger AoE."));
    }

    /**
     * The ability text is hand-written; its thresholds and sizes must be edited alongside
     * onBlockBreak, triggerAreaHarvest, triggerAreaDig, handleCombatKillPerks and onArrowHit.
     */
    private String getAbilityHint(String skill, int lvl) {
        return switch (skill) {
            case "miner"      -> lvl >= 75 ? "Sneak+Mine: vein mine 24 blocks" :
                    lvl >= 50 ? "Sneak+Mine: vein mine 12 blocks" :
                            lvl >= 25 ? "Sneak+Mine: vein mine 4 blocks" : "Unlocks at Lv25 (Sneak + mine ore)";
            case "lumberjack" -> lvl >= 75 ? "Sneak+Chop: fell 48 logs" :
                    lvl >= 50 ? "Sneak+Chop: fell 24 logs" :
                            lvl >= 25 ? "Sneak+Chop: fell 12 logs" : "Unlocks at Lv25 (Sneak + chop tree)";
            case "farming"    -> lvl >= 60 ? "Sneak+Harvest: 7×7 area" :
                    lvl >= 30 ? "Sneak+Harvest: 5×5 area" : "Unlocks at Lv30 (Sneak + break crop)";
            case "excavation" -> lvl >= 50 ? "Sneak+Shovel: 5×5×5 cube" :
                    lvl >= 25 ? "Sneak+Shovel: 3×3×3 cube" : "Unlocks at Lv25 (Sneak + shovel)";
            case "combat"     -> lvl >= 70 ? "On kill: 15% Berserker Rage (Strength II, 10s)" :
                    lvl >= 40 ? "On kill: Lifesteal (5% HP restored)" : "Lifesteal unlocks at Lv40";
            case "archery"    -> lvl >= 60 ? "Arrows apply Slowness to target" : "Slowness arrows unlock at Lv60";
            default           -> "Passive skill — no active ability";
        };
    }

    /**
     * Likewise hand-written: the perk text is not derived from applyPassivePerks, so changes there
     * need matching edits here.
     */
    private String getPerkHint(String skill, int lvl) {
        return switch (skill) {
            case "miner"      -> lvl >= 90 ? "Haste II, Night Vision, Resistance I, 30% double ore" :
                    lvl >= 70 ? "Haste II, Night Vision, 20% double ore" :
                            lvl >= 35 ? "Haste I, Night Vision" :
                                    lvl >= 15 ? "Night Vision" : "Night Vision at Lv15";
            case "combat"     -> lvl >= 85 ? "Strength II, Resistance I" :
                    lvl >= 45 ? "Strength I, Resistance I" :
                            lvl >= 15 ? "Resistance I" : "Resistance I at Lv15";
            case "traveler"   -> lvl >= 90 ? "Speed II, Jump Boost, Slow Falling" :
                    lvl >= 65 ? "Speed II, Jump Boost" :
                            lvl >= 35 ? "Speed I, Jump Boost" :
                                    lvl >= 10 ? "Speed I" : "Speed I at Lv10";
            case "fishing"    -> lvl >= 70 ? "Water Breathing, Dolphin's Grace, Conduit Power" :
                    lvl >= 35 ? "Water Breathing, Dolphin's Grace" :
                            lvl >= 10 ? "Water Breathing" : "Water Breathing at Lv10";
            case "farming"    -> lvl >= 25 ? "Saturation I" : "Saturation at Lv25";
            case "cooking"    -> lvl >= 80 ? "Regeneration I, Absorption II" :
                    lvl >= 45 ? "Regeneration I" : "Regeneration at Lv45";
            case "husbandry"  -> lvl >= 65 ? "Health Boost II, Saturation" :
                    lvl >= 30 ? "Saturation I" : "Saturation at Lv30";
            case "excavation" -> lvl >= 55 ? "Speed II" : lvl >= 10 ? "Speed I" : "Speed I at Lv10";
            default           -> "See !skills for perk info";
        };
    }

    // ========================================================
    //  UTILITIES
    // ========================================================

    private int getTotalLevel(ServerPlayer player) {
        CompoundTag d = player.getPersistentData();
        int total = 0;
        // Every SKILLS entry counts, hybrids included, with a floor of 1, so a brand-new player
        // totals 16; prestige does not count.
        for (String s : SKILLS.keySet()) total += Math.max(1, d.m_128451_(s + "_level"));
        return total;
    }

    /**
     * Picks the factor from a substring of the held item's id, with the first match winning in
     * this order; any held item counts, so a diamond sword gives 1.15 while mining, and an empty
     * hand gives 1.0.
     */
    private double getToolXpBonus(ItemStack tool) {
        String id = getRegistryName(tool.m_41720_());
        if (id.contains("netherite_")) return 1.25;
        if (id.contains("diamond_"))   return 1.15;
        if (id.contains("golden_"))    return 1.10;
        if (id.contains("iron_"))      return 1.05;
        return 1.0;
    }

    /**
     * Sends one system chat line to every online player, tagged with the [Skills] prefix.
     */
    private void broadcastToServer(ServerPlayer source, String message) {
        MinecraftServer srv = source.m_20194_();
        if (srv != null) {
            srv.m_6846_().m_240416_(
                    Component.m_237113_("§8[§6Skills§8] §r" + message), false);
        }
    }

    /**
     * Enchants the given stack in place and returns it so rewards can be built in one expression.
     */
    private ItemStack enchant(ItemStack stack, Enchantment ench, int level) {
        stack.m_41663_(ench, level);
        return stack;
    }

    /**
     * Missing counters read as 0, so the first increment stores 1.
     */
    private void incrementStat(Player player, String key) {
        CompoundTag d = player.getPersistentData();
        d.m_128405_(key, d.m_128451_(key) + 1);
    }

    /**
     * Supports only blocks, items and entity types; anything else, or an unregistered object,
     * yields the fallback id.
     */
    private String getRegistryName(Object obj) {
        ResourceLocation rl = null;
        if (obj instanceof Block b)      rl = ForgeRegistries.BLOCKS.getKey(b);
        else if (obj instanceof Item i)  rl = ForgeRegistries.ITEMS.getKey(i);
        else if (obj instanceof EntityType<?> t) rl = ForgeRegistries.ENTITY_TYPES.getKey(t);
        // The fallback "minecraft:air" is in no XP map, so callers get their default XP or none
        // for it.
        return rl != null ? rl.toString() : "minecraft:air";
    }

    /**
     * Left-justified padding to width n; longer strings are not cut, so "EXCAVATION" fills all 10
     * columns.
     */
    private String padRight(String s, int n) { return String.format("%-" + n + "s", s); }
    /**
     * Right-justified padding, e.g. padLeft("7", 3) gives "  7" so level numbers line up.
     */
    private String padLeft(String s, int n)  { return String.format("%" + n + "s", s); }

    // ========================================================
    //  DATA CLASSES
    // ========================================================

    private static class SkillInfo {
        /**
         * prefix and icon label messages and rows, the two colours style the action-bar level and
         * XP figures, and isHybrid suppresses that action bar entirely.
         */
        final String prefix, icon, colorLvl, colorXp;
        final boolean isHybrid;
        SkillInfo(String prefix, String icon, String colorLvl, String colorXp, boolean isHybrid) {
            this.prefix = prefix; this.icon = icon;
            this.colorLvl = colorLvl; this.colorXp = colorXp;
            this.isHybrid = isHybrid;
        }
    }
}
