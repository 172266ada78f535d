/*
 * Sets up one Forge SimpleChannel for the mod and wraps its sends in static helpers, so callers
 * never build distributor targets themselves. register must run before any helper sends, because
 * each packet class needs its discriminator and its encode, decode and handle functions bound
 * first. Server-side helpers take a ServerPlayer or entity and pick a PacketDistributor target:
 * either one player, or everyone tracking an entity plus the entity itself. The remaining helpers
 * build a serverbound packet and call sendToServer. Cultivation sync helpers read the capability
 * and send nothing when it is absent.
 */
package com.example.xianxia_cultivation.network;

import com.example.xianxia_cultivation.capability.AuraColor;
import com.example.xianxia_cultivation.capability.CultivationProvider;
import com.example.xianxia_cultivation.client.ClientSectCache;
import com.example.xianxia_cultivation.sect.Sect;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class ModNetwork {
    /**
     * Protocol version offered to peers. Both acceptance predicates below require an exact string
     * match, so a client and a server holding different values refuse each other on this channel.
     */
    private static final String PROTOCOL = "20";
    /**
     * Channel id is xianxia_cultivation:main; the first lambda supplies the local version, and the
     * second and third check the version a peer reports.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("xianxia_cultivation", "main"),
            () -> PROTOCOL,
            protocol -> PROTOCOL.equals(protocol),
            protocol -> PROTOCOL.equals(protocol)
    );

    private ModNetwork() {
    }

    /**
     * Discriminators come from id++ in call order, so the twenty general packets get ids 0 to 19
     * and the six sect packets get 20 to 25. Client and server must register the same list in the
     * same order. Inserting or removing a line shifts every later id, while appending at the end
     * keeps the existing ones.
     */
    public static void register() {
        int id = 0;
        CHANNEL.registerMessage(id++, CultivationSyncPacket.class, CultivationSyncPacket::encode, CultivationSyncPacket::decode, CultivationSyncPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundQiGatheringPacket.class, ServerboundQiGatheringPacket::encode, ServerboundQiGatheringPacket::decode, ServerboundQiGatheringPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundBreakthroughPacket.class, ServerboundBreakthroughPacket::encode, ServerboundBreakthroughPacket::decode, ServerboundBreakthroughPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundDamageNumberPacket.class, ClientboundDamageNumberPacket::encode, ClientboundDamageNumberPacket::decode, ClientboundDamageNumberPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundAdvancementEffectPacket.class, ClientboundAdvancementEffectPacket::encode, ClientboundAdvancementEffectPacket::decode, ClientboundAdvancementEffectPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundOpenTalentRollScreenPacket.class, ClientboundOpenTalentRollScreenPacket::encode, ClientboundOpenTalentRollScreenPacket::decode, ClientboundOpenTalentRollScreenPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRollTalentPacket.class, ServerboundRollTalentPacket::encode, ServerboundRollTalentPacket::decode, ServerboundRollTalentPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRerollAttributePacket.class, ServerboundRerollAttributePacket::encode, ServerboundRerollAttributePacket::decode, ServerboundRerollAttributePacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestCultivationSyncPacket.class, ServerboundRequestCultivationSyncPacket::encode, ServerboundRequestCultivationSyncPacket::decode, ServerboundRequestCultivationSyncPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundConfirmAwakeningPacket.class, ServerboundConfirmAwakeningPacket::encode, ServerboundConfirmAwakeningPacket::decode, ServerboundConfirmAwakeningPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundPowerConcealmentPacket.class, ServerboundPowerConcealmentPacket::encode, ServerboundPowerConcealmentPacket::decode, ServerboundPowerConcealmentPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundClaimQuestRewardPacket.class, ServerboundClaimQuestRewardPacket::encode, ServerboundClaimQuestRewardPacket::decode, ServerboundClaimQuestRewardPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundResolveMissionRewardPacket.class, ServerboundResolveMissionRewardPacket::encode, ServerboundResolveMissionRewardPacket::decode, ServerboundResolveMissionRewardPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundMissionActionPacket.class, ServerboundMissionActionPacket::encode, ServerboundMissionActionPacket::decode, ServerboundMissionActionPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundSuppressionActionPacket.class, ServerboundSuppressionActionPacket::encode, ServerboundSuppressionActionPacket::decode, ServerboundSuppressionActionPacket::handle);
        CHANNEL.registerMessage(id++, ClientboundScreenShakePacket.class, ClientboundScreenShakePacket::encode, ClientboundScreenShakePacket::decode, ClientboundScreenShakePacket::handle);
        CHANNEL.registerMessage(id++, ClientboundDaoGainPacket.class, ClientboundDaoGainPacket::encode, ClientboundDaoGainPacket::decode, ClientboundDaoGainPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundToggleSkillPacket.class, ServerboundToggleSkillPacket::encode, ServerboundToggleSkillPacket::decode, ServerboundToggleSkillPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundInspectEntityPacket.class, ServerboundInspectEntityPacket::encode, ServerboundInspectEntityPacket::decode, ServerboundInspectEntityPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundConfirmCharacterCreationPacket.class, ServerboundConfirmCharacterCreationPacket::encode, ServerboundConfirmCharacterCreationPacket::decode, ServerboundConfirmCharacterCreationPacket::handle);

        // Sect (宗门) packets
        CHANNEL.registerMessage(id++, ClientboundSectDataPacket.class, ClientboundSectDataPacket::encode, ClientboundSectDataPacket::decode, ClientboundSectDataPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundRequestSectDataPacket.class, ServerboundRequestSectDataPacket::encode, ServerboundRequestSectDataPacket::decode, ServerboundRequestSectDataPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundCreateSectPacket.class, ServerboundCreateSectPacket::encode, ServerboundCreateSectPacket::decode, ServerboundCreateSectPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundDonateSectQiPacket.class, ServerboundDonateSectQiPacket::encode, ServerboundDonateSectQiPacket::decode, ServerboundDonateSectQiPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundUnlockSectPerkPacket.class, ServerboundUnlockSectPerkPacket::encode, ServerboundUnlockSectPerkPacket::decode, ServerboundUnlockSectPerkPacket::handle);
        CHANNEL.registerMessage(id++, ServerboundSectManagementPacket.class, ServerboundSectManagementPacket::encode, ServerboundSectManagementPacket::decode, ServerboundSectManagementPacket::handle);
    }

    /**
     * Sends the player's cultivation state both to the player and to every client tracking the
     * player, so nearby players see the change too. If the capability is missing, nothing is sent.
     */
    public static void syncToTrackingAndSelf(ServerPlayer player) {
        player.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                CHANNEL.send(
                        PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                        CultivationSyncPacket.from(player, data)
                )
        );
    }

    /**
     * Builds the packet from observed's data but delivers it only to recipient. Observed's own
     * client does not receive it.
     */
    public static void syncPlayerDataTo(ServerPlayer observed, ServerPlayer recipient) {
        observed.getCapability(CultivationProvider.CULTIVATION).ifPresent(data ->
                CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> recipient),
                        CultivationSyncPacket.from(observed, data)
                )
        );
    }

    /**
     * This and the other sendToServer helpers are client-side calls. They only build the packet
     * from their arguments and do not check them.
     */
    public static void sendQiGathering(boolean gathering) {
        CHANNEL.sendToServer(new ServerboundQiGatheringPacket(gathering));
    }

    public static void sendBreakthroughRequest() {
        CHANNEL.sendToServer(new ServerboundBreakthroughPacket());
    }

    /**
     * The number is placed at the entity's m_20185_ and m_20189_ values. Its height is m_20186_
     * plus m_20206_ plus 0.25, so values of 64 and 1.8 give 66.05. Tracking clients receive it,
     * and so does the entity itself when it is a player.
     */
    public static void sendDamageNumber(LivingEntity entity, float amount, boolean critical) {
        CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
                new ClientboundDamageNumberPacket(amount, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() + 0.25D, entity.m_20189_(), critical)
        );
    }

    /**
     * Unlike damage numbers, the effect uses the player's position without any vertical offset.
     */
    public static void sendAdvancementEffect(ServerPlayer player, ClientboundAdvancementEffectPacket.EffectType type) {
        CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ClientboundAdvancementEffectPacket(type, player.m_20185_(), player.m_20186_(), player.m_20189_())
        );
    }

    /**
     * Carries no payload and goes only to this player.
     */
    public static void openTalentRollScreen(ServerPlayer player) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundOpenTalentRollScreenPacket()
        );
    }

    public static void sendTalentRollRequest() {
        CHANNEL.sendToServer(new ServerboundRollTalentPacket());
    }

    public static void sendRerollAttributeRequest(ServerboundRerollAttributePacket.RerollType type) {
        CHANNEL.sendToServer(new ServerboundRerollAttributePacket(type));
    }

    public static void requestCultivationSync() {
        CHANNEL.sendToServer(new ServerboundRequestCultivationSyncPacket());
    }

    public static void requestSectData() {
        CHANNEL.sendToServer(new ServerboundRequestSectDataPacket());
    }

    /**
     * The name is sent as given. The packet's encode and decode both use a limit of 32 for it.
     */
    public static void createSect(String sectName) {
        CHANNEL.sendToServer(new ServerboundCreateSectPacket(sectName));
    }

    /**
     * No range check on amount happens before sending.
     */
    public static void donateSectQi(int amount) {
        CHANNEL.sendToServer(new ServerboundDonateSectQiPacket(amount));
    }

    public static void unlockSectPerk(ServerboundUnlockSectPerkPacket.Perk perk) {
        CHANNEL.sendToServer(new ServerboundUnlockSectPerkPacket(perk));
    }

    /**
     * The action decides which of sectName and targetPlayerName matter. Both strings are always
     * sent.
     */
    public static void manageSect(ServerboundSectManagementPacket.Action action, String sectName, String targetPlayerName) {
        CHANNEL.sendToServer(new ServerboundSectManagementPacket(action, sectName, targetPlayerName));
    }

    public static void sendConfirmAwakening(AuraColor auraColor) {
        CHANNEL.sendToServer(new ServerboundConfirmAwakeningPacket(auraColor));
    }

    /**
     * The packet encodes each name with a limit of 24.
     */
    public static void sendConfirmCharacterCreation(String firstName, String surname, AuraColor auraColor) {
        CHANNEL.sendToServer(new ServerboundConfirmCharacterCreationPacket(firstName, surname, auraColor));
    }

    public static void sendPowerConcealmentScroll(int stageDelta) {
        CHANNEL.sendToServer(new ServerboundPowerConcealmentPacket(stageDelta));
    }

    public static void claimQuestReward() {
        CHANNEL.sendToServer(new ServerboundClaimQuestRewardPacket());
    }

    public static void resolveMissionTraitReward(int missionId, boolean accept) {
        CHANNEL.sendToServer(new ServerboundResolveMissionRewardPacket(missionId, accept));
    }

    public static void sendMissionAction(int missionId, ServerboundMissionActionPacket.Action action) {
        CHANNEL.sendToServer(new ServerboundMissionActionPacket(missionId, action));
    }

    public static void sendSuppressionAction() {
        CHANNEL.sendToServer(new ServerboundSuppressionActionPacket());
    }

    /**
     * Both toggle helpers share ServerboundToggleSkillPacket and differ only in the Skill constant
     * they pass.
     */
    public static void toggleFlightSkill() {
        CHANNEL.sendToServer(new ServerboundToggleSkillPacket(ServerboundToggleSkillPacket.Skill.FLIGHT));
    }

    public static void toggleQiFistSkill() {
        CHANNEL.sendToServer(new ServerboundToggleSkillPacket(ServerboundToggleSkillPacket.Skill.QI_FIST));
    }

    /**
     * Only the numeric entity id crosses the wire, not the entity.
     */
    public static void inspectEntity(int entityId) {
        CHANNEL.sendToServer(new ServerboundInspectEntityPacket(entityId));
    }

    /**
     * Delivered to this one player only, so other clients do not shake.
     */
    public static void sendScreenShake(ServerPlayer player, int durationTicks, float magnitude) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundScreenShakePacket(durationTicks, magnitude)
        );
    }

    public static void sendDaoGain(ServerPlayer player, double amount) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundDaoGainPacket(amount)
        );
    }

    /**
     * Sends the recipient a sect packet with an empty name, level 0, vault 0, both flags false and
     * no members.
     */
    public static void sendEmptySectData(ServerPlayer player) {
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new ClientboundSectDataPacket("", 0, 0D, false, false, List.of())
        );
    }

    /**
     * Turns the sect's member map into list entries. The resulting order follows the map's
     * iteration order.
     */
    public static void sendSectData(ServerPlayer recipient, Sect sect) {
        List<ClientSectCache.MemberEntry> members = sect.getMembers().entrySet().stream()
                .map(e -> {
                    var uuid = e.getKey();
                    // Looks up the member's UUID through the recipient's
                    // m_20194_().m_6846_().m_11259_ chain. A null result marks the member as
                    // offline.
                    ServerPlayer online = recipient.m_20194_().m_6846_().m_11259_(uuid);
                    // Offline members fall back to the first 8 characters of the UUID string. For
                    // example, 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567.
                    String name = online != null ? online.m_36316_().getName() : uuid.toString().substring(0,8);
                    return new ClientSectCache.MemberEntry(uuid, name, e.getValue(), online != null);
                })
                .toList();
        // The summary fields are read from the sect at send time and go only to recipient.
        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> recipient),
                new ClientboundSectDataPacket(sect.getSectName(), sect.getLevel(),
                        sect.getSectQiVault(), sect.hasQiRegenBuff(), sect.hasDefenseBuff(), members)
        );
    }
}
