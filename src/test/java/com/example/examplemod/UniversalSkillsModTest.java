/*
 * Exercises the skills mod end to end without a game. Each test builds a world and a player, then
 * posts Forge events on the shared bus the way the game or a player would. It then reads back the
 * XP, levels and stats stored in the player's persistent data, the blocks left in the world, and
 * the chat and action-bar lines the player received. The mod is built once for the class, while
 * the world, the player and the mod's random seed are reset before every test. Tests call later()
 * between actions whose XP they compare, so a combo multiplier does not change the expected
 * numbers.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Drives the mod as the host does: events on the bus, results read from players and the world. */
class UniversalSkillsModTest {
    /** The first 200 rolls of this seed all miss the 5% lucky chance, so no test sees lucky XP. */
    private static final long UNLUCKY_SEED = 3008;
    /**
     * Carries no tag; the first test expects 60 miner and 21 blacksmith XP from breaking it with
     * an empty hand.
     */
    private static final Block DIAMOND_ORE = Block.of("minecraft:diamond_ore");
    /**
     * Tagged f_13106_; the sneak test chains it up a column, and the first test reuses the tag
     * under another log id.
     */
    private static final Block LOG = Block.of("minecraft:oak_log", BlockTags.f_13106_);
    private static final Block DIRT = Block.of("minecraft:dirt", BlockTags.f_144274_);
    /**
     * A crop whose growth stage is the age passed to place(); the tests treat 7 as ripe and 6 or 3
     * as young.
     */
    private static final CropBlock WHEAT = CropBlock.of("minecraft:wheat", BlockTags.f_13073_);
    /**
     * Held whenever a test expects excavation XP or dirt to chain.
     */
    private static final Item SHOVEL = Item.of("minecraft:wooden_shovel", ItemTags.f_271138_);
    /**
     * All 16 skill names; the dashboard test looks for each in upper case, and 16 is also Steve's
     * total level while every skill sits at level 1.
     */
    private static final List<String> SKILLS = List.of("miner", "lumberjack", "farming", "fishing", "cooking",
            "combat", "excavation", "traveler", "archery", "husbandry",
            "slayer", "naturalist", "blacksmith", "wanderer", "hunter", "alchemist");

    /**
     * Rebuilt before each test on a new server, so the player list starts empty.
     */
    private ServerLevel world;
    private ServerPlayer steve;

    @BeforeAll
    static void loadMod() {
        // Built once for the whole class; the tests reach it only by posting events, never by
        // calling it.
        new UniversalSkillsMod();
    }

    @BeforeEach
    void setUp() throws ReflectiveOperationException {
        // A fresh server each time, so !top sees only the players made in the current test.
        world = new ServerLevel(new MinecraftServer());
        steve = new ServerPlayer(world, "Steve");
        // The mod's static Random outlives each test, so it is reseeded by reflection every time;
        // otherwise the lucky roll could add XP at unpredictable points.
        Field rng = UniversalSkillsMod.class.getDeclaredField("RNG");
        rng.setAccessible(true);
        ((Random) rng.get(null)).setSeed(UNLUCKY_SEED);
    }

    // ========================================================
    //  HELPERS
    // ========================================================

    private boolean post(Event event) {
        // Returns whether a handler cancelled the event; breakBlock and command both depend on
        // that result.
        return MinecraftForge.EVENT_BUS.post(event);
    }

    private void place(int x, int y, int z, Block block, int age) {
        world.setBlock(new BlockPos(x, y, z), new BlockState(block, age));
    }

    private boolean isAir(int x, int y, int z) {
        return world.m_8055_(new BlockPos(x, y, z)).m_60713_(Block.of("minecraft:air"));
    }

    /** Steve breaks the block as the game does: the event, then the block goes unless cancelled. */
    private void breakBlock(int x, int y, int z) {
        BlockPos pos = new BlockPos(x, y, z);
        // Only the origin is removed here, and only if the event is not cancelled; any other block
        // that turns to air in the sneak test was removed by the mod's handler.
        if (!post(new BlockEvent.BreakEvent(pos, world.m_8055_(pos), steve))) world.m_46953_(pos, false, steve);
    }

    private void kill(String type, float maxHealth) {
        // Steve is both the direct and the credited entity, as in a melee kill; the max health
        // varies, and the lifesteal case uses 40.
        post(new LivingDeathEvent(new LivingEntity(EntityType.of(type), world, maxHealth), new DamageSource(steve, steve)));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, steve));
            // The counter moves between START and END, as in one game tick, so 100 calls advance
            // it by exactly 100.
            steve.f_19797_++;
            post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, steve));
        }
    }

    /** Moves Steve's clock past the combo window, so the next action starts a new chain. */
    private void later() {
        // 101, not 100: the combo test shows that an action exactly 100 ticks after the last one
        // still chains.
        steve.f_19797_ += 101;
    }

    /** Steve types a command, which is not broadcast; returns the chat it brings him. */
    private List<String> command(String line) {
        // Cleared first so the returned list holds only this command's reply; it is the player's
        // live list, so the next command clears it again.
        steve.chat.clear();
        // A command must be cancelled, which keeps it out of the broadcast chat.
        assertTrue(post(new ServerChatEvent(steve, line)));
        return steve.chat;
    }

    private static boolean anyContains(List<String> lines, String text) {
        return lines.stream().anyMatch(line -> line.contains(text));
    }

    private CompoundTag data() {
        return steve.getPersistentData();
    }

    private void setLevel(String skill, int level) {
        // Sets the level directly and leaves the stored XP as it was, so earned() counts the cost
        // of every level below it.
        data().m_128405_(skill + "_level", level);
    }

    /** All the XP a skill has earned: what its levels cost (level² × 5) plus what is stored. */
    private double earned(String skill) {
        double total = data().m_128459_(skill + "_xp");
        // Levels 1 to level−1 each cost level² × 5: at level 3 with 5 stored, 5 + 20 + 5 = 30.
        for (int level = 1; level < data().m_128451_(skill + "_level"); level++) total += level * level * 5;
        return total;
    }

    // ========================================================
    //  JOBS
    // ========================================================

    @Test
    void blockBreakXpGoesToTheSkillItsMapOrTagNames() {
        place(0, 64, 0, DIAMOND_ORE, 0);
        breakBlock(0, 64, 0);
        assertEquals(60, earned("miner"), 1e-9);
        assertEquals(21, earned("blacksmith"), 1e-9);
        assertTrue(isAir(0, 64, 0));

        // Puts the next break outside the combo window, so its XP is not multiplied.
        later();
        // A different log id with the same tag, expected to pay 5 lumberjack and 1.75 naturalist
        // XP.
        place(1, 64, 0, Block.of("minecraft:pale_oak_log", BlockTags.f_13106_), 0);
        breakBlock(1, 64, 0);
        assertEquals(5, earned("lumberjack"), 1e-9);
        assertEquals(1.75, earned("naturalist"), 1e-9);

        later();
        place(2, 64, 0, CropBlock.of("minecraft:flax", BlockTags.f_13073_), 7);
        breakBlock(2, 64, 0);
        assertEquals(5, earned("farming"), 1e-9);
        assertEquals(1.5, earned("alchemist"), 1e-9);
        // Follows the flax within the combo window, but at age 6 the wheat adds no farming XP and
        // no harvest count.
        place(4, 64, 0, WHEAT, 6);
        breakBlock(4, 64, 0);
        assertEquals(5, earned("farming"), 1e-9, "an unripe crop gives no XP");
        assertEquals(1, data().m_128451_("stat_crops_harvested"));

        later();
        // With the shovel in hand, the gravel gives 1.5 excavation XP and counts once in
        // stat_blocks_dug.
        steve.setItemInHand(new ItemStack(SHOVEL));
        place(3, 64, 0, Block.of("minecraft:gravel"), 0);
        breakBlock(3, 64, 0);
        assertEquals(1.5, earned("excavation"), 1e-9);
        assertEquals(1, data().m_128451_("stat_blocks_dug"));
    }

    @Test
    void sneakAbilitiesBreakOnlyWhatTheyFollow() {
        // Sneaking stays on for the whole test, and each case breaks only its origin block itself.
        steve.setShiftKeyDown(true);
        setLevel("miner", 25);
        // Ores at x 0 to 6 in one row; level 25 allows the origin plus 4, so x 1 to 4 go and x 5
        // stays.
        for (int x = 0; x < 7; x++) place(x, 64, 0, DIAMOND_ORE, 0);
        // Touches the origin but has another id, so the vein does not take it.
        place(0, 65, 0, Block.of("minecraft:iron_ore"), 0);
        breakBlock(0, 64, 0);
        assertTrue(isAir(4, 64, 0), "the origin and 4 more");
        assertFalse(isAir(5, 64, 0), "the limit at level 25 is 4");
        assertFalse(isAir(0, 65, 0), "another block is not followed");

        setLevel("lumberjack", 25);
        // Six logs from y 64 to 69; the top one going shows that the whole column follows.
        for (int y = 64; y < 70; y++) place(10, y, 0, LOG, 0);
        breakBlock(10, 64, 0);
        assertTrue(isAir(10, 69, 0));

        setLevel("farming", 30);
        place(20, 64, 0, WHEAT, 7);
        place(21, 64, 0, WHEAT, 7);
        // Inside the area but only age 3; the wheat at x 23 is three blocks from the origin, past
        // a 5×5 area centred on it.
        place(22, 64, 1, WHEAT, 3);
        place(23, 64, 0, WHEAT, 7);
        breakBlock(20, 64, 0);
        assertTrue(isAir(21, 64, 0));
        assertFalse(isAir(22, 64, 1), "young crops stay");
        assertFalse(isAir(23, 64, 0), "outside the 5x5 area");

        setLevel("excavation", 25);
        steve.setItemInHand(new ItemStack(SHOVEL));
        place(30, 64, 0, DIRT, 0);
        // Diagonal to the origin, yet it is still followed; the stone beside it is not a dig
        // block.
        place(31, 65, 1, DIRT, 0);
        place(31, 64, 0, Block.of("minecraft:stone"), 0);
        breakBlock(30, 64, 0);
        assertTrue(isAir(31, 65, 1));
        assertFalse(isAir(31, 64, 0), "only dig blocks go");
    }

    @Test
    void killsGiveCombatXpAndLifestealFromLevel40() {
        steve.setHealth(10);
        // A cow of max health 20 gives 10 combat XP; the zombie after later() gives 12 more.
        kill("minecraft:cow", 20);
        assertEquals(10, earned("combat"), 1e-9);
        later();
        kill("minecraft:zombie", 20);
        assertEquals(22, earned("combat"), 1e-9);
        // Below level 40 a kill does not heal Steve.
        assertEquals(10, steve.getHealth(), 1e-6);

        setLevel("combat", 40);
        // At level 40 this kill raises health from 10 to 12; it comes within the zombie's combo
        // window, which changes no asserted number.
        kill("minecraft:cow", 40);
        assertEquals(12, steve.getHealth(), 1e-6);
    }

    @Test
    void arrowHitsGiveArcheryXpAndSlowFromLevel60() {
        LivingEntity target = new LivingEntity(EntityType.of("minecraft:skeleton"), world, 20);
        // An arrow shot by Steve and credited to him: 6 damage on this skeleton gives 21 archery
        // XP and no effect below level 60.
        post(new LivingHurtEvent(target, new DamageSource(new AbstractArrow(world, steve), steve), 6));
        assertEquals(21, earned("archery"), 1e-9);
        assertTrue(target.getActiveEffectsMap().isEmpty());

        later();
        setLevel("archery", 60);
        // At level 60 the same hit leaves effect f_19597_ on the target.
        post(new LivingHurtEvent(target, new DamageSource(new AbstractArrow(world, steve), steve), 6));
        assertTrue(target.getActiveEffectsMap().containsKey(MobEffects.f_19597_));

        double before = earned("archery");
        // The arrow's owner is the skeleton, so Steve being hit by it earns him nothing.
        Entity skeletonArrow = new AbstractArrow(world, target);
        post(new LivingHurtEvent(steve, new DamageSource(skeletonArrow, target), 6));
        assertEquals(before, earned("archery"), 1e-9);
    }

    @Test
    void breedingAndTamingGiveHusbandryXp() {
        post(new BabyEntitySpawnEvent(steve));
        later();
        post(new AnimalTameEvent(steve));
        // A birth with no player gives no XP and no stat, so 80 husbandry and 24 hunter come from
        // the first birth and the taming, and the bred count stays 1.
        post(new BabyEntitySpawnEvent(null));
        assertEquals(80, earned("husbandry"), 1e-9);
        assertEquals(24, earned("hunter"), 1e-9);
        assertEquals(1, data().m_128451_("stat_animals_bred"));
    }

    @Test
    void eachFishedStackGivesFishingXp() {
        post(new ItemFishedEvent(List.of(new ItemStack(Item.of("minecraft:cod")),
                new ItemStack(Item.of("minecraft:kelp"))), steve));
        // 20 for cod, then 15 for an unlisted catch at combo 2 (×1.15)
        assertEquals(20 + 15 * 1.15, earned("fishing"), 1e-9);
        // One catch is counted per event, not per stack.
        assertEquals(1, data().m_128451_("stat_fish_caught"));
    }

    @Test
    void smeltingGivesCookingXpTimesTheCount() {
        post(new PlayerEvent.ItemSmeltedEvent(steve, new ItemStack(Item.of("minecraft:cooked_beef"), 10)));
        // 10 items give 60 XP, so 6 each.
        assertEquals(60, earned("cooking"), 1e-9);
    }

    @Test
    void walkingGivesTravelerXpByDistanceAndRate() {
        steve.setPos(0, 64, 0);
        tick(20);
        // The samples below come every 20 ticks.
        assertEquals(0, earned("traveler"), 1e-9, "the first sample is a jump from the unset origin");

        steve.setPos(4, 64, 0);
        steve.setSprinting(true);
        tick(20);
        // 4 blocks while sprinting give 2 XP.
        assertEquals(2, earned("traveler"), 1e-9);

        steve.setSprinting(false);
        steve.setFallFlying(true);
        // Gliding in place for 100 ticks gives nothing; the 10 blocks covered afterwards give 10
        // XP.
        tick(100);
        steve.setPos(14, 64, 0);
        tick(20);
        assertEquals(12, earned("traveler"), 1e-9);

        // A jump of 86 blocks counts for neither XP nor distance, so stat_distance is 4 + 10.
        steve.setPos(100, 64, 0);
        tick(20);
        assertEquals(12, earned("traveler"), 1e-9, "a jump of 50 blocks or more");
        assertEquals(14, data().m_128459_("stat_distance"), 1e-9);
        // Play time counts every tick: 20 + 20 + 100 + 20 + 20 = 180.
        assertEquals(180, data().m_128454_("stat_playtime"));
    }

    @Test
    void passivePerksComeEvery100TicksFromSkillLevels() {
        setLevel("miner", 70);
        // Nothing after 99 ticks; the 100th tick brings the effects granted for miner level 70.
        tick(99);
        assertTrue(steve.getActiveEffectsMap().isEmpty());
        tick(1);
        assertTrue(steve.getActiveEffectsMap().containsKey(MobEffects.f_19611_));
        assertEquals(1, steve.getActiveEffectsMap().get(MobEffects.f_19598_).getAmplifier());
        assertFalse(steve.getActiveEffectsMap().containsKey(MobEffects.f_19606_), "resistance is for level 90");
    }

    @Test
    void skillsShowsTheDashboard() {
        kill("minecraft:cow", 20);
        List<String> chat = command("!skills");
        assertTrue(anyContains(chat, "Title: §dAdventurer"));
        assertTrue(anyContains(chat, "Mobs: §c1"));
        for (String skill : SKILLS) assertTrue(anyContains(chat, skill.toUpperCase()), skill);
    }

    @Test
    void skillShowsTheDetailOrAnError() {
        setLevel("miner", 30);
        // The skill name matches even with a capital letter.
        List<String> chat = command("!skill Miner");
        assertTrue(anyContains(chat, "Level: §e30 §7/ §e100"));
        assertTrue(anyContains(chat, "Title: §dQuarryman §8→ §5Ore Hunter (Lv50)"));
        // At level 30 the vein limit is still 4, as in the sneak test at 25.
        assertTrue(anyContains(chat, "vein mine 4 blocks"));
        assertEquals(List.of("§cUnknown skill. §7See §f!skillshelp"), command("!skill digging"));
    }

    @Test
    void prestigeNeedsLevel100AndStopsAt5() {
        setLevel("miner", 99);
        assertEquals(List.of("§cMust be Level §e100 §cin §bminer §cto prestige."), command("!prestige miner"));

        setLevel("miner", 100);
        assertTrue(anyContains(command("!prestige miner"), "★ PRESTIGE 1 ★"));
        assertEquals(1, data().m_128451_("miner_level"));
        assertEquals(1, data().m_128451_("miner_prestige"));
        place(0, 64, 0, DIAMOND_ORE, 0);
        breakBlock(0, 64, 0);
        // The same diamond ore now gives 66 miner XP, 10% above the 60 it gives without prestige.
        assertEquals(66, earned("miner"), 1e-9);

        setLevel("miner", 100);
        data().m_128405_("miner_prestige", 5);
        assertEquals(List.of("§cMax prestige §e(P5) §calready reached for miner."), command("!prestige miner"));
        // A refused prestige leaves the level at 100.
        assertEquals(100, data().m_128451_("miner_level"));
        assertEquals(List.of("§cUnknown skill: §edigging"), command("!prestige digging"));
    }

    @Test
    void topRanksOnlinePlayersByTotalLevel() {
        // Alex joins the server's player list when constructed, so !top ranks both players.
        ServerPlayer alex = new ServerPlayer(world, "Alex");
        alex.getPersistentData().m_128405_("combat_level", 10);
        List<String> chat = command("!top");
        // Rows 3 and 4 follow the header lines; the total sums all 16 levels, with an unset one
        // counting as 1: Alex 10 + 15 = 25, Steve 16.
        assertTrue(chat.get(3).contains("§eAlex") && chat.get(3).contains("TL: 25"), chat.get(3));
        assertTrue(chat.get(4).contains("§eSteve") && chat.get(4).contains("TL: 16"), chat.get(4));
    }

    @Test
    void skillshelpShowsTheHelpAndOtherChatPasses() {
        List<String> chat = command("!skillshelp");
        assertEquals("§8§l════ §6§lUniversal Skills Help §8§l════", chat.get(0));
        assertTrue(anyContains(chat, "§7Hybrid: §5slayer naturalist blacksmith wanderer hunter alchemist"));
        // Plain chat is not cancelled, so it would reach the broadcast.
        assertFalse(post(new ServerChatEvent(steve, "hello")));
    }

    // ========================================================
    //  RULES
    // ========================================================

    @Test
    void oneGainCrossesSeveralLevelsAndStopsAt100() {
        // A blaze gives 30 combat XP: level 1→2 costs 5, level 2→3 costs 20, and 5 stays stored at
        // level 3, with one level-up line for each level gained.
        kill("minecraft:blaze", 20);
        assertEquals(3, data().m_128451_("combat_level"));
        assertEquals(5, data().m_128459_("combat_xp"), 1e-9);
        assertEquals(2, steve.chat.stream().filter(line -> line.startsWith("§4[Combat] §rLevel Up!")).count());

        later();
        setLevel("combat", 99);
        // Level 99 needs 99² × 5 = 49005; the zombie's 12 makes 49012, which gives level 100 with
        // 7 left.
        data().m_128347_("combat_xp", 49_000);
        kill("minecraft:zombie", 20);
        assertEquals(100, data().m_128451_("combat_level"));
        assertEquals(7, data().m_128459_("combat_xp"), 1e-9);
        assertTrue(anyContains(steve.chat, "MAX LEVEL REACHED"));
        assertTrue(anyContains(steve.chat, "§7reached §b⚔ COMBAT §7Lv §a100"));

        later();
        // At level 100 a further kill changes neither the level nor the XP.
        kill("minecraft:zombie", 20);
        assertEquals(100, data().m_128451_("combat_level"));
        assertEquals(7, data().m_128459_("combat_xp"), 1e-9);
    }

    @Test
    void rewardsAndTitlesComeAtTheirLevels() {
        setLevel("miner", 9);
        // Level 9 needs 405; 400 plus the ore's 60 reaches level 10 with 55 left, and the level-10
        // item lands in slot 0.
        data().m_128347_("miner_xp", 400);
        place(0, 64, 0, DIAMOND_ORE, 0);
        breakBlock(0, 64, 0);
        assertEquals("f_42385_ x1", steve.m_150109_().items.get(0).toString());
        assertTrue(anyContains(steve.chat, "[REWARD] §r§eLvl 10 — §ff_42385_"));

        later();
        setLevel("miner", 24);
        // Level 24 needs 2880; 2870 + 60 reaches level 25, which unlocks a title but gives no
        // item.
        data().m_128347_("miner_xp", 2870);
        place(0, 64, 0, DIAMOND_ORE, 0);
        breakBlock(0, 64, 0);
        assertTrue(anyContains(steve.chat, "[TITLE UNLOCKED] §r§6Quarryman"));
        assertTrue(steve.m_150109_().items.get(1).m_41619_(), "no reward at level 25");
    }

    @Test
    void comboChainsWithin100TicksUpTo5() {
        // Six kills in one tick: no combo, then ×2 to ×5, then held at ×5.
        for (int i = 0; i < 6; i++) kill("minecraft:cow", 20);
        // Exactly 100 ticks on, the chain still continues at ×5; later()'s 101 ticks break it.
        steve.f_19797_ += 100;
        kill("minecraft:cow", 20);
        later();
        kill("minecraft:cow", 20);
        List<String> combos = steve.actionBar.stream()
                .map(line -> line.contains("[×") ? line.substring(line.indexOf("[×")) : "").toList();
        assertEquals(List.of("", "[×2 combo!]", "[×3 combo!]", "[×4 combo!]", "[×5 combo!]", "[×5 combo!]",
                "[×5 combo!]", ""), combos);
        // The second kill shows the cow's 10 XP × 1.15 = 11.5.
        assertTrue(steve.actionBar.get(1).contains("(+11.5)"));
    }

    @Test
    void toolsRaiseXpByTheirMaterial() {
        steve.setItemInHand(new ItemStack(Item.of("minecraft:netherite_pickaxe")));
        place(0, 64, 0, DIAMOND_ORE, 0);
        breakBlock(0, 64, 0);
        // A netherite pickaxe lifts the ore's 60 XP to 75, a factor of 1.25.
        assertEquals(75, earned("miner"), 1e-9);
    }
}
