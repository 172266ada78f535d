// Stand-in for Minecraft's Entity: id, UUID, position, motion, level, name, NBT hooks and Forge capabilities.
package net.minecraft.world.entity;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraftforge.registries.ForgeRegistries;

public class Entity extends CapabilityProvider<Entity> {
    private static int nextId;

    private final EntityType<?> type;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    /** Plain: the entity's level (Level.m_7967_ sets it). */
    public Level level;
    /**
     * Here a new entity starts at height 64, while Minecraft's Entity constructor places it at 0,
     * 0, 0.
     */
    private double x, y = 64, z;
    public float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    public int f_19797_;
    public boolean f_19864_;
    public float f_19789_;
    /** Plain: state set by m_6858_, m_20260_ and m_20124_. */
    public boolean sprinting, swimming;
    public Pose pose = Pose.STANDING;
    /** Plain: where the entity stands, set by the host (no movement or block checks here). */
    public boolean onGround = true, onClimbable, inWater, riding;
    private final RandomSource random = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    @Nullable private Component customName;
    private boolean customNameVisible;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        m_8097_();
        gatherCapabilities();
    }

    protected void m_8097_() {}

    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public Level m_9236_() { return level; }
    public RandomSource m_217043_() { return random; }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void m_6027_(double x, double y, double z) { setPos(x, y, z); }
    public void m_6021_(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    public void m_20334_(double dx, double dy, double dz) { motion = new Vec3(dx, dy, dz); }

    public Vec3 m_20154_() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public float m_20205_() { return type.width(); }
    public float m_20206_() { return type.height(); }

    public AABB m_20191_() {
        double w = m_20205_() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public void m_6858_(boolean sprinting) { this.sprinting = sprinting; }
    public void m_20260_(boolean swimming) { this.swimming = swimming; }
    public void m_20124_(Pose pose) { this.pose = pose; }
    public boolean m_20145_() { return false; }
    public boolean m_6047_() { return false; }

    /**
     * Always true in this stub, since nothing can remove an entity; Minecraft's Entity gives false
     * once the entity has been removed.
     */
    public boolean m_6084_() { return true; }

    public boolean m_6469_(DamageSource source, float amount) { return false; }

    /**
     * Only counts ticks here, whereas Minecraft's tick runs the entity's whole base tick.
     */
    public void m_8119_() { f_19797_++; }

    @Nullable public Component m_7770_() { return customName; }
    public void m_6593_(@Nullable Component name) { customName = name; }
    public boolean m_20151_() { return customNameVisible; }
    public void m_20340_(boolean visible) { customNameVisible = visible; }

    public Component m_7755_() {
        if (customName != null) return customName;
        ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(type);
        return Component.m_237115_(key == null ? "entity.minecraft." + type.id() : "entity." + key.m_135827_() + "." + key.m_135815_());
    }

    public Component m_5446_() { return m_7755_(); }

    public void m_7380_(CompoundTag tag) {}
    public void m_7378_(CompoundTag tag) {}

    /** Plain host: writes position, UUID, custom name, capabilities, then the subclass data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Position goes under three separate X, Y and Z doubles, unlike Minecraft's save, which
        // writes one Pos list.
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128362_("UUID", uuid);
        // The name is stored as plain text here, where Minecraft stores the component as JSON, and
        // load reads it back as a literal component.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128365_("ForgeCaps", serializeCaps());
        m_7380_(tag);
        return tag;
    }

    /** Plain host: reads back what saveWithoutId wrote. */
    public void load(CompoundTag tag) {
        setPos(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        customName = tag.m_128441_("CustomName") ? Component.m_237113_(tag.m_128461_("CustomName")) : null;
        deserializeCaps(tag.m_128469_("ForgeCaps"));
        m_7378_(tag);
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "#" + id; }
}
