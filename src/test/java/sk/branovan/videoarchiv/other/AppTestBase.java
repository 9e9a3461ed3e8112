package sk.branovan.videoarchiv.other;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import sk.branovan.stub.ContentServer;

/** Starts the content-API stand-in and points the app at it. */
public abstract class AppTestBase {
	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ContentServer.start();
		System.setProperty("archive.baseUrl", server.baseUrl());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Runs the main looper, 16 ms of its clock a pass, until the condition holds, for at most ten
	 * seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			if (condition.getAsBoolean()) return;
			if (System.nanoTime() > end) throw new AssertionError("Timed out");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
