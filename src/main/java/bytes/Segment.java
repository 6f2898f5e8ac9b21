package bytes;

/**
 * A run of bytes in a buffer: data[pos] up to, but not including, data[limit].
 */
final class Segment {
    final byte[] data;
    /** The index of the first byte to read. */
    int pos;
    /** The index after the last byte to read. */
    int limit;
    /** The next segment, or null if this is the last. */
    Segment next;
    /** True if another object also holds data, so it must not be written to. */
    boolean shared;

    Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }
}
