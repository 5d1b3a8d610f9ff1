// Stand-in for Minecraft's ListTag (net.minecraft.nbt): a list of NBT values of one type.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type = TAG_END;

    public byte getElementType() {
        return type;
    }

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public Tag set(int i, Tag t) {
        accept(t);
        return list.set(i, t);
    }

    @Override
    public void add(int i, Tag t) {
        accept(t);
        list.add(i, t);
    }

    @Override
    public Tag remove(int i) {
        Tag t = list.remove(i);
        if (list.isEmpty()) {
            type = TAG_END;
        }
        return t;
    }

    private void accept(Tag t) {
        if (type != TAG_END && t.getId() != type) {
            throw new UnsupportedOperationException("Trying to add tag of type " + t.getId() + " to list of " + type);
        }
        type = t.getId();
    }

    public CompoundTag getCompound(int i) {
        return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public String getString(int i) {
        return i >= 0 && i < size() ? get(i).getAsString() : "";
    }

    @Override
    public ListTag copy() {
        ListTag c = new ListTag();
        for (Tag t : list) {
            c.add(t.copy());
        }
        return c;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ListTag l && l.list.equals(list);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public String toString() {
        // List.toString puts ", " between elements; the game's list text has no spaces.
        return list.toString();
    }
}
