/**
 * Small linear congruential generator seeded from the clock, plus a helper that builds a random
 * permutation of 0 to count-1 by rejection sampling.
 */
public class Rnd {
    private static long seed = System.currentTimeMillis();
    
    public static int getInt(int max) {
        seed=seed*25214903917L+11;
        // Masking keeps a 48-bit state, and the upper 32 bits become the result, which can be
        // negative before the sign is dropped.
        seed&= 0xffffffffffffL;
        int retval;
        retval=(int)(seed>>>16);
        if(max > 0) {
            return (retval >= 0 ? retval : -retval) % max;
        }
        return 0;
    }

    public static int[] getIntArray(int count) {
        int[] array = new int[count];
        for(int i = 0; i < count; i++) {
            int rnd;
            do {
                rnd = getInt(count);
                for(int j = 0; (j < i) && (rnd >= 0); j++)
                    if(array[j] == rnd)
                        rnd = -1;
            } while(rnd < 0);
            array[i] = rnd;
        }
        return array;
    }
}
