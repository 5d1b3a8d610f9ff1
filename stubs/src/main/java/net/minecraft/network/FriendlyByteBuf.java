// Stand-in for Minecraft's FriendlyByteBuf (net.minecraft.network): a byte buffer of its own (no Netty).
package net.minecraft.network;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;

// A growable big-endian byte buffer of its own (no Netty) with the game's read/write helpers.
public class FriendlyByteBuf {
    /**
     * The array starts at 64 bytes and doubles when full, while the game's buffer is a Netty
     * ByteBuf with index and capacity accessors and many more helpers (strings, NBT, resource
     * locations), none of which exist here.
     */
    private byte[] data = new byte[64];
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf writeByte(int b) {
        if (writerIndex == data.length) {
            data = Arrays.copyOf(data, data.length * 2);
        }
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex " + readerIndex + " >= writerIndex " + writerIndex);
        }
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBoolean(boolean v) {
        return writeByte(v ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeShort(int v) {
        return writeByte(v >> 8).writeByte(v);
    }

    public short readShort() {
        return (short) ((readByte() & 0xFF) << 8 | readByte() & 0xFF);
    }

    public FriendlyByteBuf writeInt(int v) {
        return writeShort(v >> 16).writeShort(v);
    }

    public int readInt() {
        return (readShort() & 0xFFFF) << 16 | readShort() & 0xFFFF;
    }

    public FriendlyByteBuf writeLong(long v) {
        return writeInt((int) (v >> 32)).writeInt((int) v);
    }

    public long readLong() {
        return (long) readInt() << 32 | readInt() & 0xFFFFFFFFL;
    }

    public FriendlyByteBuf writeDouble(double v) {
        return writeLong(Double.doubleToLongBits(v));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    // Seven bits per byte, low groups first, high bit set while more follow.
    public FriendlyByteBuf writeVarInt(int v) {
        while ((v & ~0x7F) != 0) {
            writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        return writeByte(v);
    }

    public int readVarInt() {
        int v = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            v |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
        throw new RuntimeException("VarInt too big");
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.asLong());
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(readLong());
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }
}
