/*
 * Exercises the pills, the alchemy cauldron block entity and its menu, the three cultivator mobs
 * and the creative tab on a server started by ExampleHost. Before each test a fresh host starts
 * with one player and the server's level. Tests change state through /css commands, item and block
 * use and host ticks, then read capability data, slot contents and attributes. Helpers put pills
 * in hand, place cauldrons, run spawn checks with a fixed random source, and build cultivators
 * saved and reloaded with a chosen realm and stage, so results are exact rather than random.
 */
package com.example.xianxia_cultivation;

import static org.junit.jupiter.api.Assertions.*;

import com.example.xianxia_cultivation.capability.*;
import com.example.xianxia_cultivation.client.screen.AlchemyCauldronScreen;
import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.content.*;
import com.example.xianxia_cultivation.registry.*;
import host.ExampleHost;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.items.ItemStackHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Issue 8: the cultivation pills, the alchemy cauldron, the cultivator NPCs and the creative tab. */
class ItemsNpcJobsTest {
    /**
     * Both fields are replaced before every test, so no test sees state left by another.
     */
    private ServerPlayer player;
    private ServerLevel level;

    @BeforeEach
    void start() {
        // The player returned by start is the one every helper and assertion in this class acts
        // on.
        player = ExampleHost.start("Alchemist");
        level = ExampleHost.server.m_129783_();
    }

    /**
     * With orElse(null), a missing capability shows up as a NullPointerException in the calling
     * assertion.
     */
    private ICultivationData data() {
        return player.getCapability(CultivationProvider.CULTIVATION).orElse(null);
    }

    /** Puts the pill in the main hand and right-clicks; returns the use result. */
    private InteractionResult usePill(Item pill) {
        // Two pills are given so that, after one is eaten, assertCoolingAndRefused can check that
        // exactly one remains.
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(pill, 2));
        return ExampleHost.useItem(player, InteractionHand.MAIN_HAND);
    }

    /**
     * Shared check after a pill finishes: the item is on cooldown, the stack fell from 2 to 1, and
     * a second use returns FAIL without starting.
     */
    private void assertCoolingAndRefused(Item pill) {
        assertTrue(player.m_36335_().m_41519_(pill));
        assertEquals(1, player.m_21205_().m_41613_(), "one pill eaten");
        assertEquals(InteractionResult.FAIL, ExampleHost.useItem(player, InteractionHand.MAIN_HAND));
        assertFalse(player.m_6117_(), "a pill on cooldown never starts the use");
    }

    @Test
    void pureCondensationPillGivesQiThroughTheMultipliersThenCoolsDown() {
        // The expected multiplier below reads CultivationTalent.COMUM and
        // CultivationTrait.DISCIPLINADO, so the test relies on these two commands leaving the
        // player with that talent and trait.
        ExampleHost.run("/css setRealm 3 stage 2");
        ExampleHost.run("/css setTalent 4 disciplined");
        Item pill = ModItems.PURE_CONDENSATION_PILL.get();
        assertNotEquals(InteractionResult.FAIL, usePill(pill));
        // The pill takes effect on the 32nd tick, so qi is sampled after 31 ticks and the next
        // tick's change is the pill's gain.
        ExampleHost.tick(31);
        int before = data().getQi();
        ExampleHost.tick(1);
        double multiplier = CultivationTalent.COMUM.getQiMultiplier() * CultivationTrait.DISCIPLINADO.getQiMultiplier();
        // Gain is the pill's 2000 times the combined multiplier, rounded; a combined multiplier of
        // 1.1 would add round(2200.0) = 2200.
        int expected = before + (int) Math.round(2000 * multiplier);
        // If the max-qi cap clipped the gain, the equality below would fail for a reason unrelated
        // to the multipliers.
        assertTrue(expected < data().getMaxQi());
        assertEquals(expected, data().getQi());
        // Realm progress is expected to equal qi exactly after the pill.
        assertEquals(data().getQi(), data().getRealmProgress(), 1e-9);
        assertCoolingAndRefused(pill);
        // 1200 ticks is 60 seconds at 20 ticks per second.
        ExampleHost.tick(1200);
        assertFalse(player.m_36335_().m_41519_(pill), "cooldown is one minute");
        assertNotEquals(InteractionResult.FAIL, ExampleHost.useItem(player, InteractionHand.MAIN_HAND));
    }

    @Test
    void boilingBloodPillHealsAndRegeneratesThenCoolsDown() {
        ExampleHost.run("/css setRealm 1 stage 1");
        // The 4.0 set here is the base of the expected value below, which adds 30% of m_21233_;
        // with 20.0 the check expects 10.0.
        player.m_21153_(4.0F);
        usePill(ModItems.BOILING_BLOOD_PILL.get());
        ExampleHost.tick(32);
        assertEquals(4.0F + player.m_21233_() * 0.3F, player.m_21223_(), 1e-4);
        // An amplifier of 1 is the effect's second level, as amplifiers count from 0.
        assertEquals(1, player.m_21124_(MobEffects.f_19605_).m_19564_());
        assertCoolingAndRefused(ModItems.BOILING_BLOOD_PILL.get());
    }

    @Test
    void spiritualEchoPillDoublesQiGainForThreeMinutes() {
        ExampleHost.run("/css setRealm 1 stage 3");
        // Baseline regen, read before the pill, so the doubling and the later return can be
        // compared against it.
        double regen = data().getQiRegen();
        usePill(ModItems.SPIRITUAL_ECHO_PILL.get());
        // 40 ticks lets the pill's use finish with margin.
        ExampleHost.tick(40);
        assertEquals(2.0, data().getTemporaryQiGainMultiplier());
        assertEquals(2 * regen, data().getQiRegen(), 1e-9);
        assertCoolingAndRefused(ModItems.SPIRITUAL_ECHO_PILL.get());
        // Three minutes is 20 * 60 * 3 = 3600 ticks; after that the temporary multiplier is back
        // to 1.0 and regen equals the baseline.
        ExampleHost.tick(20 * 60 * 3);
        assertEquals(1.0, data().getTemporaryQiGainMultiplier());
        assertEquals(regen, data().getQiRegen(), 1e-9);
    }

    /**
     * Places the cauldron block's default state and casts the block entity found there; the cast
     * throws if that position holds no AlchemyCauldronBlockEntity.
     */
    private AlchemyCauldronBlockEntity placeCauldron(BlockPos pos) {
        level.m_7731_(pos, ModBlocks.ALCHEMY_CAULDRON.get().m_49966_(), 3);
        return (AlchemyCauldronBlockEntity) level.m_7702_(pos);
    }

    @Test
    void cauldronOpensItsMenuAndRefinesThreeHerbsIntoAPill() {
        BlockPos pos = new BlockPos(1, 64, 1);
        AlchemyCauldronBlockEntity cauldron = placeCauldron(pos);
        ExampleHost.useBlock(player, pos);
        // Using the block must leave the cauldron menu as the player's open container and the
        // cauldron screen on the client.
        AlchemyCauldronMenu menu = assertInstanceOf(AlchemyCauldronMenu.class, player.f_36096_);
        assertInstanceOf(AlchemyCauldronScreen.class, Minecraft.m_91087_().f_91080_);
        assertTrue(menu.m_6875_(player));
        Item herb = ModItems.SPIRIT_HERB_TIER_2.get();
        // Slots 0 to 2 are the ingredient slots and slot 3 is the output, as the later checks
        // show.
        for (int slot = 0; slot < 3; slot++) cauldron.items().setStackInSlot(slot, new ItemStack(herb, 2));
        // Refining takes 200 ticks: after 199 the progress reads 199 with the output still empty,
        // and the 200th tick makes the pill.
        ExampleHost.tick(199);
        assertEquals(199, menu.getProgress());
        assertTrue(cauldron.items().getStackInSlot(3).m_41619_());
        ExampleHost.tick(1);
        // Tier 2 herbs are expected to refine into the boiling blood pill.
        assertEquals(ModItems.BOILING_BLOOD_PILL.get(), cauldron.items().getStackInSlot(3).m_41720_());
        int left = 0;
        // Six herbs went in and one came out of each slot, leaving 3.
        for (int slot = 0; slot < 3; slot++) left += cauldron.items().getStackInSlot(slot).m_41613_();
        assertEquals(3, left, "three herbs taken for one pill");
        assertEquals(0, menu.getProgress());
    }

    @Test
    void takingAnIngredientOutOrAFullOutputStopsAndResetsRefining() {
        // Here a single ingredient slot of tier 1 herbs is enough to refine, and the output checks
        // show it makes the pure condensation pill.
        AlchemyCauldronBlockEntity cauldron = placeCauldron(new BlockPos(1, 64, 1));
        ItemStackHandler items = cauldron.items();
        Item herb = ModItems.SPIRIT_HERB_TIER_1.get();
        items.setStackInSlot(1, new ItemStack(herb, 3));
        ExampleHost.tick(150);
        // Data slot 0 of the cauldron's data holds the refining progress.
        assertEquals(150, cauldron.data().m_6413_(0));
        // Taking all three herbs out empties the ingredient and must drop progress to 0 on the
        // next tick.
        ItemStack taken = items.extractItem(1, 3, false);
        ExampleHost.tick(1);
        assertEquals(0, cauldron.data().m_6413_(0), "progress resets when an ingredient is taken out");
        items.setStackInSlot(1, taken);
        // An item other than the recipe's pill in the output slot keeps progress at 0.
        items.setStackInSlot(3, new ItemStack(Items.f_42416_));
        ExampleHost.tick(5);
        assertEquals(0, cauldron.data().m_6413_(0), "another item in the output blocks the pill");
        items.setStackInSlot(3, new ItemStack(ModItems.PURE_CONDENSATION_PILL.get(), 64));
        ExampleHost.tick(5);
        assertEquals(0, cauldron.data().m_6413_(0), "a full output stack blocks the pill");
        // 63 leaves room for one pill, so after 200 ticks the output stack reaches 64.
        items.setStackInSlot(3, new ItemStack(ModItems.PURE_CONDENSATION_PILL.get(), 63));
        ExampleHost.tick(200);
        assertEquals(64, items.getStackInSlot(3).m_41613_());
    }

    @Test
    void shiftClickMovesStacksBetweenCauldronAndInventory() {
        BlockPos pos = new BlockPos(1, 64, 1);
        AlchemyCauldronBlockEntity cauldron = placeCauldron(pos);
        ExampleHost.useBlock(player, pos);
        AlchemyCauldronMenu menu = (AlchemyCauldronMenu) player.f_36096_;
        player.m_150109_().m_6836_(0, new ItemStack(ModItems.SPIRIT_HERB_TIER_3.get(), 5));
        // Menu index 4 + 27 = 31: the first 4 are cauldron slots and the next 27 player slots, so
        // 31 holds inventory slot 0 where the herbs were placed.
        assertEquals(5, menu.m_7648_(player, 4 + 27).m_41613_());
        // The herbs land in the first ingredient slot, slot 0.
        assertEquals(5, cauldron.items().getStackInSlot(0).m_41613_());
        assertTrue(player.m_150109_().m_8020_(0).m_41619_());
        cauldron.items().setStackInSlot(3, new ItemStack(ModItems.SPIRITUAL_ECHO_PILL.get(), 2));
        // Index 3 is the output slot; shift-clicking it moves the pills into the player's
        // inventory.
        menu.m_7648_(player, 3);
        assertTrue(cauldron.items().getStackInSlot(3).m_41619_(), "the pill leaves the output slot");
        assertEquals(2, player.m_150109_().m_18947_(ModItems.SPIRITUAL_ECHO_PILL.get()));
        // Index 20 is an empty player slot, so the move returns an empty stack.
        assertTrue(menu.m_7648_(player, 20).m_41619_(), "an empty slot moves nothing");
        ExampleHost.breakBlock(player, pos);
        assertFalse(menu.m_6875_(player), "the menu closes with the cauldron gone");
    }

    @Test
    void cauldronContentsAndProgressSurviveSaveAndLoad() {
        BlockPos pos = new BlockPos(1, 64, 1);
        AlchemyCauldronBlockEntity cauldron = placeCauldron(pos);
        for (int slot = 0; slot < 3; slot++) cauldron.items().setStackInSlot(slot, new ItemStack(ModItems.SPIRIT_HERB_TIER_1.get(), 3));
        ExampleHost.tick(77);
        // The saved tag is loaded into a new block entity with the same block state, so the checks
        // read only what was written.
        CompoundTag tag = cauldron.m_187480_();
        AlchemyCauldronBlockEntity loaded = new AlchemyCauldronBlockEntity(pos, cauldron.m_58900_());
        loaded.m_142466_(tag);
        assertEquals(77, loaded.data().m_6413_(0));
        // The stack's string form carries both count and item, so one comparison checks that slot
        // 2 kept its 3 herbs.
        assertEquals("3 " + ModItems.SPIRIT_HERB_TIER_1.get(), loaded.items().getStackInSlot(2).toString());
    }

    /**
     * A random source that always answers the same: roll for doubles and floats, 0 for ints, false
     * for booleans. Chance checks in the spawn rules become fixed; 0.07 and 0.08 rolls show a
     * threshold at 8%.
     */
    private boolean spawnRule(EntityType<?> type, ServerLevel where, BlockPos pos, float roll) {
        RandomSource fixed = new RandomSource() {
            public double m_188500_() { return roll; }
            public float m_188501_() { return roll; }
            public int m_188503_(int bound) { return 0; }
            public boolean m_188499_() { return false; }
        };
        // Each call asks the registered spawn rule for a natural spawn at the given position and
        // level.
        return SpawnPlacements.m_217074_(type, where, MobSpawnType.NATURAL, pos, fixed);
    }

    @Test
    void spawnRulesAnswerForLevelDayBiomeStructureAndDifficulty() {
        EntityType<?> wandering = ModEntities.WANDERING_CULTIVATOR.get();
        EntityType<?> orthodox = ModEntities.ORTHODOX_CULTIVATOR.get();
        EntityType<?> demonic = ModEntities.DEMONIC_CULTIVATOR.get();
        BlockPos ground = new BlockPos(0, 64, 0);
        // In the host level's default state, wandering and orthodox cultivators may spawn and
        // demonic ones may not.
        assertTrue(spawnRule(wandering, level, ground, 0.5F));
        assertTrue(spawnRule(orthodox, level, ground, 0.5F));
        assertFalse(spawnRule(demonic, level, ground, 0.5F));
        // The host level's day flag is set directly; night turns all three answers around.
        level.day = false;
        assertFalse(spawnRule(wandering, level, ground, 0.5F));
        assertFalse(spawnRule(orthodox, level, ground, 0.5F));
        assertTrue(spawnRule(demonic, level, ground, 0.5F));
        level.day = true;
        level.biome = Biomes.f_48207_;
        assertFalse(spawnRule(orthodox, level, ground, 0.5F), "orthodox avoid the swamp");
        assertTrue(spawnRule(demonic, level, ground, 0.5F), "demonic like the swamp by day");
        // A biome key built by hand for forest, which carries neither the swamp key nor any of the
        // biome tags added below.
        level.biome = ResourceKey.m_135785_(ResourceKey.createRegistryKey(new ResourceLocation("worldgen/biome")), new ResourceLocation("forest"));
        assertFalse(spawnRule(demonic, level, ground, 0.5F));
        // Adding this biome tag lets both orthodox and demonic cultivators spawn again in the
        // forest by day.
        level.biomeTags.add(BiomeTags.f_207606_);
        assertTrue(spawnRule(orthodox, level, ground, 0.5F), "mountains");
        assertTrue(spawnRule(demonic, level, ground, 0.5F), "mountains");
        level.structuresHere.add(StructureTags.f_215889_);
        // With the structure tag present, a demonic spawn passes only on a roll below 0.08: 0.07
        // passes and 0.08 fails.
        assertTrue(spawnRule(demonic, level, ground, 0.07F), "a village lets only the 8% roll through");
        assertFalse(spawnRule(demonic, level, ground, 0.08F));
        // Clearing both lists returns to the plain forest, so the next cases depend only on
        // position, difficulty and dimension.
        level.structuresHere.clear();
        level.biomeTags.clear();
        BlockPos cave = new BlockPos(0, 40, 0);
        // Sets Blocks.f_50016_ at y 40 and the block above it, giving the two-block space the
        // demonic cultivator is allowed at this height.
        level.m_7731_(cave, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(cave.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        assertTrue(spawnRule(demonic, level, cave, 0.5F), "a cave below sea level");
        assertFalse(spawnRule(wandering, level, new BlockPos(0, 62, 0), 0.5F), "not inside the ground");
        // On peaceful, none of the three may spawn, even at the cave spot that allowed the demonic
        // cultivator above.
        level.difficulty = Difficulty.PEACEFUL;
        for (EntityType<?> type : List.of(wandering, orthodox, demonic)) assertFalse(spawnRule(type, level, cave, 0.5F));
        // Levels built for other dimension keys check that the demonic rule allows one of these
        // dimensions and refuses the other.
        ServerLevel nether = new ServerLevel(ExampleHost.server, Level.f_46429_);
        assertTrue(spawnRule(demonic, nether, ground, 0.5F));
        assertFalse(spawnRule(demonic, new ServerLevel(ExampleHost.server, Level.f_46430_), ground, 0.5F));
    }

    @Test
    void aNewCultivatorRollsRealmAndStageAndScalesItsStats() {
        // Orthodox and demonic cultivator types both extend WanderingCultivator, so one loop
        // covers all three.
        for (EntityType<? extends WanderingCultivator> type : List.of(ModEntities.WANDERING_CULTIVATOR.get(),
                ModEntities.ORTHODOX_CULTIVATOR.get(), ModEntities.DEMONIC_CULTIVATOR.get())) {
            WanderingCultivator npc = ExampleHost.spawn(type, 3, 64, 3);
            CultivationRealm realm = npc.getCultivationRealm();
            int stage = npc.getCultivationStage();
            assertTrue(stage >= 1 && stage <= realm.getMaxStage());
            int rank = CultivationRealm.powerRank(realm, stage);
            // Flat attack bonus by realm command id: 1 gives 0, 2 gives 3, up to 5 giving 15; any
            // other id makes get return null and the unboxing throws.
            double bonus = Map.of(1, 0.0, 2, 3.0, 3, 6.0, 4, 10.0, 5, 15.0).get(realm.getCommandId());
            // Max health is an attribute capped at 1024, which Soul Formation's curve passes.
            assertEquals(Math.min(1024, CultivationAttributes.targetMaxHealth(realm, stage)), npc.m_21233_(), 1e-4);
            assertEquals(npc.m_21233_(), npc.m_21223_(), 1e-4);
            // Attack is 4 plus 0.55 per power rank plus the realm bonus; a rank of 6 in realm 2
            // would give 4 + 3.3 + 3.0 = 10.3.
            assertEquals(4.0 + 0.55 * rank + bonus, npc.m_21133_(Attributes.f_22281_), 1e-9);
            // Speed rises 0.003 per rank from 0.24 and stops at 0.34: rank 33 gives 0.339, rank 34
            // and above give the cap.
            assertEquals(Math.min(0.34, 0.24 + 0.003 * rank), npc.m_21133_(Attributes.f_22279_), 1e-9);
            // Armour is 2, plus 3 per realm above the first, plus 0.35 per stage; realm 3 stage 2
            // gives 2 + 6 + 0.7 = 8.7.
            assertEquals(2.0 + Math.max(0, realm.getCommandId() - 1) * 3.0 + 0.35 * stage, npc.m_21133_(Attributes.f_22284_), 1e-9);
            assertEquals(Items.f_42408_, npc.m_6844_(EquipmentSlot.CHEST).m_41720_());
        }
    }

    /**
     * Keeps only the NearestAttackableTargetGoal entries of npc.f_21346_, in their registration
     * order.
     */
    private static List<NearestAttackableTargetGoal<?>> nearestGoals(WanderingCultivator npc) {
        return npc.f_21346_.goals().stream().filter(g -> g instanceof NearestAttackableTargetGoal<?>)
                .<NearestAttackableTargetGoal<?>>map(g -> (NearestAttackableTargetGoal<?>) g).toList();
    }

    @SuppressWarnings("unchecked")
    private static Predicate<LivingEntity> goalFor(WanderingCultivator npc, Class<?> type) {
        // Returns the predicate of the first such goal aimed at exactly this class; orElseThrow
        // fails the test when the mob has no such goal.
        return (Predicate<LivingEntity>) nearestGoals(npc).stream().filter(g -> g.targetType() == type).findFirst().orElseThrow().predicate();
    }

    @Test
    void targetGoalsPickWhatEachCultivatorHunts() {
        WanderingCultivator wandering = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(), 3, 64, 3);
        OrthodoxCultivatorEntity orthodox = ExampleHost.spawn(ModEntities.ORTHODOX_CULTIVATOR.get(), 4, 64, 3);
        DemonicCultivatorEntity demonic = ExampleHost.spawn(ModEntities.DEMONIC_CULTIVATOR.get(), 5, 64, 3);
        List<Goal> goals = wandering.f_21346_.goals();
        // The wandering cultivator's f_21346_ holds only the hurt-by goal.
        assertEquals(1, goals.size(), "a wandering cultivator only answers who hurts it");
        HurtByTargetGoal hurtBy = assertInstanceOf(HurtByTargetGoal.class, goals.get(0));
        assertEquals(List.of(WanderingCultivator.class), hurtBy.alertOthers(), "it calls the wandering cultivators near it");

        // The pillager is built with a null type; it is only handed to target predicates.
        Pillager pillager = new Pillager(null, level);
        assertTrue(goalFor(orthodox, DemonicCultivatorEntity.class).test(demonic));
        assertTrue(goalFor(orthodox, Monster.class).test(pillager));
        assertFalse(goalFor(orthodox, Monster.class).test(demonic), "cultivators are left to the demonic goal");
        Predicate<LivingEntity> punishPlayer = goalFor(orthodox, Player.class);
        assertFalse(punishPlayer.test(player));
        player.m_5706_(wandering);
        assertTrue(punishPlayer.test(player), "a player who just hit a cultivator");
        // 201 ticks takes the player past the 200-tick window.
        ExampleHost.tick(201);
        assertFalse(punishPlayer.test(player), "only within 200 ticks");

        List<Class<?>> hunted = nearestGoals(demonic).stream().<Class<?>>map(NearestAttackableTargetGoal::targetType).toList();
        // List equality also fixes the order in which the demonic cultivator's goals were added.
        assertEquals(List.of(Player.class, Villager.class, IronGolem.class, WanderingCultivator.class, OrthodoxCultivatorEntity.class), hunted);
        Predicate<LivingEntity> cultivators = goalFor(demonic, WanderingCultivator.class);
        assertTrue(cultivators.test(orthodox) && cultivators.test(wandering));
        // Another demonic cultivator counts as a target, while the goal's own mob does not.
        assertTrue(cultivators.test(ExampleHost.spawn(ModEntities.DEMONIC_CULTIVATOR.get(), 6, 64, 3)));
        assertFalse(cultivators.test(demonic), "never itself");
    }

    /** A new cultivator saved with the given realm and stage and loaded as a fresh entity. */
    private WanderingCultivator loadedCultivator(CultivationRealm realm, int stage) {
        // The spawned mob is taken out of level.entities so that only the reloaded copy stays in
        // the level.
        WanderingCultivator npc = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(), 3, 64, 3);
        level.entities.remove(npc);
        CompoundTag tag = npc.saveWithoutId(new CompoundTag());
        // The realm is stored by its enum name and the stage as an int, under the keys the
        // cultivator reads back on load.
        tag.m_128359_("CultivationRealm", realm.name());
        tag.m_128405_("CultivationStage", stage);
        WanderingCultivator loaded = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        loaded.load(tag);
        level.m_7967_(loaded);
        return loaded;
    }

    @Test
    void qiFistComesFromStageFiveOrAHigherRealmAndHitsHarder() {
        WanderingCultivator target = ExampleHost.spawn(ModEntities.WANDERING_CULTIVATOR.get(), 4, 64, 3);
        WanderingCultivator novice = loadedCultivator(CultivationRealm.QI_CONDENSATION, 4);
        // Sixty attacks, with the target restored to full each time, give a stage 4 Qi
        // Condensation cultivator many chances to start Qi Fist.
        for (int i = 0; i < 60; i++) {
            target.m_21153_(target.m_21233_());
            novice.m_7327_(target);
        }
        assertFalse(novice.isUsingQiFist(), "stage 4 of Qi Condensation never uses Qi Fist");

        WanderingCultivator adept = loadedCultivator(CultivationRealm.FOUNDATION_ESTABLISHMENT, 1);
        // The target is set because Qi Fist ends when there is none, as the last check shows.
        adept.m_6710_(target);
        float attack = (float) adept.m_21133_(Attributes.f_22281_);
        // Up to 200 attacks until Qi Fist starts; the loop ends early once it does.
        for (int i = 0; i < 200 && !adept.isUsingQiFist(); i++) {
            target.m_21153_(target.m_21233_());
            adept.m_7327_(target);
        }
        assertTrue(adept.isUsingQiFist());
        target.m_21153_(target.m_21233_());
        adept.m_7327_(target);
        // A Qi Fist hit deals 1.5 times the attack attribute; an attack of 7 leaves the target
        // 10.5 below full.
        assertEquals(target.m_21233_() - attack * 1.5F, target.m_21223_(), 1e-3);
        ExampleHost.tick(80);
        assertFalse(adept.isUsingQiFist(), "it lasts 80 ticks");
        adept.setUsingQiFist(true);
        adept.m_6710_(null);
        ExampleHost.tick(1);
        assertFalse(adept.isUsingQiFist(), "it ends without a target");
    }

    @Test
    void realmAndStageSurviveSaveAndLoadAndDropsFollowTheRealm() {
        WanderingCultivator npc = loadedCultivator(CultivationRealm.CORE_FORMATION, 3);
        assertEquals(CultivationRealm.CORE_FORMATION, npc.getCultivationRealm());
        assertEquals(3, npc.getCultivationStage());
        // After loading, max health follows the loaded realm and stage, not the spawn-time roll.
        assertEquals(CultivationAttributes.targetMaxHealth(CultivationRealm.CORE_FORMATION, 3), npc.m_21233_(), 1e-4);
        assertEquals(Items.f_42463_, npc.m_6844_(EquipmentSlot.FEET).m_41720_(), "the robes stay on");
        npc.m_21153_(20.0F);
        WanderingCultivator reloaded = ModEntities.WANDERING_CULTIVATOR.get().m_20615_(level);
        reloaded.load(npc.saveWithoutId(new CompoundTag()));
        assertEquals(20.0F, reloaded.m_21223_(), "a wounded cultivator comes back wounded");
        // A stage 0 MORTAL realm loads as QI_CONDENSATION, and stage 99 of NASCENT_SOUL is clamped
        // to 4.
        assertEquals(CultivationRealm.QI_CONDENSATION, loadedCultivator(CultivationRealm.MORTAL, 0).getCultivationRealm());
        assertEquals(4, loadedCultivator(CultivationRealm.NASCENT_SOUL, 99).getCultivationStage());

        int qcScrolls = 0, armour = 0, feScrolls = 0;
        for (int i = 0; i < 80; i++) {
            for (CultivationRealm realm : List.of(CultivationRealm.QI_CONDENSATION, CultivationRealm.FOUNDATION_ESTABLISHMENT)) {
                WanderingCultivator victim = loadedCultivator(realm, 2);
                // The entity count before the kill marks where new entities start, so only this
                // victim's drops are counted.
                int before = level.entities.size();
                victim.m_6469_(level.m_269111_().m_269075_(player), 10000.0F);
                // Every dropped item other than the scroll counts as armour.
                for (var e : level.entities.subList(before, level.entities.size())) {
                    if (!(e instanceof ItemEntity drop)) continue;
                    if (drop.m_32055_().m_41720_() == ModItems.QI_FIST_SCROLL.get()) {
                        if (realm == CultivationRealm.QI_CONDENSATION) qcScrolls++; else feScrolls++;
                    } else armour++;
                }
            }
        }
        // Drops are random; 80 kills per realm give the scroll and armour room to appear at least
        // once.
        assertTrue(qcScrolls > 0 && armour > 0, "Qi Condensation cultivators drop the scroll, all now and then their robes");
        assertEquals(0, feScrolls, "higher realms never drop the scroll");
    }

    @Test
    void creativeTabListsEveryModItem() {
        // Compared as lists, so the tab must show every registered item once, in registration
        // order.
        List<Item> listed = ModCreativeTabs.XIANXIA_TAB.get().displayItems().stream().map(ItemStack::m_41720_).toList();
        assertEquals(ModItems.ITEMS.getEntries().stream().map(e -> (Item) e.get()).toList(), listed);
    }
}
