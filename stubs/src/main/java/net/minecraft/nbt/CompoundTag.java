// Stand-in for Minecraft's CompoundTag (net.minecraft.nbt): a string-keyed map of NBT values.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keeps insertion order, so toString lists keys as they were put; the game backs its compound
     * with a HashMap of unspecified order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    // TAG_ANY_NUMERIC (99) matches every number type.
    public boolean contains(String key, int type) {
        int id = getTagType(key);
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public void putBoolean(String key, boolean v) {
        put(key, ByteTag.valueOf(v));
    }

    public void putInt(String key, int v) {
        put(key, IntTag.valueOf(v));
    }

    public void putLong(String key, long v) {
        put(key, LongTag.valueOf(v));
    }

    public void putDouble(String key, double v) {
        put(key, DoubleTag.valueOf(v));
    }

    public void putString(String key, String v) {
        put(key, StringTag.valueOf(v));
    }

    public void putIntArray(String key, int[] v) {
        put(key, new IntArrayTag(v));
    }

    public void putUUID(String key, UUID id) {
        long m = id.getMostSignificantBits();
        long l = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) {
        return get(key) instanceof IntArrayTag t && t.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4 at " + key);
        }
        int[] a = ((IntArrayTag) get(key)).getAsIntArray();
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private NumericTag number(String key) {
        return contains(key, TAG_ANY_NUMERIC) ? (NumericTag) get(key) : null;
    }

    public byte getByte(String key) {
        NumericTag t = number(key);
        return t == null ? 0 : t.getAsByte();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public int getInt(String key) {
        NumericTag t = number(key);
        return t == null ? 0 : t.getAsInt();
    }

    public long getLong(String key) {
        NumericTag t = number(key);
        return t == null ? 0L : t.getAsLong();
    }

    public double getDouble(String key) {
        NumericTag t = number(key);
        return t == null ? 0.0 : t.getAsDouble();
    }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? get(key).getAsString() : "";
    }

    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) get(key) : new CompoundTag();
    }

    // An empty list when the key is absent or its list holds another element type.
    public ListTag getList(String key, int type) {
        if (contains(key, TAG_LIST)) {
            ListTag l = (ListTag) get(key);
            if (l.isEmpty() || l.getElementType() == type) {
                return l;
            }
        }
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            c.put(e.getKey(), e.getValue().copy());
        }
        return c;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            // Keys are written bare; the game quotes a key holding characters outside its plain
            // set, and its numbers carry type suffixes that the NumericTag text here leaves off.
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
