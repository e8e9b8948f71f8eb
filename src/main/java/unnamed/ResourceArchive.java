/*
 * Loads a packed resource file from the classpath into memory and serves its entries by name as
 * bytes or text. readFrom reads three masked header ints (total size, index size, entry count),
 * hands the index to parseIndex and keeps the rest as one blob; parseIndex records each entry's
 * key, length and offset into that blob. getEntry and getString find an entry with indexOf and
 * keyMatches, then copy or decode its slice, until release drops the tables.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceArchive {
    private int totalSize;
    private int indexSize;
    private int entryCount;
    private int position;

    /**
     * Parallel arrays: entry i is lengths[i] bytes of blob starting at offsets[i].
     */
    private byte[][] keys;
    private short[] lengths;
    private int[] offsets;
    private byte[] blob;

    public ResourceArchive(String path) {
        this.position = 0;

        try {
            InputStream is;
            if ((is = this.getClass().getResourceAsStream(path))
                == null) {
                // A missing resource leaves every table null, so later lookups throw
                // NullPointerException.
                return;
            }

            this.readFrom(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void readFrom(InputStream is) throws IOException {
        // readFully: one read may return fewer bytes than asked for
        DataInputStream in = new DataInputStream(is);
        this.position = 0;
        byte[] header = new byte[4];
        in.readFully(header);
        // Each header int is XOR-masked with a fixed byte; decodeXor unmasks the buffer in place
        // and readInt32 reads it big-endian.
        header = decodeXor(header);
        this.position += 4;
        this.totalSize = readInt32(header);
        in.readFully(header);
        header = decodeXor(header);
        this.position += 4;
        this.indexSize = readInt32(header);
        in.readFully(header);
        header = decodeXor(header);
        this.position += 4;
        this.entryCount = readInt32(header);
        header = new byte[this.indexSize];
        in.readFully(header);
        this.parseIndex(header);
        // The 12 bytes are the three header ints, so the blob is everything after the index.
        this.blob = new byte[this.totalSize - this.indexSize - 12];
        in.readFully(this.blob);
    }

    public final byte[] getEntry(String key) {
        key = key.trim();
        int index;
        if ((index = this.indexOf(key)) == -1) {
            return null;
        } else {
            // Returns a copy, so callers can change it without touching the blob.
            byte[] arr = new byte[this.lengths[index]];
            System.arraycopy(this.blob, this.offsets[index], arr, 0,
                             arr.length);
            return arr;
        }
    }

    public final String getString(String key) {
        key = key.trim();
        int index;
        // decodeUtf8 drops the first decoded character, e.g. bytes for "#abc" return "abc".
        return (index = this.indexOf(key)) == -1 ? null :
               decodeUtf8(this.blob, this.offsets[index],
                          this.lengths[index]);
    }

    /**
     * indexOf reads offsets.length, so no lookup may follow this call.
     */
    public final void release() {
        this.keys = null;
        this.lengths = null;
        this.offsets = null;
        this.blob = null;
    }

    private int indexOf(String name) {
        // getBytes uses the platform default encoding; the scan is linear and the first matching
        // duplicate wins.
        byte[] nameBytes = name.getBytes();

        for (int i = 0; i < this.offsets.length; ++i) {
            if (this.keyMatches(i, nameBytes)) {
                return i;
            }
        }

        return -1;
    }

    // the first byte of the looked-up name is not compared
    private boolean keyMatches(int index, byte[] bytes) {
        // A lookup name is one byte longer than its key, e.g. "/a.png" matches a stored "a.png".
        if (bytes.length - 1 != this.keys[index].length) {
            return false;
        } else {
            for (int i = 1; i < bytes.length; ++i) {
                if (bytes[i] != this.keys[index][i - 1]) {
                    return false;
                }
            }

            return true;
        }
    }

    // index lines end with CR: 4-byte big-endian length followed by the key
    private void parseIndex(byte[] index) {
        this.keys = new byte[this.entryCount][];
        this.offsets = new int[this.entryCount];
        this.lengths = new short[this.entryCount];
        int entryStart = 0, entryIndex = 0, offset = 0;

        for (int i = 0; i < index.length; ++i) {
            if (
                    index[i] == 13 || i == index.length - 1) {
                int entryLength;
                if ((entryLength = i - entryStart - 4) > 0) {
                    // Lengths are kept as short, so an entry must stay below 32768 bytes; offsets
                    // add up in index order, e.g. lengths 10 and 5 give offsets 0 and 10.
                    this.lengths[entryIndex] =
                            (short) ((index[entryStart] & 255) << 24 | (index[entryStart + 1] & 255) << 16 | (index[entryStart + 2] & 255) << 8 | index[entryStart + 3] & 255);
                    this.offsets[entryIndex] = offset;
                    offset += this.lengths[entryIndex];
                    entryLength = i - entryStart - 4;
                    this.keys[entryIndex] = new byte[entryLength];

                    for (int j = 0; j < entryLength; ++j) {
                        this.keys[entryIndex][j] = index[entryStart + 4 + j];
                    }

                    ++entryIndex;
                    entryStart = i + 1;
                }
            }
        }

    }

    private static int readInt32(byte[] bytes) {
        return bytes.length != 4 ? -1 :
               (bytes[0] & 255) << 24 | (bytes[1] & 255) << 16 | (bytes[2] &
                                                                  255) << 8 | (bytes[3] & 255);
    }

    /**
     * Works in place and returns the same array; null or empty input returns null.
     */
    private static byte[] decodeXor(byte[] data) {
        if (data != null && data.length != 0) {
            for (int i = 0; i < data.length; ++i) {
                data[i] ^= 36;
            }

            return data;
        } else {
            return null;
        }
    }

    private static String decodeUtf8(byte[] data, int off, int len) {
        char[] chars = new char[len];
        char ch = 0;
        int offset = 0;
        int charCount = 0;

        // The lead byte's high bits pick a one-, two- or three-byte form; each char consumes at
        // least one byte, so chars never overflows.
        for (; offset < len; chars[charCount++] = ch) {
            if ((data[off + offset] & 128) != 0) {
                if ((data[off + offset] & 32) != 0) {
                    ch = (char) ((data[off + offset] & 15) << 12 | (data[off + offset + 1] & 63) << 6
                            | data[off + offset + 2] & 63);
                    offset += 3;
                } else {
                    ch = (char) ((data[off + offset] & 31) << 6 | data[off + offset + 1] & 63);
                    offset += 2;
                }
            } else {
                ch = (char) data[off + offset];
                ++offset;
            }
        }

        return new String(chars, 1, charCount - 1);
    }
}
