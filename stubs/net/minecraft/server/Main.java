/*
 * Turns console lines into game events so a mod can be run by hand, unlike the real server entry
 * point, which loads a world and leaves mod discovery to Forge's loader. It takes the mod's class
 * name as its first argument and exits unless a META-INF/mods.toml on the class path has a
 * matching modId line, then constructs the class. After that it reads lines that place blocks,
 * advance ticks, or make a named player act; a player is created at 0 64 0 the first time the name
 * appears. A line that fails prints an error, and reading continues.
 */
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static net.minecraftforge.common.MinecraftForge.EVENT_BUS;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.AnimalTameEvent;
import net.minecraftforge.event.entity.living.BabyEntitySpawnEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemFishedEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Stand-in for Minecraft's dedicated server and Forge's mod loader, as a console: it constructs the
 * named @Mod class when a META-INF/mods.toml on the class path declares its modId, then reads
 * actions from standard input, one a line, and posts the game's events for them (see README).
 */
public class Main {
    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final ServerLevel WORLD = new ServerLevel(SERVER);
    private static final Map<String, ServerPlayer> PLAYERS = new HashMap<>();

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        Class<?> modClass = Class.forName(args[0]);
        Mod mod = modClass.getAnnotation(Mod.class);
        if (mod == null || !declared(mod.value())) {
            System.out.println(args[0] + " is no mod that a META-INF/mods.toml on the class path declares");
            System.exit(1);
        }
        modClass.getConstructor().newInstance();
        System.out.println("Loaded mod " + mod.value() + "; type actions, one a line");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            try {
                run(line.trim().split("\\s+"));
            } catch (RuntimeException e) {
                System.out.println("error: " + line.trim() + ": " + e.getMessage());
            }
        }
    }

    /** Whether a mods.toml on the class path declares the modId. */
    private static boolean declared(String modId) throws IOException {
        Pattern entry = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"" + Pattern.quote(modId) + "\"");
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/mods.toml"))) {
            try (InputStream toml = url.openStream()) {
                if (entry.matcher(new String(toml.readAllBytes(), UTF_8)).find()) return true;
            }
        }
        return false;
    }

    private static void run(String[] words) {
        switch (words[0]) {
            case "set" -> {
                int age = -1;
                List<BlockTags> tags = new ArrayList<>();
                for (String word : Arrays.copyOfRange(words, 5, words.length)) {
                    if (word.startsWith("age=")) age = Integer.parseInt(word.substring(4));
                    else tags.add(BlockTags.valueOf(word.substring(1)));
                }
                BlockTags[] tagArray = tags.toArray(BlockTags[]::new);
                Block block = age < 0 ? Block.of(words[4], tagArray) : CropBlock.of(words[4], tagArray);
                WORLD.setBlock(pos(words, 1), new BlockState(block, Math.max(age, 0)));
            }
            case "tick" -> {
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    for (ServerPlayer player : List.copyOf(SERVER.m_6846_().m_11314_())) {
                        EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                        player.f_19797_++;
                        EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
                    }
                }
            }
            default -> act(PLAYERS.computeIfAbsent(words[0], Main::join), words);
        }
    }

    private static ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(WORLD, name);
        player.setPos(0, 64, 0);
        return player;
    }

    private static void act(ServerPlayer player, String[] words) {
        switch (words[1]) {
            case "chat" -> {
                String text = String.join(" ", Arrays.copyOfRange(words, 2, words.length));
                if (!EVENT_BUS.post(new ServerChatEvent(player, text))) {
                    SERVER.m_6846_().m_240416_(Component.m_237113_("<" + words[0] + "> " + text), false);
                }
            }
            case "hold" -> player.setItemInHand(new ItemStack(Item.of(words[2], Arrays.stream(words, 3, words.length)
                    .map(tag -> ItemTags.valueOf(tag.substring(1))).toArray(ItemTags[]::new))));
            case "sneak" -> player.setShiftKeyDown(words[2].equals("on"));
            case "move" -> {
                player.setPos(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                String mode = words.length > 5 ? words[5] : "";
                player.setSprinting(mode.equals("sprint"));
                player.setFallFlying(mode.equals("fly"));
            }
            case "break" -> {
                BlockPos pos = pos(words, 2);
                if (!EVENT_BUS.post(new BlockEvent.BreakEvent(pos, WORLD.m_8055_(pos), player))) {
                    WORLD.m_46953_(pos, false, player);
                }
            }
            case "kill" -> EVENT_BUS.post(new LivingDeathEvent(
                    mob(words[2], words.length > 3 ? Float.parseFloat(words[3]) : 20), new DamageSource(player, player)));
            case "shoot" -> EVENT_BUS.post(new LivingHurtEvent(mob(words[2], 20),
                    new DamageSource(new AbstractArrow(WORLD, player), player), Float.parseFloat(words[3])));
            case "breed" -> EVENT_BUS.post(new BabyEntitySpawnEvent(player));
            case "tame" -> EVENT_BUS.post(new AnimalTameEvent(player));
            case "fish" -> EVENT_BUS.post(new ItemFishedEvent(Arrays.stream(words, 2, words.length)
                    .map(id -> new ItemStack(Item.of(id))).toList(), player));
            case "smelt" -> EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player,
                    new ItemStack(Item.of(words[2]), Integer.parseInt(words[3]))));
            default -> throw new IllegalArgumentException("unknown action " + words[1]);
        }
    }

    private static BlockPos pos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    private static LivingEntity mob(String id, float maxHealth) {
        return new LivingEntity(EntityType.of(id), WORLD, maxHealth);
    }
}
