/*
 * Checks that a string built over a buffer's chain of segments reads, compares, hashes and encodes
 * the same as a plain ByteString holding the same eight bytes. It also covers reads and range
 * comparisons that cross from one segment into the next.
 */
package bytes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SegmentedByteStringTest {
    private static final byte[] ABCDEFGH = "abcdefgh".getBytes();

    /** Builds "abc" in a segment starting at pos 2 after junk bytes, then "defgh". */
    private static SegmentedByteString twoSegments() {
        // Head and size are set by hand rather than through write, because write always starts a
        // segment at index 0. This fixture needs a segment whose first readable byte sits at pos
        // 2, so the skipped bytes x and y prove that segment offsets are honoured.
        Buffer buffer = new Buffer();
        buffer.head = new Segment(new byte[] {'x', 'y', 'a', 'b', 'c'}, 2, 5);
        buffer.head.next = new Segment("defgh".getBytes(), 0, 5);
        buffer.size = 8;
        return new SegmentedByteString(buffer, 8);
    }

    @Test
    public void readsLikePlainByteStringOfSameBytes() {
        SegmentedByteString segmented = twoSegments();
        ByteString plain = new ByteString(ABCDEFGH);

        assertEquals(8, segmented.size());
        assertEquals('a', segmented.getByte(0));
        assertEquals('h', segmented.getByte(7));
        assertArrayEquals(ABCDEFGH, segmented.toByteArray());
        assertTrue(segmented.equals(plain));
        // plain.equals can only succeed here because ByteString.equals hands the comparison to the
        // other string's rangeEquals.
        assertTrue(plain.equals(segmented));
        assertEquals(plain.hashCode(), segmented.hashCode());
        assertEquals("6162636465666768", segmented.hex());
        assertEquals("YWJjZGVmZ2g=", segmented.base64());
        assertEquals(new ByteString("bcde".getBytes()), segmented.substring(1, 5));
    }

    @Test
    public void readsAndComparesAcrossSegmentBorder() {
        SegmentedByteString segmented = twoSegments();

        assertEquals('c', segmented.getByte(2));
        assertEquals('d', segmented.getByte(3));

        // Offset 1 for 4 bytes covers b and c in the first segment and d and e in the second. The
        // next call differs only in its last byte.
        assertTrue(segmented.rangeEquals(1, "-bcde".getBytes(), 1, 4));
        assertFalse(segmented.rangeEquals(1, "bcdX".getBytes(), 0, 4));

        // These three fail on range, not on content. Offset 6 plus 3 passes size 8, offset -1 is
        // negative, and otherOffset 6 plus 3 passes the other array's length of 8.
        assertFalse(segmented.rangeEquals(6, "ghi".getBytes(), 0, 3));
        assertFalse(segmented.rangeEquals(-1, ABCDEFGH, 0, 1));
        assertFalse(segmented.rangeEquals(0, ABCDEFGH, 6, 3));

        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.getByte(8));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> segmented.getByte(-1));
    }
}
