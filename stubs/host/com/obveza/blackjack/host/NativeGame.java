// Stand-in for the native (C++) game's side of the Java2Cpp calls: every call that the Java code
// makes into the game is recorded here as one line and printed as "native <- ...".
package com.obveza.blackjack.host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Array;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps each call's formatted line and its raw arguments in two lists that stay index-aligned
 * under sCalls's lock, which args() relies on. await() and idle() step the main looper by 10 ms
 * and sleep 10 ms per step, so posts from other threads run.
 */
public class NativeGame {
	private static final List<String> sCalls = Collections.synchronizedList(new ArrayList<String>());
	private static final List<Object[]> sArgs = Collections.synchronizedList(new ArrayList<Object[]>());

	/** Records one call; name is Class.Method. */
	public static void record(String name, Object... args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(format(args[i]));
		}
		line.append(')');
		synchronized (sCalls) {
			sCalls.add(line.toString());
			sArgs.add(args);
		}
		System.out.println("native <- " + line);
	}

	/** Writes a value out: strings and other text quoted, arrays and lists as [a, b], maps as {"k"="v"}. */
	public static String format(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof CharSequence) {
			return "\"" + value + "\"";
		}
		if (value.getClass().isArray()) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < Array.getLength(value); i++) {
				list.add(Array.get(value, i));
			}
			return format(list);
		}
		StringBuilder out = new StringBuilder();
		if (value instanceof Collection) {
			for (Object item : (Collection<?>) value) {
				out.append(out.length() > 0 ? ", " : "").append(format(item));
			}
			return "[" + out + "]";
		}
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 0 ? ", " : "").append(format(entry.getKey())).append('=').append(format(entry.getValue()));
			}
			return "{" + out + "}";
		}
		return String.valueOf(value);
	}

	public static List<String> calls() {
		synchronized (sCalls) {
			return new ArrayList<String>(sCalls);
		}
	}

	/** The arguments of each recorded call of Class.Method, in order. */
	public static List<Object[]> args(String name) {
		List<Object[]> found = new ArrayList<Object[]>();
		synchronized (sCalls) {
			for (int i = 0; i < sCalls.size(); i++) {
				if (sCalls.get(i).startsWith(name + "(")) {
					found.add(sArgs.get(i));
				}
			}
		}
		return found;
	}

	public static void clear() {
		synchronized (sCalls) {
			sCalls.clear();
			sArgs.clear();
		}
	}

	/** Runs the main looper until a call starting with prefix is recorded, and returns its line. */
	public static String await(String prefix, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			for (String line : calls()) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no native call " + prefix + " in " + calls());
			}
			step();
		}
	}

	/** Runs the main looper for ms milliseconds, so that other threads can post back to it. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
