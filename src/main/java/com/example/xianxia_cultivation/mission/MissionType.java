/*
 * Two mission kinds, main and secondary, with no data attached.
 */
package com.example.xianxia_cultivation.mission;

public enum MissionType {
    MAIN,
    SECONDARY
}
