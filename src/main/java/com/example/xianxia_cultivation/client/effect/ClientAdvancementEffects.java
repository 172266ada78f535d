/*
 * Drives client-side breakthrough visuals: camera shake, celestial pillars of particles, and dirt
 * stomp rings. add starts a shake and then either queues a pillar with sounds for MAJOR_REALM_UP
 * or spawns stomp particles for other types. tick advances the shake timer and ages and draws each
 * pillar, dropping it after PILLAR_TICKS. applyCameraShake turns the shared shake state into yaw,
 * pitch and roll offsets. All state is static, so a new shake replaces any running one, and tick
 * must keep being called for effects to expire.
 */
package com.example.xianxia_cultivation.client.effect;

import com.example.xianxia_cultivation.network.ClientboundAdvancementEffectPacket;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.client.event.ViewportEvent;

import org.joml.Vector3f;

public final class ClientAdvancementEffects {
    private static final int STAGE_SHAKE_TICKS = 12;
    private static final int MAJOR_SHAKE_TICKS = 40;
    private static final int PILLAR_TICKS = 60;
    private static final float STAGE_SHAKE_MAGNITUDE = 0.35F;
    private static final float MAJOR_SHAKE_MAGNITUDE = 1.85F;
    private static final double PILLAR_TOP_Y = 256.0D;
    private static final DustParticleOptions PILLAR_DUST = new DustParticleOptions(new Vector3f(0.25F, 0.75F, 1.0F), 1.35F);
    /**
     * Pillars still animating; only add appends to it and only tick removes from it.
     */
    private static final List<CelestialPillar> PILLARS = new ArrayList<>();

    /**
     * A shake is active while shakeDuration is above zero, and shakeAge counts the ticks since it
     * started.
     */
    private static int shakeAge;
    private static int shakeDuration;
    private static float shakeMagnitude;

    private ClientAdvancementEffects() {
    }

    public static void add(ClientboundAdvancementEffectPacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A packet arriving with no level is dropped entirely, with no shake.
        if (level == null) {
            return;
        }

        if (packet.type() == ClientboundAdvancementEffectPacket.EffectType.MAJOR_REALM_UP) {
            startShake(MAJOR_SHAKE_TICKS, MAJOR_SHAKE_MAGNITUDE);
            PILLARS.add(new CelestialPillar(packet.x(), packet.y(), packet.z()));
            playMajorBreakthroughSound(level, packet.x(), packet.y(), packet.z());
        } else {
            startShake(STAGE_SHAKE_TICKS, STAGE_SHAKE_MAGNITUDE);
            spawnStompParticles(level, packet.x(), packet.y(), packet.z());
        }
    }

    public static void tick() {
        // The shake ends when its age reaches its duration, so a stage shake stops after 12 ticks.
        // Zeroing the magnitude too leaves no stale strength behind.
        if (shakeDuration > 0) {
            shakeAge++;
            if (shakeAge >= shakeDuration) {
                shakeDuration = 0;
                shakeAge = 0;
                shakeMagnitude = 0.0F;
            }
        }

        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // Without a level, pending pillars are discarded so they do not reappear later. The shake
        // timer above still runs down.
        if (level == null) {
            PILLARS.clear();
            return;
        }

        Iterator<CelestialPillar> iterator = PILLARS.iterator();
        while (iterator.hasNext()) {
            CelestialPillar pillar = iterator.next();
            // Age is incremented before drawing, so a pillar is drawn at ages 1 through 60 and
            // removed on the tick it reaches 60.
            pillar.age++;
            spawnPillarParticles(level, pillar);
            if (pillar.age >= PILLAR_TICKS) {
                iterator.remove();
            }
        }
    }

    public static void applyCameraShake(ViewportEvent.ComputeCameraAngles event) {
        if (shakeDuration <= 0) {
            return;
        }

        // Adding the partial tick smooths the shake between ticks. Strength falls linearly with
        // progress; for example, a major shake at age 20 of 40 gives 1.85 × 0.5 = 0.925. That
        // strength is scaled by 0.35 for yaw, 0.45 for pitch and fully for roll, and three waves
        // at different rates and phases keep the axes out of step.
        float age = shakeAge + (float) event.getPartialTick();
        float progress = Mth.m_14036_(age / shakeDuration, 0.0F, 1.0F);
        float strength = shakeMagnitude * (1.0F - progress);
        float waveA = Mth.m_14031_(age * 2.55F);
        float waveB = Mth.m_14031_(age * 3.85F + 1.7F);
        float waveC = Mth.m_14031_(age * 4.6F + 0.35F);
        event.setYaw(event.getYaw() + waveA * strength * 0.35F);
        event.setPitch(event.getPitch() + waveB * strength * 0.45F);
        event.setRoll(event.getRoll() + waveC * strength);
    }

    /**
     * True while a shake runs or any pillar is still queued.
     */
    public static boolean hasActiveCameraEffect() {
        return shakeDuration > 0 || !PILLARS.isEmpty();
    }

    public static void startSuppressionShake(int duration, float magnitude) {
        // A zero or negative duration still yields a one-tick shake, and the magnitude goes
        // through Mth.m_14036_ with bounds 0.05 and 2.0.
        startShake(Math.max(1, duration), Mth.m_14036_(magnitude, 0.05F, 2.0F));
    }

    private static void startShake(int duration, float magnitude) {
        shakeAge = 0;
        shakeDuration = duration;
        shakeMagnitude = magnitude;
    }

    private static void spawnStompParticles(ClientLevel level, double x, double y, double z) {
        BlockParticleOption dirt = new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_());
        // Spawns 22 dirt particles on a ring between 0.25 and 1.35 from the centre, just above y,
        // each drifting outward along its own angle.
        for (int i = 0; i < 22; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double radius = 0.25D + level.f_46441_.m_188500_() * 1.1D;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            double vx = Math.cos(angle) * 0.035D;
            double vz = Math.sin(angle) * 0.035D;
            level.m_7106_(dirt, px, y + 0.06D, pz, vx, 0.035D + level.f_46441_.m_188500_() * 0.025D, vz);
        }
    }

    private static void spawnPillarParticles(ClientLevel level, CelestialPillar pillar) {
        // fade stays at 1 until 65% of the lifetime and then drops linearly to 0; at age 51,
        // progress 0.85 gives fade 1 − 0.2/0.35 ≈ 0.43. Particles are drawn only on even ages.
        float progress = Mth.m_14036_(pillar.age / (float) PILLAR_TICKS, 0.0F, 1.0F);
        float fade = 1.0F - Mth.m_14036_((progress - 0.65F) / 0.35F, 0.0F, 1.0F);
        if (fade <= 0.0F || pillar.age % 2 != 0) {
            return;
        }

        // The column reaches at least 8 above the base and never tops out below 256. Spacing
        // widens from 7 to 13 as fade falls, which thins the column; a base of 64 at full fade
        // draws at 64.4, 71.4 and so on below 256.
        double topY = Math.max(pillar.y + 8.0D, PILLAR_TOP_Y);
        double spacing = 7.0D + (1.0D - fade) * 6.0D;
        double radius = 0.45D + level.f_46441_.m_188500_() * 0.7D;
        for (double py = pillar.y + 0.4D; py < topY; py += spacing) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D + py * 0.08D;
            double px = pillar.x + Math.cos(angle) * radius;
            double pz = pillar.z + Math.sin(angle) * radius;
            level.m_7106_(PILLAR_DUST, px, py, pz, 0.0D, 0.035D, 0.0D);
            // With a chance scaled by 0.25 × fade, a column point also gets a second particle on
            // the pillar axis.
            if (level.f_46441_.m_188501_() < 0.25F * fade) {
                level.m_7106_(ParticleTypes.f_123810_, pillar.x, py, pillar.z, 0.0D, 0.045D, 0.0D);
            }
        }

        // The base ring uses round(8 × fade) particles but never fewer than 2, so a fade of 0.43
        // gives 3.
        for (int i = 0; i < Math.max(2, Math.round(8.0F * fade)); i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
            double baseRadius = level.f_46441_.m_188500_() * 1.6D;
            level.m_7106_(ParticleTypes.f_123745_,
                    pillar.x + Math.cos(angle) * baseRadius,
                    pillar.y + 0.1D,
                    pillar.z + Math.sin(angle) * baseRadius,
                    0.0D,
                    0.035D + level.f_46441_.m_188500_() * 0.03D,
                    0.0D);
        }
    }

    /**
     * Three sounds are layered at the breakthrough point, each with its own volume and pitch.
     */
    private static void playMajorBreakthroughSound(ClientLevel level, double x, double y, double z) {
        level.m_7785_(x, y, z, SoundEvents.f_12090_, SoundSource.PLAYERS, 1.35F, 0.82F, false);
        level.m_7785_(x, y, z, SoundEvents.f_11913_, SoundSource.PLAYERS, 0.65F, 0.65F, false);
        level.m_7785_(x, y, z, SoundEvents.f_11736_, SoundSource.PLAYERS, 0.9F, 1.2F, false);
    }

    /**
     * A fixed pillar position plus an age counter that tick increments.
     */
    private static final class CelestialPillar {
        private final double x;
        private final double y;
        private final double z;
        private int age;

        private CelestialPillar(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
