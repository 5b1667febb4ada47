package com.neusoft.gopaync.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Retrofit 1 calls run on background threads and post their callbacks to the main looper: this idles the main
 * looper, its clock moving 10 ms a step, until a condition holds, or fails after a time limit.
 */
public final class Looping {

    private Looping() {
    }

    public static void until(BooleanSupplier condition) {
        until(condition, 10000);
    }

    /**
     * Lets the app run for the given time: its clock moves on at least that far, and at least that much real
     * time passes for the background threads, however slow the machine.
     */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long steps = 0; steps * 10 < millis || System.currentTimeMillis() < end; steps++) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Fails only once both the app's clock and real time have gone on by the limit, so that a loaded machine
     * (slow steps, slow background threads) gets the same chance as an idle one.
     */
    public static void until(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        for (long steps = 1; ; steps++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end && steps * 10 >= millis) {
                throw new AssertionError("condition not met within " + millis + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
