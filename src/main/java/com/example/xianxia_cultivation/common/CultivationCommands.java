/*
 * Builds a "css" command tree when Forge raises its command-registration event and sends each
 * subcommand to a private handler that edits the running player's cultivation capability, quest
 * state or inventory. Handlers first get the player from the source, then parse and check their
 * arguments, throwing one of the static exception types on bad input. Only after that do they
 * change the capability inside ifPresent and push the result to clients with
 * ModNetwork.syncToTrackingAndSelf. Most handlers return 1; the two mission handlers return 0 when
 * the mission cannot be found or nothing changed.
 */
package com.example.xianxia_cultivation.common;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationData;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.capability.CultivationRealm;
import com.example.xianxia_cultivation.capability.CultivationTalent;
import com.example.xianxia_cultivation.capability.CultivationTrait;
import com.example.xianxia_cultivation.capability.ICultivationData;
import com.example.xianxia_cultivation.mission.Mission;
import com.example.xianxia_cultivation.mission.MissionRegistry;
import com.example.xianxia_cultivation.mission.MissionType;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.network.ModNetwork;
import com.example.xianxia_cultivation.registry.ModItems;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes the static methods to the Forge event bus, so registerCommands is called with no
 * instance of the class.
 */
@Mod.EventBusSubscriber(modid = "xianxia_cultivation", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CultivationCommands {

    /**
     * Shared exception types; each create() call builds a new CommandSyntaxException, which stops
     * the command before any state is touched and carries the given message key.
     */
    private static final SimpleCommandExceptionType INVALID_TALENT = new SimpleCommandExceptionType(
            Component.m_237115_("command.xianxia_cultivation.invalid_talent"));
    private static final SimpleCommandExceptionType INVALID_TRAIT = new SimpleCommandExceptionType(
            Component.m_237115_("command.xianxia_cultivation.invalid_trait"));
    private static final SimpleCommandExceptionType INVALID_REALM = new SimpleCommandExceptionType(
            Component.m_237115_("command.xianxia_cultivation.invalid_realm"));
    private static final SimpleCommandExceptionType INVALID_STAGE = new SimpleCommandExceptionType(
            Component.m_237115_("command.xianxia_cultivation.invalid_stage"));
    private static final SimpleCommandExceptionType INVALID_ABILITY = new SimpleCommandExceptionType(
            Component.m_237115_("command.xianxia_cultivation.invalid_ability"));

    /**
     * Holds only static members and is never instantiated.
     */
    private CultivationCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        // The setRealm branch is built in pieces because the stage_id executor reads both realm_id
        // and stage_id from the same context. These pieces are joined at the root, in order, into
        // "css setRealm <realm_id> stage <stage_id>". The ranges 0..5 and 0..15 are only rough
        // bounds; realmFromId and validateStage make the exact checks.
        LiteralArgumentBuilder<CommandSourceStack> setRealm = Commands.m_82127_("setRealm");
        RequiredArgumentBuilder<CommandSourceStack, Integer> realmId =
                Commands.m_82129_("realm_id", IntegerArgumentType.integer(0, 5));
        LiteralArgumentBuilder<CommandSourceStack> stage = Commands.m_82127_("stage");
        RequiredArgumentBuilder<CommandSourceStack, Integer> stageId =
                Commands.m_82129_("stage_id", IntegerArgumentType.integer(0, 15))
                        .executes(context -> setRealmStage(
                                context.getSource(),
                                IntegerArgumentType.getInteger(context, "realm_id"),
                                IntegerArgumentType.getInteger(context, "stage_id")));

        // The requires predicate sits on the root, so it gates every subcommand below it. Argument
        // bounds differ by command: addQi and addRerolls take any integer, negatives included,
        // addComprehension needs at least 0.01, addxp at least 0 and mission numbers at least 1.
        // Suggestions are only hints, so typed values outside them still reach the handlers, which
        // do their own checks.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("css")
                .requires(source -> source.m_6761_(2))
                .then(setRealm.then(realmId.then(stage.then(stageId))))
                .then(Commands.m_82127_("addQi")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                .executes(context -> addQi(context.getSource(), IntegerArgumentType.getInteger(context, "amount")))))
                .then(Commands.m_82127_("addComprehension")
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg(0.01D))
                                .executes(context -> addComprehension(context.getSource(), DoubleArgumentType.getDouble(context, "amount")))))
                .then(Commands.m_82127_("reset")
                        .executes(context -> reset(context.getSource())))
                .then(Commands.m_82127_("giveItems")
                        .executes(context -> giveItems(context.getSource())))
                .then(Commands.m_82127_("reroll")
                        .executes(context -> reroll(context.getSource())))
                .then(Commands.m_82127_("setTalent")
                        .then(Commands.m_82129_("talent", StringArgumentType.word())
                                .then(Commands.m_82129_("trait", StringArgumentType.word())
                                        .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(CultivationTrait.commandNames(), builder))
                                        .executes(context -> setTalent(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "talent"),
                                                StringArgumentType.getString(context, "trait"))))))
                .then(Commands.m_82127_("addRerolls")
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer())
                                .executes(context -> addRerolls(context.getSource(), IntegerArgumentType.getInteger(context, "amount")))))
                .then(Commands.m_82127_("addAbility")
                        .then(Commands.m_82129_("ability_name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"qi_fist"}, builder))
                                .executes(context -> addAbility(context.getSource(), StringArgumentType.getString(context, "ability_name")))))
                .then(Commands.m_82127_("addxp")
                        .then(Commands.m_82129_("ability_name", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"qi_fist"}, builder))
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                        .executes(context -> addAbilityXp(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "ability_name"),
                                                IntegerArgumentType.getInteger(context, "amount"))))))
                .then(Commands.m_82127_("skipmission")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"principal", "secondary"}, builder))
                                .then(Commands.m_82129_("number", IntegerArgumentType.integer(1))
                                        .executes(context -> skipMission(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "category"),
                                                IntegerArgumentType.getInteger(context, "number"))))))
                .then(Commands.m_82127_("completemission")
                        .then(Commands.m_82129_("category", StringArgumentType.word())
                                .suggests((context, builder) -> SharedSuggestionProvider.m_82967_(new String[]{"principal", "secondary"}, builder))
                                .then(Commands.m_82129_("number", IntegerArgumentType.integer(1))
                                        .executes(context -> completeMission(
                                                context.getSource(),
                                                StringArgumentType.getString(context, "category"),
                                                IntegerArgumentType.getInteger(context, "number"))))));

        // Only the root is registered; all subcommands hang off it.
        event.getDispatcher().register(root);
    }

    /**
     * getPlayer runs before the mission lookup, so a source with no player fails before anything
     * else happens. A return of 0 means either resolveMissionId has already sent its own error, or
     * the quest manager reported no change, in which case nothing further is reported here.
     */
    private static int skipMission(CommandSourceStack source, String category, int number) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        int missionId = resolveMissionId(source, category, number);
        if (missionId == 0) {
            return 0;
        }

        boolean changed = CultivationQuestManager.skipMission(player, missionId);
        if (changed) {
            // The message echoes the category as typed and the position number, not the resolved
            // mission id.
            source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.skip_mission", category, number), true);
            return 1;
        }
        return 0;
    }

    /**
     * Follows the same steps as skipMission but calls the quest manager's complete path instead.
     */
    private static int completeMission(CommandSourceStack source, String category, int number) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        int missionId = resolveMissionId(source, category, number);
        if (missionId == 0) {
            return 0;
        }

        boolean changed = CultivationQuestManager.completeMission(player, missionId);
        if (changed) {
            source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.complete_mission", category, number), true);
            return 1;
        }
        return 0;
    }

    // Maps a 1-based position within the category to a mission id; 0 signals failure.
    private static int resolveMissionId(CommandSourceStack source, String category, int number) {
        MissionType type = missionType(category);
        if (type == null) {
            source.m_81352_(Component.m_237115_("command.xianxia_cultivation.invalid_mission_category"));
            return 0;
        }

        // Filtering keeps registry order, so positions count only missions of that type. For
        // example, if the registry lists MAIN, SECONDARY, MAIN, then "principal 2" resolves to the
        // third registry entry's id.
        List<Mission> missions = MissionRegistry.MISSIONS.stream()
                .filter(mission -> mission.type() == type)
                .toList();
        // The error message carries both the rejected number and the count of missions in the
        // category, so the caller sees the valid range.
        if (number < 1 || number > missions.size()) {
            source.m_81352_(Component.m_237110_("command.xianxia_cultivation.invalid_mission_number", number, missions.size()));
            return 0;
        }

        // Converts the 1-based position to a list index. Callers treat 0 as "no mission".
        return missions.get(number - 1).id();
    }

    /**
     * Lower-casing with Locale.ROOT keeps the matching independent of the server's default locale.
     * Both English and Portuguese-style aliases map to the two types; anything else gives null,
     * which resolveMissionId reports as an invalid category.
     */
    private static MissionType missionType(String category) {
        return switch (category.toLowerCase(Locale.ROOT)) {
            case "principal", "main", "principais" -> MissionType.MAIN;
            case "secondary", "secundary", "secundaria", "secundarias" -> MissionType.SECONDARY;
            default -> null;
        };
    }

    /**
     * Realm and stage are both checked before the capability is touched, so bad input throws with
     * no partial change.
     */
    private static int setRealmStage(CommandSourceStack source, int realmId, int stageId) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        CultivationRealm realm = realmFromId(realmId);
        int stage = validateStage(realm, stageId);

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setRealm(realm);
            data.setCultivationStage(stage);
            data.updateDefenseOnLevelUp(stage, false);
            // The required Qi for the new realm and stage becomes the new max. The requirement is
            // clamped to at least 1, so it stays positive even when the table yields 0.
            int maxQi = maxQiForRealmStage(data, realm, stage);
            data.setMaxQi(maxQi);
            data.setRealmProgressRequired(Math.max(1, maxQi));
            // Current Qi is kept as it is and only mirrored into progress, so progress can start
            // above or below the new requirement.
            data.setRealmProgress(data.getQi());
            data.setMaxStamina(100);
            // Stamina is raised to at least 100 but never lowered.
            data.setStamina(Math.max(data.getStamina(), 100));
            // Meditation is stopped and simulated cultivation is reset, so no session state
            // carries across the realm change.
            data.setMeditationTicks(0);
            data.setMeditating(false);
            data.resetSimulatedCultivation();
            // Modifiers are applied after every field is set and before the sync, so clients
            // receive the final values.
            CultivationAttributes.applyEffectiveModifiers(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
        // This runs outside ifPresent, so the success message and the return of 1 happen whether
        // or not the player has the capability.
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.set_realm", realmId, stage), true);
        return 1;
    }

    private static int addQi(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Mortals are first promoted to the first Qi Condensation stage so the Qi has somewhere to go.
            if (data.getRealm() == CultivationRealm.MORTAL) {
                data.setRealm(CultivationRealm.QI_CONDENSATION);
                data.setCultivationStage(1);
                // The promotion also resets talent, trait, the rolled flag and rerolls, so the new
                // cultivator starts with MORTAL talent and the DISCIPLINADO trait.
                data.setTalent(CultivationTalent.MORTAL);
                data.setTrait(CultivationTrait.DISCIPLINADO);
                data.updateDefenseOnLevelUp(1, true);
                data.setMaxQi(maxQiForRealmStage(data, CultivationRealm.QI_CONDENSATION, 1));
                data.setMaxStamina(100);
                data.setStamina(100);
                data.setTalentRolled(false);
                data.setRemainingRerolls(0);
                data.resetSimulatedCultivation();
                CultivationAttributes.applyEffectiveModifiers(player, data);
            }

            // The amount is added exactly as given, negatives included.
            data.setQi(data.getQi() + amount);
            // Progress tracks Qi against max Qi. For example, with max 100 and Qi 40, adding 25
            // sets progress to 65 of a required 100.
            data.setRealmProgressRequired(Math.max(1, data.getMaxQi()));
            data.setRealmProgress(data.getQi());
            ModNetwork.syncToTrackingAndSelf(player);
        });
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.add_qi", amount), true);
        return 1;
    }

    private static int addComprehension(CommandSourceStack source, double amount) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // The gain is measured as a before/after difference rather than taken from the
            // argument, so any adjustment inside addDaoComprehension shows up in what is reported.
            // For example, 3.5 becomes 4.5 for a gain of 1.0.
            double before = data.getDaoComprehension();
            data.addDaoComprehension(amount);
            double gained = data.getDaoComprehension() - before;
            // Only a positive measured gain sends the gain packet; the full sync below always
            // runs.
            if (gained > 0.0D) {
                ModNetwork.sendDaoGain(player, gained);
            }
            ModNetwork.syncToTrackingAndSelf(player);
            // This feedback is inside ifPresent, so a player without the capability gets no
            // message, although the handler still returns 1.
            source.m_288197_(() -> Component.m_237110_(
                    "command.xianxia_cultivation.add_comprehension",
                    formatDecimal(gained),
                    formatDecimal(data.getDaoComprehension())), true);
        });
        return 1;
    }

    private static int reset(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            // Puts every cultivation, talent, bonus and quest field back to its starting value,
            // including quest id 1, main quest index 0, empty mission data and no pending reward.
            data.setRealm(CultivationRealm.MORTAL);
            data.setCultivationStage(0);
            data.setMaxQi(0);
            data.setQi(0);
            data.setRealmProgressRequired(1);
            data.setRealmProgress(0);
            data.setMaxStamina(100);
            data.setStamina(0);
            data.setMeditationTicks(0);
            data.setMeditating(false);
            data.setTalent(CultivationTalent.MORTAL);
            data.setTrait(CultivationTrait.DISCIPLINADO);
            data.setAuraColor(AuraColor.GRAY);
            data.setDefenseBonus(0.0D);
            data.setMissionHealthBonus(0.0D);
            data.setMissionDefenseBonus(0.0D);
            data.setPermanentQiGainMultiplier(1.0D);
            data.setTalentRolled(false);
            data.setRemainingRerolls(0);
            data.setCurrentQuestId(1);
            data.setActiveMainQuestIndex(0);
            data.setQuestQiProgress(0);
            data.setQuestStatus(0);
            data.setMissionData(new CompoundTag());
            data.setPendingReward(PendingReward.NONE);
            // Reads the trait set a few lines earlier, so the defense multiplier comes from
            // DISCIPLINADO. Moving this line above setTrait would take the multiplier from the old
            // trait instead.
            data.setDefenseMultiplier(data.getTrait().getDefenseMultiplier());
            data.setHasQiFist(false);
            data.resetSimulatedCultivation();
            // Modifiers are applied only after all fields are reset, so the bonuses just zeroed no
            // longer count.
            CultivationAttributes.applyEffectiveModifiers(player, data);
            ModNetwork.syncToTrackingAndSelf(player);
        });
        source.m_288197_(() -> Component.m_237115_("command.xianxia_cultivation.reset"), true);
        return 1;
    }

    private static int giveItems(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        // Hands out five stacks: one pill, one cauldron and 64 of each herb tier, each through
        // giveOrDrop.
        giveOrDrop(player, new ItemStack(ModItems.QI_UNLOCKING_PILL.get()));
        giveOrDrop(player, new ItemStack(ModItems.ALCHEMY_CAULDRON.get()));
        giveOrDrop(player, new ItemStack(ModItems.SPIRIT_HERB_TIER_1.get(), 64));
        giveOrDrop(player, new ItemStack(ModItems.SPIRIT_HERB_TIER_2.get(), 64));
        giveOrDrop(player, new ItemStack(ModItems.SPIRIT_HERB_TIER_3.get(), 64));
        source.m_288197_(() -> Component.m_237115_("command.xianxia_cultivation.give_items"), true);
        return 1;
    }

    private static int reroll(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        // Reroll rules and their limits live in CommonForgeEvents; this handler always reports
        // success.
        CommonForgeEvents.rerollTalent(player);
        source.m_288197_(() -> Component.m_237115_("command.xianxia_cultivation.reroll"), true);
        return 1;
    }

    private static int setTalent(CommandSourceStack source, String talentName, String traitName) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        // Talent and trait are both parsed before setTalentAndTrait runs, so a bad trait name
        // never leaves a new talent half-applied.
        CultivationTalent talent = parseTalent(talentName);
        CultivationTrait trait = parseTrait(traitName);
        CommonForgeEvents.setTalentAndTrait(player, talent, trait);
        source.m_288197_(() -> Component.m_237110_(
                "command.xianxia_cultivation.set_talent",
                Component.m_237115_(talent.getTranslationKey()),
                Component.m_237115_(trait.getTranslationKey())), true);
        return 1;
    }

    private static int addRerolls(CommandSourceStack source, int amount) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        // The amount is passed straight through, so a negative value can lower the reroll count.
        CommonForgeEvents.addRerolls(player, amount);
        source.m_288197_(() -> Component.m_237110_("command.xianxia_cultivation.add_rerolls", amount), true);
        return 1;
    }

    private static int addAbility(CommandSourceStack source, String abilityName) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        // Checks the ability name before the capability is touched; qi_fist is the only name
        // accepted.
        validateAbilityName(abilityName);

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setHasQiFist(true);
            // Level is raised to at least 1 and XP floored at 0, so an ability the player already
            // has keeps higher values.
            data.setQiFistLevel(Math.max(1, data.getQiFistLevel()));
            data.setQiFistXp(Math.max(0, data.getQiFistXp()));
            ModNetwork.syncToTrackingAndSelf(player);
        });

        source.m_288197_(() -> Component.m_237110_(
                "command.xianxia_cultivation.add_ability",
                Component.m_237115_("cultivation.screen.skills.qi_fist_name")), true);
        return 1;
    }

    private static int addAbilityXp(CommandSourceStack source, String abilityName, int amount) throws CommandSyntaxException {
        ServerPlayer player = getPlayer(source);
        validateAbilityName(abilityName);

        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data -> {
            data.setHasQiFist(true);
            // The level is captured before XP is added so the max-level notice can tell "already
            // capped" apart from "gained nothing yet". addQiFistXp returns the number of levels
            // gained. For example, going from level 3 to 5 returns 2, and the message shows level
            // 5.
            int before = data.getQiFistLevel();
            int levels = data.addQiFistXp(amount);
            ModNetwork.syncToTrackingAndSelf(player);

            if (levels > 0) {
                player.m_213846_(Component.m_237110_(
                        "message.xianxia_cultivation.qi_fist_level_up",
                        data.getQiFistLevel()));
            } else if (before >= CultivationData.MAX_QI_FIST_LEVEL) {
                player.m_5661_(Component.m_237110_(
                        "command.xianxia_cultivation.addxp_max",
                        Component.m_237115_("cultivation.screen.skills.qi_fist_name")), true);
            }
        });

        // The source always gets this feedback with the requested amount, even when the XP
        // produced no level.
        source.m_288197_(() -> Component.m_237110_(
                "command.xianxia_cultivation.addxp",
                amount,
                Component.m_237115_("cultivation.screen.skills.qi_fist_name")), true);
        return 1;
    }

    /**
     * Declared to throw CommandSyntaxException, so every handler that calls it first stops there
     * when the source cannot supply a player.
     */
    private static ServerPlayer getPlayer(CommandSourceStack source) throws CommandSyntaxException {
        return source.m_81375_();
    }

    /**
     * Drops trailing zeros without switching to exponent form. For example, 1.50 becomes "1.5",
     * 2.0 becomes "2", and 10.0 becomes "10" rather than "1E+1".
     */
    private static String formatDecimal(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    private static void giveOrDrop(ServerPlayer player, ItemStack stack) {
        // Only when the first call on the player returns false does the same stack go to the
        // fallback call.
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * The required Qi from CultivationQiMath for a realm and stage also serves as that stage's max
     * Qi.
     */
    private static int maxQiForRealmStage(ICultivationData data, CultivationRealm realm, int stage) {
        return CultivationQiMath.getRequiredQi(realm, stage);
    }

    private static CultivationRealm realmFromId(int realmId) throws CommandSyntaxException {
        // The returned realm's command id is compared with the requested one, so any id that
        // byCommandId does not map back to itself raises INVALID_REALM.
        CultivationRealm realm = CultivationRealm.byCommandId(realmId);
        if (realm.getCommandId() != realmId) {
            throw INVALID_REALM.create();
        }
        return realm;
    }

    private static int validateStage(CultivationRealm realm, int stageId) throws CommandSyntaxException {
        // Only MORTAL allows stage 0; every other realm starts at stage 1 and ends at its own
        // getMaxStage. For example, Qi Condensation with stage 0 is rejected.
        int minStage = realm == CultivationRealm.MORTAL ? 0 : 1;
        int maxStage = realm.getMaxStage();

        if (stageId < minStage || stageId > maxStage) {
            throw INVALID_STAGE.create();
        }
        return stageId;
    }

    // Accepts either a numeric tier or a talent name (plus a few accepted aliases).
    private static CultivationTalent parseTalent(String talentName) throws CommandSyntaxException {
        try {
            // The numeric path returns the first talent, in declaration order, whose tier equals
            // the number.
            int tier = Integer.parseInt(talentName);
            for (CultivationTalent talent : CultivationTalent.values()) {
                if (talent.getTier() == tier) {
                    return talent;
                }
            }
            // This throw is inside the try block but not caught here, because the catch handles
            // only NumberFormatException.
            throw INVALID_TALENT.create();
        } catch (NumberFormatException exception) {
            // A byName result is accepted only if its enum name matches the input ignoring case,
            // or if the input is one of four aliases. For those aliases, whatever byName returned
            // is used.
            CultivationTalent talent = CultivationTalent.byName(talentName);
            if (talent.name().equalsIgnoreCase(talentName)
                    || talentName.equalsIgnoreCase("bad")
                    || talentName.equalsIgnoreCase("good")
                    || talentName.equalsIgnoreCase("excellent")
                    || talentName.equalsIgnoreCase("impuro")) {
                return talent;
            }
            throw INVALID_TALENT.create();
        }
    }

    private static CultivationTrait parseTrait(String traitName) throws CommandSyntaxException {
        // byCommandName returning null means the name is unknown, which becomes INVALID_TRAIT.
        CultivationTrait trait = CultivationTrait.byCommandName(traitName);
        if (trait == null) {
            throw INVALID_TRAIT.create();
        }
        return trait;
    }

    private static void validateAbilityName(String abilityName) throws CommandSyntaxException {
        // The comparison ignores case, so "QI_FIST" is accepted as well as "qi_fist".
        if (!"qi_fist".equalsIgnoreCase(abilityName)) {
            throw INVALID_ABILITY.create();
        }
    }
}
