package bytes;

import java.util.Arrays;
import java.util.Base64;

/**
 * An immutable sequence of bytes.
 */
public class ByteString {
    /** The bytes of this string; null in subclasses that keep their bytes elsewhere. */
    final byte[] data;
    /** The cached hash code, or 0 if it has not been computed yet. */
    transient int hash;

    ByteString(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    /**
     * Returns true if byteCount bytes from offset in this equal those from otherOffset in other.
     * Returns false if either range lies outside its owner.
     */
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    /** Returns the bytes as lowercase hexadecimal. */
    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            result[c++] = Character.forDigit((b >> 4) & 0xf, 16);
            result[c++] = Character.forDigit(b & 0xf, 16);
        }
        return new String(result);
    }

    /** Returns the bytes as standard Base64 with padding. */
    public String base64() {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Returns the bytes from beginIndex up to, but not including, endIndex. */
    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex="
                    + endIndex + " size=" + data.length);
        }
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    /** Returns a copy of the bytes. */
    public byte[] toByteArray() {
        return data.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // Asks the other string to compare, so a subclass that keeps no array still works.
        return o instanceof ByteString && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hash;
        if (result != 0) return result;

        result = 1;
        for (byte b : data) {
            result = 31 * result + b;
        }
        return hash = result;
    }

    @Override
    public String toString() {
        return "[size=" + data.length + " hex=" + hex() + "]";
    }
}
