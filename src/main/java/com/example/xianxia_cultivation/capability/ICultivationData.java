/*
 * Describes the per-player cultivation state kept as a Forge capability. It covers realm and
 * stage, a separate simulated realm and stage, talent, trait, identity and sect, defense values,
 * quest and mission progress, Qi and its gain multipliers, stamina, meditation, flight and the Qi
 * fist skill. Because it extends INBTSerializable over CompoundTag, each implementation also
 * writes and reads this state as NBT. Most members are plain accessors, and the default methods
 * are small helpers that hand the maths to CultivationQiMath and CustomDefenseSystem, passing this
 * object.
 */
package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.common.CustomDefenseSystem;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.INBTSerializable;

public interface ICultivationData extends INBTSerializable<CompoundTag> {
    CultivationRealm getRealm();

    void setRealm(CultivationRealm realm);

    int getCultivationStage();

    void setCultivationStage(int stage);

    /**
     * The simulated realm and stage are stored apart from the real ones returned by getRealm and
     * getCultivationStage, and have their own setter, adjustment, reset and clamp methods.
     */
    CultivationRealm getSimulatedRealm();

    int getSimulatedStage();

    void setSimulatedCultivation(CultivationRealm realm, int stage);

    boolean adjustSimulatedCultivation(int stageDelta);

    void resetSimulatedCultivation();

    void clampSimulatedCultivation();

    CultivationTalent getTalent();

    void setTalent(CultivationTalent talent);

    CultivationTrait getTrait();

    void setTrait(CultivationTrait trait);

    AuraColor getAuraColor();

    void setAuraColor(AuraColor auraColor);

    String getFirstName();

    void setFirstName(String firstName);

    String getSurname();

    void setSurname(String surname);

    String getCurrentSect();

    void setCurrentSect(String currentSect);

    SectRank getSectRank();

    void setSectRank(SectRank sectRank);

    /**
     * Both names must be non-blank, and the getters must never return null, since isBlank would
     * then throw a NullPointerException.
     */
    default boolean hasCharacterIdentity() {
        return !this.getFirstName().isBlank() && !this.getSurname().isBlank();
    }

    double getDefenseMultiplier();

    void setDefenseMultiplier(double defenseMultiplier);

    double getDefenseBonus();

    void setDefenseBonus(double defenseBonus);

    double getMissionHealthBonus();

    void setMissionHealthBonus(double missionHealthBonus);

    double getMissionDefenseBonus();

    void setMissionDefenseBonus(double missionDefenseBonus);

    void recalculateDefenseBonus();

    void updateDefenseOnLevelUp(int newStageInRealm, boolean realmBreakthrough);

    /**
     * These three defaults only forward to CustomDefenseSystem. Armor and total defense need the
     * player, while the base cultivation part is given only this data.
     */
    default double getBaseCultivationDefense() {
        return CustomDefenseSystem.cultivationDefense(this);
    }

    default double getCustomArmorDefense(Player player) {
        return CustomDefenseSystem.customArmorDefense(player);
    }

    default double getTotalDefense(Player player) {
        return CustomDefenseSystem.totalDefense(player, this);
    }

    boolean hasRolledTalent();

    void setTalentRolled(boolean talentRolled);

    int getRemainingRerolls();

    void setRemainingRerolls(int remainingRerolls);

    int getCurrentQuestId();

    void setCurrentQuestId(int currentQuestId);

    int getActiveMainQuestIndex();

    void setActiveMainQuestIndex(int activeMainQuestIndex);

    int getQuestQiProgress();

    void setQuestQiProgress(int questQiProgress);

    int getQuestStatus();

    void setQuestStatus(int questStatus);

    CompoundTag getMissionData();

    void setMissionData(CompoundTag missionData);

    PendingReward getPendingReward();

    void setPendingReward(PendingReward pendingReward);

    int getQi();

    void setQi(int qi);

    /**
     * Zero and negative amounts are ignored. A positive amount is first scaled by
     * CultivationQiMath.modifiedQiGain, and the result is added to current Qi. This method makes
     * no check against getMaxQi before calling setQi.
     */
    default void addQi(int amount) {
        if (amount > 0) {
            this.setQi(this.getQi() + CultivationQiMath.modifiedQiGain(this, amount));
        }
    }

    int getMaxQi();

    void setMaxQi(int maxQi);

    double getQiRegen();

    void setQiRegen(double qiRegen);

    void recalculateQiRegen();

    double getPermanentQiGainMultiplier();

    void setPermanentQiGainMultiplier(double permanentQiGainMultiplier);

    /**
     * Only positive amounts are added, so this helper can never lower the multiplier; use the
     * setter for that.
     */
    default void addPermanentQiGainMultiplier(double amount) {
        if (amount > 0.0D) {
            this.setPermanentQiGainMultiplier(this.getPermanentQiGainMultiplier() + amount);
        }
    }

    double getTemporaryQiGainMultiplier();

    void setTemporaryQiGainMultiplier(double temporaryQiGainMultiplier);

    int getTemporaryQiGainMultiplierTicks();

    void setTemporaryQiGainMultiplierTicks(int temporaryQiGainMultiplierTicks);

    int getRealmProgress();

    void setRealmProgress(int realmProgress);

    int getRealmProgressRequired();

    void setRealmProgressRequired(int realmProgressRequired);

    double getDaoComprehension();

    void setDaoComprehension(double daoComprehension);

    /**
     * Unlike addQi and addPermanentQiGainMultiplier, this has no sign check, so a negative amount
     * lowers comprehension.
     */
    default void addDaoComprehension(double amount) {
        this.setDaoComprehension(this.getDaoComprehension() + amount);
    }

    int getStamina();

    void setStamina(int stamina);

    int getMaxStamina();

    void setMaxStamina(int maxStamina);

    int getMeditationTicks();

    void setMeditationTicks(int meditationTicks);

    boolean isMeditating();

    void setMeditating(boolean meditating);

    boolean isFlightEnabled();

    void setFlightEnabled(boolean flightEnabled);

    boolean hasQiFist();

    void setHasQiFist(boolean hasQiFist);

    boolean isQiFistActive();

    void setQiFistActive(boolean qiFistActive);

    void toggleQiFistActive();

    int getQiFistLevel();

    void setQiFistLevel(int qiFistLevel);

    int getQiFistXp();

    void setQiFistXp(int qiFistXp);

    int getQiFistXpRequired();

    int addQiFistXp(int amount);

    boolean isCultivator();

    void copyFrom(ICultivationData other);
}
