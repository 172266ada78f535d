// Example host: does Forge's and Minecraft's part for this mod (load, one server level, players, typed lines, ticks) and no more.
package host;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

public final class ExampleHost {
    public static MinecraftServer server;
    public static ServerPlayer player;
    public static final List<ServerPlayer> players = new ArrayList<>();
    public static CommandDispatcher<CommandSourceStack> commands;
    private static boolean loaded;

    private ExampleHost() {}

    /** Loads the mod once, starts a fresh server with one level and logs the named players in (the first is local). */
    public static ServerPlayer start(String... names) {
        if (!loaded) {
            loadMod();
            loaded = true;
        }
        server = new MinecraftServer();
        commands = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        players.clear();
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(null);
        mc.f_91077_ = null;
        for (String name : names.length == 0 ? new String[] {"Player"} : names) {
            GameProfile profile = new GameProfile(UUID.randomUUID(), name);
            ServerPlayer p = new ServerPlayer(server, server.m_129783_(), profile);
            if (players.isEmpty()) {
                p.localClient = true;
                ClientLevel clientLevel = new ClientLevel();
                mc.f_91073_ = clientLevel;
                mc.f_91074_ = new LocalPlayer(clientLevel, profile);
            }
            players.add(p);
            server.m_129783_().m_7967_(p);
            server.m_6846_().m_11314_().add(p);
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        }
        player = players.get(0);
        return player;
    }

    /** Lets the given number of game ticks pass on the server and the client. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            Minecraft.m_91087_().tick();
            Minecraft.m_91087_().renderFrame();
        }
    }

    /** Runs one typed line as the local player (a command or chat), lets one second pass, and returns what the player was shown. */
    public static List<String> run(String line) {
        int before = player.shown.size();
        if (line.startsWith("/")) {
            try {
                // Every command runs at permission level 4 here, whatever op level the player
                // would have on a real server.
                commands.execute(line.substring(1), new CommandSourceStack(player, 4));
            } catch (CommandSyntaxException e) {
                player.show("failure", Component.m_237113_(e.getMessage()));
            }
        } else if (!line.isBlank()) {
            ServerChatEvent event = new ServerChatEvent(player, line, Component.m_237113_(line));
            if (!MinecraftForge.EVENT_BUS.post(event)) {
                Component chat = Component.m_237113_("<" + player.m_36316_().getName() + "> ").m_7220_(event.getMessage());
                for (ServerPlayer p : players) p.show("chat", chat);
            }
        }
        tick(20);
        return new ArrayList<>(player.shown.subList(before, player.shown.size()));
    }

    /** The player right-clicks with what the hand holds, as Minecraft's game mode does; the use goes on with the ticks. */
    public static InteractionResult useItem(ServerPlayer p, InteractionHand hand) {
        // Cooldowns and spectator mode are not checked before the use, although the server's game
        // mode checks them.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(p, hand))) return InteractionResult.FAIL;
        InteractionResultHolder<ItemStack> result = p.m_21120_(hand).m_41720_().m_7203_(p.m_9236_(), p, hand);
        p.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, result.getObject());
        return result.getResult();
    }

    /** The player right-clicks the block at pos with the main hand. */
    public static InteractionResult useBlock(ServerPlayer p, BlockPos pos) {
        // Only the block's own use runs here, so the held item's useOn is never called, although
        // the server's game mode tries it when the block does not consume the click.
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, InteractionHand.MAIN_HAND, pos))) return InteractionResult.FAIL;
        BlockState state = p.m_9236_().m_8055_(pos);
        return state.m_60734_().m_6227_(state, p.m_9236_(), pos, p, InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), Direction.UP, pos, false));
    }

    /** The player breaks the block at pos (it turns to air unless a listener cancels the break). */
    public static boolean breakBlock(ServerPlayer p, BlockPos pos) {
        Level level = p.m_9236_();
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, level.m_8055_(pos), p))) return false;
        // The block becomes air directly, with no drops, no tool check and no playerWillDestroy
        // call, all of which a real survival break would make.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        return true;
    }

    /** Spawns a mob at the position as a summon does: created, placed, finalized, added to the level. */
    public static <T extends Mob> T spawn(EntityType<T> type, double x, double y, double z) {
        ServerLevel level = server.m_129783_();
        T mob = type.m_20615_(level);
        mob.setPos(x, y, z);
        mob.m_6518_(level, new DifficultyInstance(level.m_46791_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(mob);
        return mob;
    }

    /** The dead player respawns as Minecraft's player list does it: a new player with the same profile, cloned from the old one. */
    public static ServerPlayer respawn(ServerPlayer dead) {
        ServerPlayer fresh = new ServerPlayer(server, server.m_129783_(), dead.m_36316_());
        fresh.localClient = dead.localClient;
        dead.invalidateCaps();
        server.m_129783_().entities.remove(dead);
        server.m_129783_().m_7967_(fresh);
        players.set(players.indexOf(dead), fresh);
        server.m_6846_().m_11314_().set(server.m_6846_().m_11314_().indexOf(dead), fresh);
        if (player == dead) player = fresh;
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, dead, true));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, false));
        return fresh;
    }

    public static void logout() {
        for (ServerPlayer p : players) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
    }

    private static void loadMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> classes = modClasses();
        try {
            for (Class<?> c : classes) {
                if (c.isAnnotationPresent(Mod.class)) c.getDeclaredConstructor().newInstance();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null) (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        for (var key : List.of(Registries.f_256747_, Registries.f_256913_, Registries.f_256929_, Registries.f_256939_,
                Registries.f_256922_, Registries.f_256798_, Registries.f_279569_)) {
            modBus.post(new RegisterEvent(key));
        }
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new SpawnPlacementRegisterEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiOverlaysEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
    }

    /** The mod's classes beside META-INF/mods.toml on the class path (the stand-in's own packages left out), as Forge's scan finds them. */
    private static List<Class<?>> modClasses() {
        try {
            URL toml = ExampleHost.class.getClassLoader().getResource("META-INF/mods.toml");
            // Unlike Forge's scan, this reads classes only from a directory, so if mods.toml sits
            // in a jar, File(URI) fails and the catch below rethrows it as IllegalStateException.
            Path root = new File(toml.toURI()).toPath().getParent().getParent();
            List<Class<?>> out = new ArrayList<>();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = root.relativize(f).toString().replace(File.separatorChar, '/');
                    if (name.endsWith(".class") && !name.startsWith("host/") && !name.startsWith("net/") && !name.startsWith("com/mojang/")) {
                        out.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ExampleHost.class.getClassLoader()));
                    }
                }
            }
            return out;
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan the mod's classes", e);
        }
    }

    /** Starts with the players named on the command line, runs each line of standard input and prints what the local player is shown. */
    public static void main(String[] args) throws Exception {
        start(args);
        for (String line : player.shown) System.out.println(line);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("> " + line);
            for (String shown : run(line)) System.out.println(shown);
        }
        logout();
    }
}
