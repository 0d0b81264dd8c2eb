package com.welrevik.ciphercore.resources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blocking rate limiter. Tokens refill continuously at tokensPerSecond up to bucketSize, and
 * callers sleep until they can take what they asked for.
 */
public class TokenBucket {
    private static final Logger LOG = LoggerFactory.getLogger(TokenBucket.class);
    private static final int TICKS_PER_SEC = 1000;
    private static final int SLEEP_OVER_MILLISEC = 15; //Subtract from desired sleep time since overshoots normally
    private double tokens;      //bucket size at any time
    private final double bucketSize; //the size of bucket
    private long lastTimeStampTicks;//timestamp of the last update
    private final double tokensPerSecond;//tokens added per second

    /**
     * Creates a new TokenBucket. The bucket always starts empty.
     *
     * @param burst the maximum number of tokens the bucket may have.
     * @param unitsPerSecond the number of tokens added to the bucket per second.
     * @param startUnits the requested starting number of tokens; only validated, the bucket still starts empty.
     */
    public TokenBucket(double burst, double unitsPerSecond, double startUnits) {
        if (burst <= 0) {
            throw new IllegalArgumentException("burst must be greater than zero");
        }
        if (startUnits < 0) {
            throw new IllegalArgumentException("startUnits cannot be negative");
        }
        if (unitsPerSecond <= 0) {
            throw new IllegalArgumentException("unitsPerSecond must be greater than zero");
        }
        if (startUnits > burst) {
            throw new IllegalArgumentException("startUnits cannot exceed burst/size of bucket");
        }
        bucketSize = burst;
        tokens = 0; //start from empty
        tokensPerSecond = unitsPerSecond;
        lastTimeStampTicks = ticksRightNow();
    }

    /**
     * Creates a new TokenBucket to control transmission rate. The bucket
     * starts empty. Desired transmit rate in (number of tokens) per second
     * and the burst value (size of the bucket) are set.
     *
     * @param burst the maximum number of tokens the bucket may have.
     * @param unitsPerSecond the number of tokens added to the bucket per second.
     */
    public TokenBucket(double burst, double unitsPerSecond) {
        this(burst, unitsPerSecond, 0);
    }

    /**
     * Blocks until the bucket holds enough tokens, then consumes them.
     *
     * @param units requested number of tokens
     */
    public void proceedAfterConsuming(double units) {
        // Such a request could never be met, because refill stops at bucketSize.
        if (units > bucketSize) {
            throw new IllegalArgumentException("units requested to consume must be less than burst size");
        }
        boolean done = false;
        while (!done) {
            if (tokens >= units) {
                //enough to proceed
                tokens -= units;
                done = true;
            } else {
                //Calculate how many tokens we need
                long timeToReplenish = tokensToTime(units);
                // Sleeps 15 ms short of the computed wait, then refills and loops again. Waits of
                // 15 ms or less spin without sleeping. Example: at 5 tokens/s and 2 tokens short,
                // the wait is 400 ms and the sleep is 385 ms.
                if (timeToReplenish > SLEEP_OVER_MILLISEC) {
                    long msSleep = timeToReplenish - SLEEP_OVER_MILLISEC;

                    try {
                        Thread.sleep(msSleep);
                    } catch (InterruptedException ex) { //We are in an unchecked interface, so just log.
                        LOG.warn("ouch, interrupted while sleeping", ex);
                    }
                }
                //done sleep or no need for sleep, add tokens
                long nowTicks = ticksRightNow();
                double deltaInSec = ((double) (nowTicks - lastTimeStampTicks) / TICKS_PER_SEC);
                if (tokens < bucketSize && deltaInSec >= 0) {
                    // no use replenish if already full, also prevents rollover in replensish while the Tick goes to 0 or in case of negative delta
                    double addUnits = tokensPerSecond * deltaInSec;
                    // Keeps the count within 0 and bucketSize.
                    tokens = Math.max(Math.min(bucketSize, tokens + addUnits), 0.0);
                    lastTimeStampTicks = nowTicks;
                }
            }
        }
    }

    private long ticksRightNow() {
        long nowTicks = System.currentTimeMillis();
        // When the clock moves backwards, the reference is reset so the next delta starts from the
        // new time instead of going negative.
        if (nowTicks < lastTimeStampTicks) {
            LOG.warn("Tokenbucket time delta is negative! Resetting timestamp and continuing");
            lastTimeStampTicks = nowTicks;
        }
        return nowTicks;
    }

    /**
     * Milliseconds, truncated, for the count to grow from the current tokens to the given units.
     * Returns 0 when enough tokens are already present.
     */
    private long tokensToTime(double units) {
        if (tokens >= units) {
            //enough to satisfy the load now!
            return 0;
        }
        double ticksDouble = (((units - tokens) / tokensPerSecond) * TICKS_PER_SEC);
        return (long) ticksDouble;
    }
}
