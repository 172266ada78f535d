package com.example.xianxia_cultivation.mission;

/**
 * Stored by name in NBT, and the menu's status keys are built from the lower-case name.
 */
public enum MissionStatus {
    LOCKED,
    AVAILABLE,
    ACTIVE,
    READY_TO_CLAIM,
    COMPLETED
}
