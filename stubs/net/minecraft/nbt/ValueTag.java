// Stand-in helper: a leaf NBT value (string, int, double, boolean or UUID) kept inside CompoundTag/ListTag.
package net.minecraft.nbt;

record ValueTag(Object v) implements Tag {
    public Tag m_6426_() { return this; }
    public String toString() { return v instanceof String ? "\"" + v + "\"" : String.valueOf(v); }
}
