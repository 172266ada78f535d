/*
 * Holds one mission's fixed definition (ids, translation keys, type, start mode, target count and
 * reward) and treats it as immutable apart from the NPC lock flag, so a status change produces a
 * new copy through withStatus.
 */
package com.example.xianxia_cultivation.mission;

public final class Mission {
    public enum StartMode { AUTOMATIC, NPC }

    private final int id;
    private final String titleKey;
    private final MissionType type;
    private final String descriptionKey;
    private final MissionStatus status;
    private final StartMode startMode;
    private final int target;
    private final PendingReward reward;
    /**
     * The only mutable field; Mission objects held in shared lists expose a setNpcLocked change to
     * everyone holding that same instance.
     */
    private boolean npcLocked;

    public Mission(int id, String titleKey, MissionType type, String descriptionKey, MissionStatus status,
                   StartMode startMode, int target, PendingReward reward, boolean npcLocked) {
        this.id = id; this.titleKey = titleKey; this.type = type; this.descriptionKey = descriptionKey;
        this.status = status; this.startMode = startMode; this.target = target; this.reward = reward; this.npcLocked = npcLocked;
    }
    public int id() { return id; }
    public String titleKey() { return titleKey; }
    public MissionType type() { return type; }
    public String descriptionKey() { return descriptionKey; }
    public MissionStatus status() { return status; }
    public StartMode startMode() { return startMode; }
    public int target() { return target; }
    public PendingReward reward() { return reward; }
    public boolean isNpcLocked() { return npcLocked; }
    public void setNpcLocked(boolean npcLocked) { this.npcLocked = npcLocked; }
    /**
     * Copies every field except status and carries the current npcLocked value over, leaving the
     * original object unchanged.
     */
    public Mission withStatus(MissionStatus newStatus) { return new Mission(id, titleKey, type, descriptionKey, newStatus, startMode, target, reward, npcLocked); }
}
