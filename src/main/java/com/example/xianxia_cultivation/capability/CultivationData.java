/*
 * Holds one player's cultivation state and keeps every stored value inside its allowed range
 * through its setters. That state covers realm and stage, a capped "simulated" rank, talent,
 * trait, names, sect, quest counters, qi, stamina and the Qi Fist skill. Setters for realm, stage,
 * talent, trait and the qi multipliers also call recalculateQiRegen, and changes to realm or stage
 * reset the simulated rank, which recomputes the defense bonus. copyFrom moves another instance's
 * state through the same setters in a fixed order. serializeNBT and deserializeNBT write and read
 * each field under its own key in a CompoundTag, with defaults and clamps on load.
 */
package com.example.xianxia_cultivation.capability;

import com.example.xianxia_cultivation.common.CultivationAttributes;
import com.example.xianxia_cultivation.common.CultivationQiMath;
import com.example.xianxia_cultivation.mission.PendingReward;
import com.example.xianxia_cultivation.sect.SectRank;

import net.minecraft.nbt.CompoundTag;

public class CultivationData implements ICultivationData {
    /**
     * Highest Qi Fist level; at this level the required XP is 0 and addQiFistXp gives no more XP
     * or levels.
     */
    public static final int MAX_QI_FIST_LEVEL = 5;

    private CultivationRealm realm = CultivationRealm.MORTAL;
    /**
     * Stage inside the current realm, kept between 0 and realm.getMaxStage() by every setter that
     * writes it.
     */
    private int cultivationStage;
    /**
     * Simulated realm and stage form a rank at or below the true one, and the defense bonus is
     * computed from it; setSimulatedPowerRank and clampSimulatedCultivation give MORTAL stage 0
     * whenever the true realm is mortal.
     */
    private CultivationRealm simulatedRealm = CultivationRealm.MORTAL;
    private int simulatedStage;
    private CultivationTalent talent = CultivationTalent.MORTAL;
    private CultivationTrait trait = CultivationTrait.DISCIPLINADO;
    private AuraColor auraColor = AuraColor.GRAY;
    private String firstName = "";
    private String surname = "";
    private String currentSect = "";
    private SectRank sectRank = SectRank.NONE;
    /**
     * Starts as the default trait's multiplier; setTrait replaces it, and copyFrom or a saved
     * value can then override it.
     */
    private double defenseMultiplier = trait.getDefenseMultiplier();
    /**
     * Derived value, normally written by recalculateDefenseBonus from the simulated rank; the
     * setter only floors it at 0.
     */
    private double defenseBonus;
    private double missionHealthBonus;
    private double missionDefenseBonus;
    private boolean talentRolled;
    private int remainingRerolls;
    private int currentQuestId = 1;
    private int activeMainQuestIndex;
    private int questQiProgress;
    private int questStatus;
    private CompoundTag missionData = new CompoundTag();
    private PendingReward pendingReward = PendingReward.NONE;

    private int qi;
    private int maxQi;
    private double qiRegen;
    private double permanentQiGainMultiplier = 1.0D;
    private double temporaryQiGainMultiplier = 1.0D;
    /**
     * Remaining duration of the temporary multiplier; while it is 0 the getter reports 1.0
     * whatever multiplier is stored.
     */
    private int temporaryQiGainMultiplierTicks;
    private int realmProgress;
    /**
     * Never below 1, and realmProgress is always clamped to at most this value.
     */
    private int realmProgressRequired = 1000;
    private double daoComprehension;

    private int stamina;
    private int maxStamina = 100;
    private int meditationTicks;
    private boolean meditating;
    /**
     * Defaults to true, and loading also gives true when the tag has no FlightEnabled entry.
     */
    private boolean flightEnabled = true;
    private boolean hasQiFist;
    private boolean qiFistActive;
    private int qiFistLevel = 1;
    private int qiFistXp;

    @Override
    public CultivationRealm getRealm() {
        return this.realm;
    }

    @Override
    public void setRealm(CultivationRealm realm) {
        // A null realm falls back to MORTAL, and the stage is re-clamped to the new realm's
        // maximum, so stage 7 moved into a realm whose maximum is 3 becomes 3.
        this.realm = realm == null ? CultivationRealm.MORTAL : realm;
        this.cultivationStage = Math.max(0, Math.min(this.realm.getMaxStage(), this.cultivationStage));
        // The old simulated rank could exceed the new true rank, so it is reset before the qi
        // regeneration is recomputed from this object's state.
        this.resetSimulatedCultivation();
        this.recalculateQiRegen();
    }

    @Override
    public int getCultivationStage() {
        return this.cultivationStage;
    }

    @Override
    public void setCultivationStage(int stage) {
        // The clamp uses the current realm's maximum, so callers must set the realm before the
        // stage, as copyFrom does.
        int max = this.realm.getMaxStage();
        this.cultivationStage = Math.max(0, Math.min(max, stage));
        this.resetSimulatedCultivation();
        this.recalculateQiRegen();
    }

    @Override
    public CultivationRealm getSimulatedRealm() {
        return this.simulatedRealm;
    }

    @Override
    public int getSimulatedStage() {
        return this.simulatedStage;
    }

    @Override
    public void setSimulatedCultivation(CultivationRealm realm, int stage) {
        // Realm and stage are folded into one power rank so that the cap can be compared across
        // realm boundaries.
        this.setSimulatedPowerRank(CultivationRealm.powerRank(realm, stage));
    }

    @Override
    public boolean adjustSimulatedCultivation(int delta) {
        // Mortals have no simulated rank to move, so the call is a no-op that returns false; the
        // result tells the caller whether the rank changed.
        if (delta == 0 || this.realm == CultivationRealm.MORTAL) {
            return false;
        }
        int currentRank = CultivationRealm.powerRank(this.simulatedRealm, this.simulatedStage);
        int maxRank = this.truePowerRank();
        // The new rank stays between 1 and the true rank: at true rank 6, current 5 with delta +3
        // gives 6, and delta -10 gives 1. Being already at that bound returns false.
        int nextRank = Math.max(1, Math.min(maxRank, currentRank + delta));
        if (nextRank == currentRank) {
            return false;
        }
        this.setSimulatedPowerRank(nextRank);
        return true;
    }

    @Override
    public void resetSimulatedCultivation() {
        this.simulatedRealm = this.realm;
        // A cultivator can hold stage 0 through setCultivationStage, so the simulated stage is
        // raised to at least 1 outside the mortal realm.
        this.simulatedStage = this.realm == CultivationRealm.MORTAL
                ? 0
                : Math.max(1, Math.min(this.realm.getMaxStage(), this.cultivationStage));
        this.recalculateDefenseBonus();
    }

    @Override
    public void clampSimulatedCultivation() {
        if (this.realm == CultivationRealm.MORTAL) {
            this.simulatedRealm = CultivationRealm.MORTAL;
            this.simulatedStage = 0;
            this.recalculateDefenseBonus();
            return;
        }

        int currentRank = CultivationRealm.powerRank(this.simulatedRealm, this.simulatedStage);
        this.setSimulatedPowerRank(Math.max(1, Math.min(this.truePowerRank(), currentRank)));
    }

    @Override
    public CultivationTalent getTalent() {
        return this.talent;
    }

    @Override
    public void setTalent(CultivationTalent talent) {
        this.talent = talent == null ? CultivationTalent.MORTAL : talent;
        this.recalculateQiRegen();
    }

    @Override
    public CultivationTrait getTrait() {
        return this.trait;
    }

    @Override
    public void setTrait(CultivationTrait trait) {
        this.trait = trait == null ? CultivationTrait.DISCIPLINADO : trait;
        // Changing trait overwrites any custom defense multiplier with the trait's own value
        // before qi regeneration is recomputed.
        this.setDefenseMultiplier(this.trait.getDefenseMultiplier());
        this.recalculateQiRegen();
    }

    @Override
    public AuraColor getAuraColor() {
        return this.auraColor;
    }

    @Override
    public void setAuraColor(AuraColor auraColor) {
        this.auraColor = auraColor == null ? AuraColor.GRAY : auraColor;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public void setFirstName(String firstName) {
        this.firstName = sanitizeName(firstName);
    }

    @Override
    public String getSurname() {
        return this.surname;
    }

    @Override
    public void setSurname(String surname) {
        this.surname = sanitizeName(surname);
    }

    @Override
    public String getCurrentSect() {
        return this.currentSect;
    }

    @Override
    public void setCurrentSect(String currentSect) {
        // Sect and rank are linked both ways: a blank sect clears the rank here, and setSectRank
        // with NONE clears the sect.
        this.currentSect = sanitizeSectName(currentSect);
        if (this.currentSect.isBlank()) this.sectRank = SectRank.NONE;
    }

    @Override
    public SectRank getSectRank() {
        return this.sectRank;
    }

    @Override
    public void setSectRank(SectRank sectRank) {
        this.sectRank = sectRank == null ? SectRank.NONE : sectRank;
        if (this.sectRank == SectRank.NONE) this.currentSect = "";
    }

    @Override
    public double getDefenseMultiplier() {
        return this.defenseMultiplier;
    }

    @Override
    public void setDefenseMultiplier(double defenseMultiplier) {
        this.defenseMultiplier = Math.max(0.0D, defenseMultiplier);
    }

    @Override
    public double getDefenseBonus() {
        return this.defenseBonus;
    }

    @Override
    public void setDefenseBonus(double defenseBonus) {
        this.defenseBonus = Math.max(0.0D, defenseBonus);
    }

    @Override
    public double getMissionHealthBonus() {
        return this.missionHealthBonus;
    }

    @Override
    public void setMissionHealthBonus(double missionHealthBonus) {
        this.missionHealthBonus = Math.max(0.0D, missionHealthBonus);
    }

    @Override
    public double getMissionDefenseBonus() {
        return this.missionDefenseBonus;
    }

    @Override
    public void setMissionDefenseBonus(double missionDefenseBonus) {
        this.missionDefenseBonus = Math.max(0.0D, missionDefenseBonus);
    }

    @Override
    public void recalculateDefenseBonus() {
        // The bonus follows the simulated rank, not the true one.
        this.setDefenseBonus(defenseBonusFor(this.simulatedRealm, this.simulatedStage));
    }

    @Override
    public void updateDefenseOnLevelUp(int newStageInRealm, boolean realmBreakthrough) {
        // The given stage is clamped to between 1 and the realm's maximum, so 0 is treated as
        // stage 1.
        int stage = Math.max(1, Math.min(this.realm.getMaxStage(), newStageInRealm));
        this.setDefenseBonus(defenseBonusFor(this.realm, stage));
        this.resetSimulatedCultivation();
    }

    @Override
    public boolean hasRolledTalent() {
        return this.talentRolled;
    }

    @Override
    public void setTalentRolled(boolean talentRolled) {
        this.talentRolled = talentRolled;
    }

    @Override
    public int getRemainingRerolls() {
        return this.remainingRerolls;
    }

    @Override
    public void setRemainingRerolls(int remainingRerolls) {
        // Rerolls are kept between 0 and 99; the quest counters below are clamped to 0–110, 0–10,
        // 0–100 and 0–1 the same way.
        this.remainingRerolls = Math.max(0, Math.min(99, remainingRerolls));
    }

    @Override
    public int getCurrentQuestId() {
        return this.currentQuestId;
    }

    @Override
    public void setCurrentQuestId(int currentQuestId) {
        this.currentQuestId = Math.max(0, Math.min(110, currentQuestId));
    }

    @Override
    public int getActiveMainQuestIndex() {
        return this.activeMainQuestIndex;
    }

    @Override
    public void setActiveMainQuestIndex(int activeMainQuestIndex) {
        this.activeMainQuestIndex = Math.max(0, Math.min(10, activeMainQuestIndex));
    }

    @Override
    public int getQuestQiProgress() {
        return this.questQiProgress;
    }

    @Override
    public void setQuestQiProgress(int questQiProgress) {
        this.questQiProgress = Math.max(0, Math.min(100, questQiProgress));
    }

    @Override
    public int getQuestStatus() {
        return this.questStatus;
    }

    @Override
    public void setQuestStatus(int questStatus) {
        this.questStatus = Math.max(0, Math.min(1, questStatus));
    }

    @Override
    public CompoundTag getMissionData() {
        return this.missionData.m_6426_();
    }

    @Override
    public void setMissionData(CompoundTag missionData) {
        this.missionData = missionData == null ? new CompoundTag() : missionData.m_6426_();
    }

    @Override
    public PendingReward getPendingReward() {
        return this.pendingReward;
    }

    @Override
    public void setPendingReward(PendingReward pendingReward) {
        this.pendingReward = pendingReward == null ? PendingReward.NONE : pendingReward;
    }

    @Override
    public int getQi() {
        return this.qi;
    }

    @Override
    public void setQi(int qi) {
        // Qi is clamped to between 0 and maxQi, so maxQi must be set first; otherwise a restored
        // qi value would be cut to the old maximum.
        this.qi = Math.max(0, Math.min(qi, this.maxQi));
    }

    @Override
    public int getMaxQi() {
        return this.maxQi;
    }

    @Override
    public void setMaxQi(int maxQi) {
        this.maxQi = Math.max(0, maxQi);
        // Re-clamps current qi against the new maximum: qi 80 with a new maximum of 50 becomes 50.
        this.setQi(this.qi);
    }

    @Override
    public double getQiRegen() {
        return this.qiRegen;
    }

    @Override
    public void setQiRegen(double qiRegen) {
        this.qiRegen = Math.max(0.0D, qiRegen);
    }

    @Override
    public void recalculateQiRegen() {
        // The regeneration formula reads this object's state, so it has to run after the fields it
        // depends on have changed.
        this.setQiRegen(CultivationQiMath.qiRegen(this));
    }

    @Override
    public double getPermanentQiGainMultiplier() {
        return this.permanentQiGainMultiplier;
    }

    @Override
    public void setPermanentQiGainMultiplier(double permanentQiGainMultiplier) {
        // Floored at 1.0, so this multiplier can raise qi gain but never lower it.
        this.permanentQiGainMultiplier = Math.max(1.0D, permanentQiGainMultiplier);
        this.recalculateQiRegen();
    }

    @Override
    public double getTemporaryQiGainMultiplier() {
        // An expired temporary multiplier reads as 1.0 even if a larger value is still stored.
        return this.temporaryQiGainMultiplierTicks > 0 ? this.temporaryQiGainMultiplier : 1.0D;
    }

    @Override
    public void setTemporaryQiGainMultiplier(double temporaryQiGainMultiplier) {
        this.temporaryQiGainMultiplier = Math.max(1.0D, temporaryQiGainMultiplier);
        this.recalculateQiRegen();
    }

    @Override
    public int getTemporaryQiGainMultiplierTicks() {
        return this.temporaryQiGainMultiplierTicks;
    }

    @Override
    public void setTemporaryQiGainMultiplierTicks(int temporaryQiGainMultiplierTicks) {
        this.temporaryQiGainMultiplierTicks = Math.max(0, temporaryQiGainMultiplierTicks);
        // Zero or negative ticks also reset the stored multiplier, so in copyFrom the multiplier
        // is set first and the ticks afterwards.
        if (this.temporaryQiGainMultiplierTicks <= 0) this.temporaryQiGainMultiplier = 1.0D;
        this.recalculateQiRegen();
    }

    @Override
    public int getRealmProgress() {
        return this.realmProgress;
    }

    @Override
    public void setRealmProgress(int realmProgress) {
        // Progress is clamped to between 0 and the current requirement; 431 re-applies that clamp
        // when the requirement changes.
        this.realmProgress = Math.max(0, Math.min(realmProgress, this.realmProgressRequired));
    }

    @Override
    public int getRealmProgressRequired() {
        return this.realmProgressRequired;
    }

    @Override
    public void setRealmProgressRequired(int realmProgressRequired) {
        this.realmProgressRequired = Math.max(1, realmProgressRequired);
        this.setRealmProgress(this.realmProgress);
    }

    @Override
    public double getDaoComprehension() {
        return this.daoComprehension;
    }

    @Override
    public void setDaoComprehension(double daoComprehension) {
        // Dao comprehension is kept within 0 to 100.
        this.daoComprehension = Math.max(0.0D, Math.min(100.0D, daoComprehension));
    }

    @Override
    public int getStamina() {
        return this.stamina;
    }

    @Override
    public void setStamina(int stamina) {
        this.stamina = Math.max(0, Math.min(stamina, this.maxStamina));
    }

    @Override
    public int getMaxStamina() {
        return this.maxStamina;
    }

    @Override
    public void setMaxStamina(int maxStamina) {
        // Maximum stamina is at least 1, and current stamina is re-clamped against it right after.
        this.maxStamina = Math.max(1, maxStamina);
        this.setStamina(this.stamina);
    }

    @Override
    public int getMeditationTicks() {
        return this.meditationTicks;
    }

    @Override
    public void setMeditationTicks(int meditationTicks) {
        this.meditationTicks = Math.max(0, meditationTicks);
    }

    @Override
    public boolean isMeditating() {
        // Remaining meditation ticks count as meditating even when the flag is false; copyFrom and
        // deserializeNBT clear the flag but keep the ticks.
        return this.meditating || this.meditationTicks > 0;
    }

    @Override
    public void setMeditating(boolean meditating) {
        this.meditating = meditating;
    }

    @Override
    public boolean isFlightEnabled() {
        return this.flightEnabled;
    }

    @Override
    public void setFlightEnabled(boolean flightEnabled) {
        this.flightEnabled = flightEnabled;
    }

    @Override
    public boolean hasQiFist() {
        return this.hasQiFist;
    }

    @Override
    public void setHasQiFist(boolean hasQiFist) {
        this.hasQiFist = hasQiFist;
        // Granting the skill keeps the current level, raised to at least 1. Revoking it returns
        // the skill to level 1 with no XP and switches it off.
        if (hasQiFist) {
            this.setQiFistLevel(Math.max(1, this.qiFistLevel));
        } else {
            this.qiFistActive = false;
            this.qiFistLevel = 1;
            this.qiFistXp = 0;
        }
    }

    @Override
    public boolean isQiFistActive() {
        // Reports active only while the skill is owned, and the setter below refuses activation
        // without it.
        return this.hasQiFist && this.qiFistActive;
    }

    @Override
    public void setQiFistActive(boolean qiFistActive) {
        this.qiFistActive = this.hasQiFist && qiFistActive;
    }

    @Override
    public void toggleQiFistActive() {
        this.setQiFistActive(!this.isQiFistActive());
    }

    @Override
    public int getQiFistLevel() {
        return this.qiFistLevel;
    }

    @Override
    public void setQiFistLevel(int qiFistLevel) {
        this.qiFistLevel = Math.max(1, Math.min(MAX_QI_FIST_LEVEL, qiFistLevel));
        // Both branches only floor the XP at 0; XP is not reduced to the new level's requirement
        // here.
        if (this.qiFistLevel >= MAX_QI_FIST_LEVEL) this.qiFistXp = Math.max(0, this.qiFistXp);
        else this.setQiFistXp(this.qiFistXp);
    }

    @Override
    public int getQiFistXp() {
        return this.qiFistXp;
    }

    @Override
    public void setQiFistXp(int qiFistXp) {
        this.qiFistXp = Math.max(0, qiFistXp);
    }

    @Override
    public int getQiFistXpRequired() {
        // The requirement is 100 + (level - 1) * 75 below the maximum level and 0 at it.
        return qiFistXpRequiredFor(this.qiFistLevel);
    }

    @Override
    public int addQiFistXp(int amount) {
        // Returns how many levels were gained. It returns 0 and stores nothing when the skill is
        // not owned, the amount is not positive or the level is already at the maximum.
        if (!this.hasQiFist || amount <= 0 || this.qiFistLevel >= MAX_QI_FIST_LEVEL) return 0;
        int gained = 0;
        this.qiFistXp += amount;
        // The loop allows several level-ups from one grant: level 1 with 0 XP plus 300 reaches
        // level 2 with 200 left (100 spent), then level 3 with 25 left (175 spent), and stops
        // because 250 is needed next, so it returns 2.
        while (this.qiFistLevel < MAX_QI_FIST_LEVEL && this.qiFistXp >= this.getQiFistXpRequired()) {
            this.qiFistXp -= this.getQiFistXpRequired();
            this.qiFistLevel++;
            gained++;
        }
        // XP left over on reaching the top level is discarded.
        if (this.qiFistLevel >= MAX_QI_FIST_LEVEL) this.qiFistXp = 0;
        return gained;
    }

    @Override
    public boolean isCultivator() {
        return this.realm != CultivationRealm.MORTAL;
    }

    @Override
    public void copyFrom(ICultivationData other) {
        // Order matters: the realm must precede the stage because the stage is clamped to the
        // realm's maximum, and the simulated rank must follow both because it is capped at the
        // true rank.
        this.setRealm(other.getRealm());
        this.setCultivationStage(other.getCultivationStage());
        this.setSimulatedCultivation(other.getSimulatedRealm(), other.getSimulatedStage());
        this.setTalent(other.getTalent());
        this.setTrait(other.getTrait());
        this.setAuraColor(other.getAuraColor());
        this.setFirstName(other.getFirstName());
        this.setSurname(other.getSurname());
        // Sect before rank, so a sect paired with a NONE rank ends up empty.
        this.setCurrentSect(other.getCurrentSect());
        this.setSectRank(other.getSectRank());
        this.setDefenseMultiplier(other.getDefenseMultiplier());
        // Overrides the bonus that the earlier setters recalculated with the other instance's
        // stored value.
        this.setDefenseBonus(other.getDefenseBonus());
        this.setMissionHealthBonus(other.getMissionHealthBonus());
        this.setMissionDefenseBonus(other.getMissionDefenseBonus());
        this.setTalentRolled(other.hasRolledTalent());
        this.setRemainingRerolls(other.getRemainingRerolls());
        this.setCurrentQuestId(other.getCurrentQuestId());
        this.setActiveMainQuestIndex(other.getActiveMainQuestIndex());
        this.setQuestQiProgress(other.getQuestQiProgress());
        this.setQuestStatus(other.getQuestStatus());
        this.setMissionData(other.getMissionData());
        this.setPendingReward(other.getPendingReward());
        // Maximum qi before current qi, and later the requirement before progress and maximum
        // stamina before stamina, so each clamp uses the copied limit.
        this.setMaxQi(other.getMaxQi());
        this.setQi(other.getQi());
        this.setQiRegen(other.getQiRegen());
        this.setPermanentQiGainMultiplier(other.getPermanentQiGainMultiplier());
        this.setTemporaryQiGainMultiplier(other.getTemporaryQiGainMultiplier());
        this.setTemporaryQiGainMultiplierTicks(other.getTemporaryQiGainMultiplierTicks());
        this.setRealmProgressRequired(other.getRealmProgressRequired());
        this.setRealmProgress(other.getRealmProgress());
        this.setDaoComprehension(other.getDaoComprehension());
        this.setMaxStamina(other.getMaxStamina());
        this.setStamina(other.getStamina());
        this.setMeditationTicks(other.getMeditationTicks());
        // The meditating flag is not carried over; only the remaining meditation ticks are.
        this.setMeditating(false);
        this.setFlightEnabled(other.isFlightEnabled());
        // Ownership must come first, because setHasQiFist resets level and XP when the skill is
        // absent and setQiFistActive refuses activation without it.
        this.setHasQiFist(other.hasQiFist());
        this.setQiFistLevel(other.getQiFistLevel());
        this.setQiFistXp(other.getQiFistXp());
        this.setQiFistActive(other.isQiFistActive());
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // Enums are written by name, and the raw temporary multiplier is stored rather than the
        // getter's expiry-adjusted value.
        tag.m_128359_("Realm", this.realm.name());
        tag.m_128405_("CultivationStage", this.cultivationStage);
        tag.m_128359_("SimulatedRealm", this.simulatedRealm.name());
        tag.m_128405_("SimulatedStage", this.simulatedStage);
        tag.m_128359_("Talent", this.talent.name());
        tag.m_128359_("Trait", this.trait.name());
        tag.m_128359_("AuraColor", this.auraColor.name());
        tag.m_128359_("FirstName", this.firstName);
        tag.m_128359_("Surname", this.surname);
        tag.m_128359_("CurrentSect", this.currentSect);
        tag.m_128359_("SectRank", this.sectRank.name());
        tag.m_128347_("DefenseMultiplier", this.defenseMultiplier);
        tag.m_128347_("DefenseBonus", this.defenseBonus);
        tag.m_128347_("MissionHealthBonus", this.missionHealthBonus);
        tag.m_128347_("MissionDefenseBonus", this.missionDefenseBonus);
        tag.m_128379_("TalentRolled", this.talentRolled);
        tag.m_128405_("RemainingRerolls", this.remainingRerolls);
        tag.m_128405_("CurrentQuestId", this.currentQuestId);
        tag.m_128405_("ActiveMainQuestIndex", this.activeMainQuestIndex);
        tag.m_128405_("QuestQiProgress", this.questQiProgress);
        tag.m_128405_("QuestStatus", this.questStatus);
        tag.m_128365_("MissionData", this.missionData.m_6426_());
        tag.m_128365_("PendingReward", this.pendingReward.serialize());
        tag.m_128405_("Qi", this.qi);
        tag.m_128405_("MaxQi", this.maxQi);
        tag.m_128347_("QiRegen", this.qiRegen);
        tag.m_128347_("PermanentQiGainMultiplier", this.permanentQiGainMultiplier);
        tag.m_128347_("TemporaryQiGainMultiplier", this.temporaryQiGainMultiplier);
        tag.m_128405_("TemporaryQiGainMultiplierTicks", this.temporaryQiGainMultiplierTicks);
        tag.m_128405_("RealmProgress", this.realmProgress);
        tag.m_128405_("RealmProgressRequired", this.realmProgressRequired);
        tag.m_128347_("DaoComprehension", this.daoComprehension);
        tag.m_128405_("Stamina", this.stamina);
        tag.m_128405_("MaxStamina", this.maxStamina);
        tag.m_128405_("MeditationTicks", this.meditationTicks);
        tag.m_128379_("FlightEnabled", this.flightEnabled);
        tag.m_128379_("HasQiFist", this.hasQiFist);
        tag.m_128379_("QiFistActive", this.qiFistActive);
        tag.m_128405_("QiFistLevel", this.qiFistLevel);
        tag.m_128405_("QiFistXp", this.qiFistXp);
        return tag;
    }

    @Override
    public void deserializeNBT(CompoundTag tag) {
        // The realm is resolved by name through byName, and its maximum then bounds the saved
        // stage.
        this.realm = CultivationRealm.byName(tag.m_128461_("Realm"));
        int maxStage = this.realm.getMaxStage();
        // A saved stage is clamped to the realm's range; without one the stage falls back to 0 for
        // mortals and 1 for every other realm.
        this.cultivationStage = tag.m_128441_("CultivationStage") ? Math.max(0, Math.min(maxStage, tag.m_128451_("CultivationStage"))) : (this.realm == CultivationRealm.MORTAL ? 0 : 1);

        // When either simulated entry exists, the saved rank is restored, with the true stage as
        // the stage fallback, and then capped at the true rank; otherwise the simulated rank
        // simply mirrors the true one.
        if (tag.m_128441_("SimulatedRealm") || tag.m_128441_("SimulatedStage")) {
            this.simulatedRealm = CultivationRealm.byName(tag.m_128461_("SimulatedRealm"));
            this.simulatedStage = tag.m_128441_("SimulatedStage") ? tag.m_128451_("SimulatedStage") : this.cultivationStage;
            this.clampSimulatedCultivation();
        } else {
            this.resetSimulatedCultivation();
        }

        this.talent = CultivationTalent.byName(tag.m_128461_("Talent"));
        // The trait comes from a Trait entry. Failing that, an integer Compatibility entry is
        // clamped to 1–3 and passed to byName as its decimal string. Otherwise the default trait
        // is used.
        if (tag.m_128441_("Trait")) this.setTrait(CultivationTrait.byName(tag.m_128461_("Trait")));
        else if (tag.m_128441_("Compatibility")) this.setTrait(CultivationTrait.byName(Integer.toString(Math.max(1, Math.min(3, tag.m_128451_("Compatibility"))))));
        else this.setTrait(CultivationTrait.DISCIPLINADO);
        this.setAuraColor(AuraColor.byName(tag.m_128461_("AuraColor")));
        this.setFirstName(tag.m_128461_("FirstName"));
        this.setSurname(tag.m_128461_("Surname"));
        this.setCurrentSect(tag.m_128461_("CurrentSect"));
        this.setSectRank(SectRank.byName(tag.m_128461_("SectRank")));
        // A saved multiplier overrides the trait's value, but the defense bonus is recomputed from
        // the simulated rank rather than read back.
        if (tag.m_128441_("DefenseMultiplier")) this.setDefenseMultiplier(tag.m_128459_("DefenseMultiplier"));
        this.recalculateDefenseBonus();
        this.missionHealthBonus = Math.max(0.0D, tag.m_128459_("MissionHealthBonus"));
        this.missionDefenseBonus = Math.max(0.0D, tag.m_128459_("MissionDefenseBonus"));
        this.talentRolled = tag.m_128471_("TalentRolled");
        this.remainingRerolls = tag.m_128441_("RemainingRerolls") ? Math.max(0, Math.min(99, tag.m_128451_("RemainingRerolls"))) : 0;
        this.currentQuestId = tag.m_128441_("CurrentQuestId") ? Math.max(0, Math.min(110, tag.m_128451_("CurrentQuestId"))) : 1;
        this.activeMainQuestIndex = tag.m_128441_("ActiveMainQuestIndex") ? Math.max(0, Math.min(10, tag.m_128451_("ActiveMainQuestIndex"))) : 0;
        this.questQiProgress = tag.m_128441_("QuestQiProgress") ? Math.max(0, Math.min(100, tag.m_128451_("QuestQiProgress"))) : 0;
        this.questStatus = tag.m_128441_("QuestStatus") ? Math.max(0, Math.min(1, tag.m_128451_("QuestStatus"))) : 0;
        this.missionData = tag.m_128441_("MissionData") ? tag.m_128469_("MissionData").m_6426_() : new CompoundTag();
        this.pendingReward = tag.m_128441_("PendingReward") ? PendingReward.deserialize(tag.m_128469_("PendingReward")) : PendingReward.NONE;
        this.maxQi = tag.m_128451_("MaxQi");
        this.qi = tag.m_128451_("Qi");
        // The saved regeneration rate is used when present; otherwise it is computed from the
        // state loaded so far.
        this.qiRegen = tag.m_128441_("QiRegen") ? Math.max(0.0D, tag.m_128459_("QiRegen")) : CultivationQiMath.qiRegen(this);
        this.permanentQiGainMultiplier = tag.m_128441_("PermanentQiGainMultiplier") ? Math.max(1.0D, tag.m_128459_("PermanentQiGainMultiplier")) : 1.0D;
        this.temporaryQiGainMultiplier = tag.m_128441_("TemporaryQiGainMultiplier") ? Math.max(1.0D, tag.m_128459_("TemporaryQiGainMultiplier")) : 1.0D;
        this.temporaryQiGainMultiplierTicks = tag.m_128441_("TemporaryQiGainMultiplierTicks") ? Math.max(0, tag.m_128451_("TemporaryQiGainMultiplierTicks")) : 0;
        // A temporary multiplier with no remaining ticks is reset to 1.0, matching
        // setTemporaryQiGainMultiplierTicks.
        if (this.temporaryQiGainMultiplierTicks <= 0) this.temporaryQiGainMultiplier = 1.0D;
        this.realmProgressRequired = tag.m_128441_("RealmProgressRequired") ? Math.max(1, tag.m_128451_("RealmProgressRequired")) : 1000;
        this.realmProgress = tag.m_128451_("RealmProgress");
        this.daoComprehension = tag.m_128441_("DaoComprehension") ? Math.max(0.0D, Math.min(100.0D, tag.m_128459_("DaoComprehension"))) : 0.0D;
        this.maxStamina = tag.m_128441_("MaxStamina") ? Math.max(1, tag.m_128451_("MaxStamina")) : 100;
        // Goes through the setter so stamina is clamped against the maximum loaded just above.
        this.setStamina(tag.m_128451_("Stamina"));
        this.meditationTicks = tag.m_128451_("MeditationTicks");
        this.meditating = false;
        // A missing FlightEnabled entry loads as true.
        this.flightEnabled = !tag.m_128441_("FlightEnabled") || tag.m_128471_("FlightEnabled");

        boolean savedHasQiFist = tag.m_128471_("HasQiFist");
        // setHasQiFist runs first so that a save without the skill resets level, XP and the active
        // flag; the saved level, XP and active state are restored only when the skill is owned.
        this.setHasQiFist(savedHasQiFist);
        if (savedHasQiFist) {
            this.setQiFistLevel(tag.m_128441_("QiFistLevel") ? tag.m_128451_("QiFistLevel") : 1);
            this.setQiFistXp(tag.m_128451_("QiFistXp"));
            this.setQiFistActive(tag.m_128471_("QiFistActive"));
        }
    }

    private static int qiFistXpRequiredFor(int level) {
        int clamped = Math.max(1, Math.min(MAX_QI_FIST_LEVEL, level));
        // Levels outside 1 to MAX_QI_FIST_LEVEL are clamped first, so level 1 needs 100, level 4
        // needs 325, and level 5 or above needs 0.
        return clamped >= MAX_QI_FIST_LEVEL ? 0 : 100 + (clamped - 1) * 75;
    }

    private static double defenseBonusFor(CultivationRealm realm, int stageInRealm) {
        return CultivationAttributes.defenseBonusForRealmStage(realm, stageInRealm);
    }

    private static String sanitizeName(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        // Names are trimmed and cut to 24 characters, then trimmed again so a cut does not leave a
        // trailing space; null becomes empty.
        if (trimmed.length() > 24) trimmed = trimmed.substring(0, 24).trim();
        return trimmed;
    }

    private static String sanitizeSectName(String value) {
        if (value == null) return "";
        String trimmed = value.trim();
        // Same rule as sanitizeName with a 32-character limit.
        if (trimmed.length() > 32) trimmed = trimmed.substring(0, 32).trim();
        return trimmed;
    }

    private int truePowerRank() {
        return CultivationRealm.powerRank(this.realm, this.cultivationStage);
    }

    private void setSimulatedPowerRank(int rank) {
        // Mortals always get MORTAL stage 0 whatever rank is asked for.
        if (this.realm == CultivationRealm.MORTAL) {
            this.simulatedRealm = CultivationRealm.MORTAL;
            this.simulatedStage = 0;
            this.recalculateDefenseBonus();
            return;
        }

        // The requested rank is held between 1 and the true rank and then split back into realm
        // and stage, so an over-high request lands exactly on the true cultivation.
        int clamped = Math.max(1, Math.min(this.truePowerRank(), rank));
        this.simulatedRealm = CultivationRealm.realmForPowerRank(clamped);
        this.simulatedStage = CultivationRealm.stageForPowerRank(clamped);
        this.recalculateDefenseBonus();
    }
}
