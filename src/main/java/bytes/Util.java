package bytes;

/**
 * Checks shared by the byte classes.
 */
final class Util {
    /**
     * Throws ArrayIndexOutOfBoundsException unless offset and byteCount are not negative and
     * offset + byteCount is at most size.
     */
    static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // Written as offset > size - byteCount, so a large sum cannot overflow.
        if (offset < 0 || byteCount < 0 || offset > size - byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    "size=" + size + " offset=" + offset + " byteCount=" + byteCount);
        }
    }

    /** Returns true if byteCount bytes from aOffset in a equal those from bOffset in b. */
    static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) return false;
        }
        return true;
    }
}
