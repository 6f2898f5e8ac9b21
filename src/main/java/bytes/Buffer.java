package bytes;

/**
 * A sequence of bytes held as a singly linked list of segments.
 */
public final class Buffer {
    /** The first segment, or null if the buffer is empty. */
    Segment head;
    /** The total number of bytes in all segments. */
    long size;

    /** Appends a copy of source as a new segment at the tail. */
    public void write(byte[] source) {
        Segment segment = new Segment(source.clone(), 0, source.length);
        if (head == null) {
            head = segment;
        } else {
            Segment tail = head;
            while (tail.next != null) tail = tail.next;
            tail.next = segment;
        }
        size += source.length;
    }
}
