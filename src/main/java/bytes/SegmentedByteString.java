/*
 * Presents the first byteCount readable bytes of a Buffer's segment chain as one byte string
 * without copying them. It keeps a reference to each segment's array, plus a directory that maps
 * logical positions to arrays and start offsets. The constructor builds the directory once, and
 * segmentIndex uses binary search over it to find the segment holding a logical position. getByte,
 * the two range comparisons, toByteArray and hashCode walk segments through this directory, while
 * hex, base64, toString and substring first copy the bytes into a plain ByteString.
 */
package bytes;

import java.util.Arrays;

/**
 * An immutable byte string composed of segmented byte arrays.
 */
final class SegmentedByteString extends ByteString {
    final transient byte[][] segments;
    /** Holds the prefix sum of segment sizes and the beginning offset of each segment. */
    final transient int[] directory;

    SegmentedByteString(Buffer buffer, int byteCount) {
        // The parent gets no array; reads here go through segments and directory instead.
        super(null);
        // Both walks follow next links until byteCount bytes are covered, so byteCount must fit
        // within the buffer's size.
        Util.checkOffsetAndCount(buffer.size, 0, byteCount);

        // Walk through the buffer to count how many segments we'll need.
        int offset = 0;
        int segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            // An empty segment would produce a directory end equal to the previous one.
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos"); // Empty segment.
            }
            offset += s.limit - s.pos;
            segmentCount++;
        }

        // Walk through the buffer again to assign segments and build the directory.
        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        offset = 0;
        segmentCount = 0;
        for (Segment s = buffer.head; offset < byteCount; s = s.next) {
            segments[segmentCount] = s.data;
            offset += s.limit - s.pos;
            // Despite sharing more bytes, only report having up to byteCount.
            directory[segmentCount] = Math.min(offset, byteCount);
            directory[segments.length + segmentCount] = s.pos;
            // Marks that this array is now referenced from here as well as from the buffer.
            s.shared = true;
            segmentCount++;
        }
    }

    /**
     * Searches the ends for pos + 1: an exact hit means pos is that segment's last byte, otherwise
     * the insertion point is the first segment ending past pos. With ends [3, 6], pos 2 finds 0
     * and pos 3 inserts at 1.
     */
    private int segmentIndex(int pos) {
        int i = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
        return i >= 0 ? i : ~i;
    }

    private ByteString toByteStringCopy() {
        return new ByteString(toByteArray());
    }

    @Override
    public String base64() {
        return toByteStringCopy().base64();
    }

    public boolean rangeEqualsAt(int offset, ByteString other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount) return false;
        // Each pass compares the slice inside one segment, stepping by the lesser of bytes still
        // wanted and bytes left in that segment; a byteCount of 0 returns true.
        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int segmentOffset = (s == 0) ? 0 : directory[s - 1];
            int segmentSize = directory[s] - segmentOffset;
            int stepSize = Math.min(byteCount, segmentSize + segmentOffset - offset);
            if (!other.rangeEquals(otherOffset, segments[s],
                    directory[segments.length + s] + (offset - segmentOffset), stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
        }
        return true;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[directory[segments.length - 1]];
        int last = 0;
        // Copies the logical length nextOffset - last per segment, so the capped last segment adds
        // only bytes up to size().
        for (int s = 0, length = segments.length; s < length; s++) {
            int segmentOffset = directory[length + s];
            int nextOffset = directory[s];
            System.arraycopy(segments[s], segmentOffset, result, last,
                    nextOffset - last);
            last = nextOffset;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        return o instanceof ByteString && ((ByteString) o).size() == size()
                && rangeEqualsAt(0, (ByteString) o, 0, size());
    }

    @Override
    public int hashCode() {
        int result = hash;
        // Zero marks an uncomputed hash, so a hash that works out to 0 is recomputed on each call.
        if (result != 0) return result;

        result = 1;
        for (int s = 0, length = segments.length, last = 0; s < length; s++) {
            byte[] segment = segments[s];
            int segmentOffset = directory[length + s];
            int nextOffset = directory[s];
            for (int i = segmentOffset, end = nextOffset - last + segmentOffset;
                 i < end; i++) {
                // Folding in logical order makes the hash independent of how the bytes are split
                // into segments.
                result = 31 * result + segment[i];
            }
            last = nextOffset;
        }
        return hash = result;
    }

    @Override
    public String toString() {
        return toByteStringCopy().toString();
    }

    @Override
    public byte getByte(int pos) {
        Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);
        int s = segmentIndex(pos);
        int segmentOffset = (s == 0) ? 0 : directory[s - 1];
        // With directory [3, 6, 10, 0], pos 4 falls in segment 1 starting at logical 3, so this
        // reads segments[1][4 - 3 + 0].
        return segments[s][pos - segmentOffset + directory[segments.length + s]];
    }

    @Override
    public String hex() {
        return toByteStringCopy().hex();
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        if (offset < 0 || offset > size() - byteCount
                || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        for (int s = segmentIndex(offset); byteCount > 0; s++) {
            int segmentOffset = (s == 0) ? 0 : directory[s - 1];
            int segmentSize = directory[s] - segmentOffset;
            int stepSize = Math.min(byteCount, segmentSize + segmentOffset - offset);
            if (!Util.arrayRangeEquals(segments[s],
                    directory[segments.length + s] + (offset - segmentOffset),
                    other, otherOffset, stepSize)) {
                return false;
            }
            offset += stepSize;
            otherOffset += stepSize;
            byteCount -= stepSize;
        }
        return true;
    }

    @Override
    public int size() {
        return directory[segments.length - 1];
    }

    @Override
    public ByteString substring(int beginIndex, int endIndex) {
        return toByteStringCopy().substring(beginIndex, endIndex);
    }
}
