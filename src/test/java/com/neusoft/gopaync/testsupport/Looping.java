package com.neusoft.gopaync.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Retrofit 1 calls run on background threads and post their callbacks to the main looper: this idles the main
 * looper, its clock moving 10 ms a step, until a condition holds, or fails after a time limit.
 */
public final class Looping {

    private Looping() {
    }

    /**
     * On a device Retrofit 2 hands its answers to the main looper: it picks that once, when its Platform class loads,
     * from java.vm.name ("Dalvik"), which a JVM does not give. A test class whose screens make Retrofit 2 calls runs in
     * a sandbox of its own (@Config(instrumentedPackages = "retrofit2"), where Retrofit loads afresh) and calls this
     * first: Retrofit then loads as on a device, and until() runs its answers.
     */
    public static void retrofit2OnMainLooper() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

    /** Whether some other live thread is running code of the class's inner classes, such as its worker runnables. */
    public static boolean threadRuns(Class<?> owner) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getKey() == Thread.currentThread() ? new StackTraceElement[0] : thread.getValue()) {
                if (frame.getClassName().startsWith(owner.getName() + "$")) {
                    return true;
                }
            }
        }
        return false;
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
