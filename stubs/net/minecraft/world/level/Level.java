// Stand-in for Minecraft's Level: entities, a block map over a flat default world (dirt below y 64), block entities,
// and sounds/particles recorded in `events`; biome, structure, day and difficulty answers come from plain fields.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.phys.AABB;

public class Level implements BlockGetter {
    private static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(new ResourceLocation("dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(DIMENSION, new ResourceLocation("the_end"));
    private static final int MIN_Y = -64;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    public final List<Entity> entities = new ArrayList<>();
    private final Map<Pos, BlockState> blocks = new HashMap<>();
    private final Map<Pos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private int topSetY = MIN_Y;
    /** Recorded "sound <id> x y z" and "particle <id> count x y z" lines. */
    public final List<String> events = new ArrayList<>();
    public boolean day = true;
    public Difficulty difficulty = Difficulty.NORMAL;
    public ResourceKey<Biome> biome = Biomes.f_48202_;
    public final Set<TagKey<Biome>> biomeTags = new HashSet<>();
    public final Set<TagKey<Structure>> structuresHere = new HashSet<>();
    private DamageSources damageSources;

    private record Pos(int x, int y, int z) {
        static Pos of(BlockPos p) { return new Pos(p.m_123341_(), p.m_123342_(), p.m_123343_()); }
    }

    public Level(boolean clientSide, ResourceKey<Level> dimension) {
        f_46443_ = clientSide;
        this.dimension = dimension;
    }

    public ResourceKey<Level> m_46472_() { return dimension; }

    /**
     * This always returns true, even for an entity already listed, which Minecraft's server level
     * refuses with false.
     */
    public boolean m_7967_(Entity entity) {
        entity.level = this;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    @Nullable
    public Player m_46003_(UUID uuid) {
        for (Entity e : entities) if (e instanceof Player p && p.m_20148_().equals(uuid)) return p;
        return null;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.m_6084_() && e.m_20191_().m_82381_(box) && filter.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState set = blocks.get(Pos.of(pos));
        if (set != null) return set;
        // Unset positions read as dirt below y 64 and air from 64 up, while Minecraft reads the
        // loaded chunk.
        return (pos.m_123342_() < 64 ? Blocks.f_50493_ : Blocks.f_50016_).m_49966_();
    }

    /** Sets a block; a changed block gets the old one's m_6810_, loses its block entity, and an EntityBlock gets a new one. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored, so no neighbour updates or client sync happen, and true comes
        // back even when nothing changed, unlike Minecraft.
        BlockState old = m_8055_(pos);
        Pos key = Pos.of(pos);
        blocks.put(key, state);
        topSetY = Math.max(topSetY, pos.m_123342_());
        if (old.m_60734_() != state.m_60734_()) {
            old.m_60734_().m_6810_(old, this, pos, state, false);
            BlockEntity gone = blockEntities.remove(key);
            if (gone != null) gone.invalidateCaps();
            if (state.m_60734_() instanceof EntityBlock eb) {
                BlockEntity be = eb.m_142194_(pos, state);
                if (be != null) setBlockEntity(be);
            }
        }
        return true;
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(Pos.of(pos)); }

    /** Plain host-only: stores a block entity at its position in this level. */
    public void setBlockEntity(BlockEntity be) {
        be.m_142339_(this);
        blockEntities.put(Pos.of(be.m_58899_()), be);
    }

    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound is only recorded: player, source, volume and pitch are dropped instead of
        // reaching nearby listeners.
        events.add("sound " + sound + " " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_());
    }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delay) {
        events.add("sound " + sound + " " + x + " " + y + " " + z);
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
        // This always logs a count of 1 and drops the velocity.
        events.add("particle " + particle + " 1 " + x + " " + y + " " + z);
    }

    public boolean m_46461_() { return day; }
    public RandomSource m_213780_() { return f_46441_; }
    public int m_5736_() { return 63; }
    public Difficulty m_46791_() { return difficulty; }

    /** The y just above the top non-air block of the column. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored, and every type uses this scan of set and default blocks.
        for (int y = Math.max(63, topSetY); y >= MIN_Y; y--) {
            if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return y + 1;
        }
        return MIN_Y;
    }

    public boolean m_45527_(BlockPos pos) {
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
    }

    public Holder<Biome> m_204166_(BlockPos pos) {
        // The same biome and tags answer for every position.
        return new Holder<>() {
            @Override public boolean m_203565_(ResourceKey<Biome> key) { return biome.equals(key); }
            @Override public boolean m_203656_(TagKey<Biome> tag) { return biomeTags.contains(tag); }
        };
    }

    public StructureManager m_215010_() { return new StructureManager(this); }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    /** Plain host tick: every entity ticks, then dead non-players leave; then block entity tickers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        for (Entity e : new ArrayList<>(entities)) e.m_8119_();
        entities.removeIf(e -> !e.m_6084_() && !(e instanceof Player));
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            BlockState state = be.m_58900_();
            Block block = state.m_60734_();
            if (block instanceof EntityBlock eb) {
                BlockEntityTicker ticker = eb.m_142354_(this, state, (BlockEntityType) be.m_58903_());
                if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
            }
        }
    }
}
