/*
 * Picks how long to wait before the next data refresh from the current UTC time in milliseconds.
 * Fixed frame-rate levels ignore the time and return a constant. ONCE_PER_SECOND aligns to the
 * next whole second. NEVER and ONCE_PER_MINUTE return -1, which callers must handle themselves. A
 * nested Comparator orders levels by a private key rather than by declaration order.
 */
package co.caldevo.library.utils;

/**
 * Different levels how often the app refreshes data.
 */
public enum RefreshRate {

    NEVER(1) {
        @Override
        public long getDelay(long nowUtc) {
            return -1L;
        }
    },
    ONCE_PER_MINUTE(2) {
        @Override
        public long getDelay(long nowUtc) {
            return -1L;
        }
    },
    ONCE_PER_SECOND(3) {
        @Override
        public long getDelay(long nowUtc) {
            // Waits until the next whole second, e.g. nowUtc 12345 gives 1000 - 345 = 655 ms; on
            // an exact boundary it returns a full 1000.
            return 1000 - (nowUtc % 1000);
        }
    },
    FPS_15(4) {
        @Override
        public long getDelay(long nowUtc) {
            return DELAY_15_FPS;
        }
    },
    FPS_20(6) {
        @Override
        public long getDelay(long nowUtc) {
            return DELAY_20_FPS;
        }
    },

    FPS_30(5) {
        @Override
        public long getDelay(long nowUtc) {
            // as long as possible for 30 FPS
            return DELAY_30_FPS;
        }
    },

    FPS_10(7) {
        @Override
        public long getDelay(long nowUtc) {
            return DELAY_10_FPS;
        }
    };


    private final int m_comparatorKey;

    RefreshRate(int comparatorKey) {
        m_comparatorKey = comparatorKey;
    }

    /**
     * Each delay is 1000 ms divided by the frame rate with the fraction dropped, e.g. 1000 / 15 =
     * 66.67 becomes 66.
     */
    private static final long DELAY_30_FPS = 33; //30
    private static final long DELAY_15_FPS = 66; //15
    private static final long DELAY_20_FPS = 50; //20
    private static final long DELAY_10_FPS = 100; //10

    public abstract long getDelay(long nowUtc);


    /**
     * Sorts by m_comparatorKey descending and places null after every non-null value, so FPS_10
     * (key 7) sorts before FPS_20 (key 6) and NEVER (key 1) sorts last.
     */
    public static class Comparator implements java.util.Comparator<RefreshRate> {

        public int compare(RefreshRate t1, RefreshRate t2) {
            if ( t1 == t2 ) {
                return 0;
            }

            if ( t1 == null && t2 != null ) {
                return 1;
            }

            if ( t1 != null && t2 == null ) {
                return -1;
            }

            // Reversed subtraction gives descending order, e.g. t1 NEVER (1) and t2 FPS_15 (4)
            // yields 3, so NEVER sorts after FPS_15.
            return t2.m_comparatorKey - t1.m_comparatorKey;
        }
    }
}
