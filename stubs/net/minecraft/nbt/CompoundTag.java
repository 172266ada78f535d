// Stand-in for Minecraft's CompoundTag: only what this mod calls, written from its calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> map = new LinkedHashMap<>();

    private Object val(String key) { return map.get(key) instanceof ValueTag v ? v.v() : null; }

    public void m_128359_(String key, String value) { map.put(key, new ValueTag(value)); }
    public void m_128405_(String key, int value) { map.put(key, new ValueTag(value)); }
    public void m_128347_(String key, double value) { map.put(key, new ValueTag(value)); }
    public void m_128379_(String key, boolean value) { map.put(key, new ValueTag(value)); }
    public void m_128362_(String key, UUID value) { map.put(key, new ValueTag(value)); }
    public Tag m_128365_(String key, Tag value) { return map.put(key, value); }

    public String m_128461_(String key) { return val(key) instanceof String s ? s : ""; }
    /**
     * A stored double is cut toward zero here, so -1.5 reads as -1, whereas Minecraft's DoubleTag
     * floors it to -2.
     */
    public int m_128451_(String key) {
        Object v = val(key);
        return v instanceof Number n ? n.intValue() : v instanceof Boolean b && b ? 1 : 0;
    }
    public double m_128459_(String key) {
        Object v = val(key);
        return v instanceof Number n ? n.doubleValue() : v instanceof Boolean b && b ? 1 : 0;
    }
    public boolean m_128471_(String key) {
        Object v = val(key);
        return v instanceof Boolean b ? b : v instanceof Number n && n.intValue() != 0;
    }
    public CompoundTag m_128469_(String key) { return map.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int type) {
        if (map.get(key) instanceof ListTag l && (l.isEmpty() || id(l.get(0)) == type)) return l;
        return new ListTag();
    }
    public boolean m_128441_(String key) { return map.containsKey(key); }
    public boolean m_128403_(String key) { return val(key) instanceof UUID; }
    public UUID m_128342_(String key) {
        if (val(key) instanceof UUID u) return u;
        throw new IllegalArgumentException("No UUID under key " + key);
    }
    public boolean m_128456_() { return map.isEmpty(); }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        map.forEach((k, v) -> copy.map.put(k, v.m_6426_()));
        return copy;
    }

    public boolean equals(Object o) { return o instanceof CompoundTag c && c.map.equals(map); }
    public int hashCode() { return map.hashCode(); }
    public String toString() { return map.toString(); }

    static int id(Tag t) {
        if (t instanceof CompoundTag) return 10;
        if (t instanceof ListTag) return 9;
        Object v = ((ValueTag) t).v();
        return v instanceof String ? 8 : v instanceof Integer ? 3 : v instanceof Double ? 6 : v instanceof Boolean ? 1 : 11;
    }

    /** Plain host helper: this stand-in's own binary form (used by FriendlyByteBuf). */
    public void write(DataOutput out) throws IOException {
        out.writeInt(map.size());
        for (Map.Entry<String, Tag> e : map.entrySet()) {
            out.writeUTF(e.getKey());
            writeTag(out, e.getValue());
        }
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (int n = in.readInt(); n > 0; n--) tag.map.put(in.readUTF(), readTag(in));
        return tag;
    }

    private static void writeTag(DataOutput out, Tag t) throws IOException {
        int id = id(t);
        out.writeByte(id);
        Object v = t instanceof ValueTag vt ? vt.v() : null;
        switch (id) {
            case 10 -> ((CompoundTag) t).write(out);
            case 9 -> { out.writeInt(((ListTag) t).size()); for (Tag e : (ListTag) t) writeTag(out, e); }
            case 8 -> out.writeUTF((String) v);
            case 3 -> out.writeInt((Integer) v);
            case 6 -> out.writeDouble((Double) v);
            case 1 -> out.writeBoolean((Boolean) v);
            default -> { out.writeLong(((UUID) v).getMostSignificantBits()); out.writeLong(((UUID) v).getLeastSignificantBits()); }
        }
    }

    private static Tag readTag(DataInput in) throws IOException {
        return switch (in.readByte()) {
            case 10 -> read(in);
            case 9 -> { ListTag l = new ListTag(); for (int n = in.readInt(); n > 0; n--) l.add(readTag(in)); yield l; }
            case 8 -> new ValueTag(in.readUTF());
            case 3 -> new ValueTag(in.readInt());
            case 6 -> new ValueTag(in.readDouble());
            case 1 -> new ValueTag(in.readBoolean());
            case 11 -> new ValueTag(new UUID(in.readLong(), in.readLong()));
            default -> throw new IOException("bad tag type");
        };
    }
}
