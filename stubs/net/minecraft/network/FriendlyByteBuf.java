// Stand-in for Minecraft's FriendlyByteBuf: a plain growable byte buffer (no netty); only what the mod calls.
package net.minecraft.network;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer, reader;

    public FriendlyByteBuf() {}

    private void put(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
    }

    private int take() {
        if (reader >= writer) throw new IndexOutOfBoundsException("read past end of buffer (" + writer + " bytes)");
        return data[reader++] & 0xFF;
    }

    private byte[] takeBytes(int n) {
        if (n < 0 || reader + n > writer) throw new IndexOutOfBoundsException("read past end of buffer (" + writer + " bytes)");
        byte[] b = Arrays.copyOfRange(data, reader, reader + n);
        reader += n;
        return b;
    }

    private void putBytes(byte[] b) { for (byte x : b) put(x); }

    public FriendlyByteBuf writeInt(int v) { for (int s = 24; s >= 0; s -= 8) put(v >>> s); return this; }
    public int readInt() { int v = 0; for (int i = 0; i < 4; i++) v = (v << 8) | take(); return v; }
    private void writeLong(long v) { writeInt((int) (v >>> 32)); writeInt((int) v); }
    private long readLong() { return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL); }
    public FriendlyByteBuf writeDouble(double v) { writeLong(Double.doubleToLongBits(v)); return this; }
    public double readDouble() { return Double.longBitsToDouble(readLong()); }
    public FriendlyByteBuf writeFloat(float v) { return writeInt(Float.floatToIntBits(v)); }
    public float readFloat() { return Float.intBitsToFloat(readInt()); }
    public FriendlyByteBuf writeBoolean(boolean v) { put(v ? 1 : 0); return this; }
    public boolean readBoolean() { return take() != 0; }

    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { put((v & 0x7F) | 0x80); v >>>= 7; }
        put(v);
        return this;
    }

    public int m_130242_() {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalStateException("VarInt too big");
            int b = take();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return v;
        }
    }

    public FriendlyByteBuf m_130072_(String s, int maxLength) {
        if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        putBytes(b);
        return this;
    }

    public String m_130136_(int maxLength) {
        int n = m_130242_();
        if (n > maxLength * 3) throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + n + " > " + maxLength * 3 + ")");
        String s = new String(takeBytes(n), StandardCharsets.UTF_8);
        if (s.length() > maxLength) throw new IllegalStateException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public FriendlyByteBuf m_130068_(Enum<?> e) { return m_130130_(e.ordinal()); }

    public <T extends Enum<T>> T m_130066_(Class<T> type) { return type.getEnumConstants()[m_130242_()]; }

    public FriendlyByteBuf m_130077_(UUID id) {
        writeLong(id.getMostSignificantBits());
        writeLong(id.getLeastSignificantBits());
        return this;
    }

    public UUID m_130259_() { return new UUID(readLong(), readLong()); }

    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeBoolean(false);
        writeBoolean(true);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            tag.write(new DataOutputStream(bytes));
            m_130130_(bytes.size());
            putBytes(bytes.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    /**
     * No size limit applies to the read tag, unlike Minecraft's, which caps it with an
     * NbtAccounter.
     */
    public CompoundTag m_130260_() {
        if (!readBoolean()) return null;
        try {
            return CompoundTag.read(new DataInputStream(new ByteArrayInputStream(takeBytes(m_130242_()))));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * These are three separate ints, 12 bytes, while Minecraft packs the position into one long of
     * 8 bytes.
     */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeInt(pos.m_123341_()).writeInt(pos.m_123342_()).writeInt(pos.m_123343_());
    }

    public BlockPos m_130135_() { return new BlockPos(readInt(), readInt(), readInt()); }
}
