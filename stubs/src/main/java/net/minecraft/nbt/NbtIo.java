// Stand-in for Minecraft's NbtIo: writes and reads NBT in its binary form.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class NbtIo {
    private NbtIo() {
    }

    /** Writes the tag's type id and then its payload. */
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        writePayload(tag, out);
    }

    /**
     * Only nesting depth is limited here, with no byte quota. Minecraft's reader charges an
     * NbtAccounter for each tag it reads.
     */
    public static Tag readAnyTag(DataInput in) throws IOException {
        return readPayload(in.readByte(), in, 0);
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case EndTag e -> { }
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ByteArrayTag t -> {
                out.writeInt(t.size());
                out.write(t.getAsArray());
            }
            case IntArrayTag t -> {
                out.writeInt(t.size());
                for (int v : t.getAsArray()) out.writeInt(v);
            }
            case LongArrayTag t -> {
                out.writeInt(t.size());
                for (long v : t.getAsArray()) out.writeLong(v);
            }
            case ListTag t -> {
                // Each element is written with its own type byte after the count. Minecraft's list
                // format instead writes one element type byte before the count and then bare
                // payloads, so these bytes are not real NBT.
                out.writeInt(t.size());
                for (Tag e : t) writeAnyTag(e, out);
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag v = t.get(key);
                    out.writeByte(v.getId());
                    out.writeUTF(key);
                    writePayload(v, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Unknown tag " + tag);
        }
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (id) {
            case Tag.TAG_END: return EndTag.INSTANCE;
            case Tag.TAG_BYTE: return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT: return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT: return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG: return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT: return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE: return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] b = new byte[in.readInt()];
                in.readFully(b);
                return new ByteArrayTag(b);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(in.readByte(), in, depth + 1));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(type, in, depth + 1));
                }
                return tag;
            }
            default: throw new IOException("Unknown tag id " + id);
        }
    }
}
