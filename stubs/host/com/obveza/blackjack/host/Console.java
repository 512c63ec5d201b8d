// Stand-in for the native game's calls into Java: starts BlackjackActivity under Robolectric, with
// the stand-in servers on loopback, and makes the calls read from standard input, one a line.
package com.obveza.blackjack.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obveza.blackjack.BlackjackActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Console {
	private static final String[] PACKAGES = { "org.lanritix.", "org.quademex.", "com.obveza." };

	private final Map<String, String> mClassNames = new HashMap<String, String>();
	private final Map<Class<?>, Object> mLast = new HashMap<Class<?>, Object>();
	private BlackjackActivity mActivity;

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Console.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		mActivity = Game.start();
		System.out.println("echo server: " + EchoServer.start().address());
		System.out.println("ad server: " + AdServer.start(System.getProperty("rates", "")).address());
		indexClasses();
		System.out.println("ready");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			try {
				execute(split(line));
			} catch (Throwable t) {
				Throwable cause = t instanceof InvocationTargetException ? t.getCause() : t;
				System.out.println("! " + cause);
			}
			NativeGame.idle(300);
		}
	}

	private void execute(List<String> words) throws Exception {
		String head = words.get(0);
		if (head.equals("wait")) {
			NativeGame.idle(Long.parseLong(words.get(1)) * 1000L);
		} else if (head.equals("intent")) {
			Intent intent = new Intent(mActivity, BlackjackActivity.class);
			putExtras(intent, words.size() > 1 ? words.get(1) : "");
			Game.controller().pause().newIntent(intent).resume();
		} else if (head.equals("broadcast")) {
			Intent intent = new Intent(words.get(1));
			putExtras(intent, words.size() > 2 ? words.get(2) : "");
			mActivity.sendBroadcast(intent);
		} else {
			call(head, words.subList(1, words.size()));
		}
	}

	private void call(String target, List<String> args) throws Exception {
		int dot = target.lastIndexOf('.');
		Class<?> cls = findClass(target.substring(0, dot));
		String name = target.substring(dot + 1);
		for (Method method : cls.getMethods()) {
			if (!method.getName().equals(name)) {
				continue;
			}
			Object[] values;
			try {
				values = convert(method, args);
			} catch (IllegalArgumentException e) {
				continue;
			}
			Object self = null;
			if (!Modifier.isStatic(method.getModifiers())) {
				self = mLast.get(cls);
				if (self == null) {
					throw new IllegalStateException("no " + cls.getSimpleName() + " returned yet");
				}
			}
			Object result = method.invoke(self, values);
			if (method.getReturnType() != void.class) {
				System.out.println("= " + NativeGame.format(result));
				for (Class<?> c = result == null ? null : result.getClass(); c != null; c = c.getSuperclass()) {
					mLast.put(c, result);
				}
			}
			return;
		}
		throw new NoSuchMethodException(target + " taking " + args);
	}

	private Object[] convert(Method method, List<String> args) throws Exception {
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[types.length];
		int next = 0;
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (type.isInstance(mActivity)) {
				values[i] = mActivity;
				continue;
			} else if (type == Handler.class) {
				values[i] = new Handler(Looper.getMainLooper());
				continue;
			} else if (next == args.size()) {
				throw new IllegalArgumentException("too few arguments");
			}
			String arg = args.get(next++);
			if (type == String.class) {
				values[i] = arg.equals("null") ? null : arg;
			} else if (type == int.class || type == Integer.class) {
				values[i] = Integer.valueOf(arg);
			} else if (type == long.class || type == Long.class) {
				values[i] = Long.valueOf(arg);
			} else if (type == boolean.class || type == Boolean.class) {
				if (!arg.equals("true") && !arg.equals("false")) {
					throw new IllegalArgumentException(arg);
				}
				values[i] = Boolean.valueOf(arg);
			} else if (type == String[].class) {
				values[i] = list(arg).toArray(new String[0]);
			} else if (type == List.class) {
				values[i] = list(arg);
			} else if (type == Map.class) {
				values[i] = pairs(arg);
			} else if (type == Class.class) {
				values[i] = arg.contains(".") && !arg.endsWith(".class") ? Class.forName(arg) : findClass(arg.replace(".class", ""));
			} else {
				throw new IllegalArgumentException("can't read a " + type.getName());
			}
		}
		if (next != args.size()) {
			throw new IllegalArgumentException("too many arguments");
		}
		return values;
	}

	private static List<String> list(String arg) {
		return arg.isEmpty() ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(arg.split(",")));
	}

	private static Map<String, String> pairs(String arg) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String pair : arg.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** Extras as k=v&...; a key written k:int puts an int. */
	private static void putExtras(Intent intent, String arg) {
		for (Map.Entry<String, String> extra : pairs(arg).entrySet()) {
			String key = extra.getKey();
			if (key.endsWith(":int")) {
				intent.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(extra.getValue()));
			} else {
				intent.putExtra(key, extra.getValue());
			}
		}
	}

	private Class<?> findClass(String name) throws ClassNotFoundException {
		String full = name.contains(".") ? name : mClassNames.get(name);
		if (full == null || !underPackages(full)) {
			throw new ClassNotFoundException(name);
		}
		return Class.forName(full);
	}

	private static boolean underPackages(String name) {
		for (String p : PACKAGES) {
			if (name.startsWith(p)) {
				return true;
			}
		}
		return false;
	}

	/** Simple names of the classes in the class path's folders, under the three packages. */
	private void indexClasses() throws Exception {
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			Path root = Paths.get(entry);
			if (!Files.isDirectory(root)) {
				continue;
			}
			try (Stream<Path> files = Files.walk(root)) {
				files.map(p -> root.relativize(p).toString())
						.filter(p -> p.endsWith(".class") && !p.contains("$"))
						.map(p -> p.substring(0, p.length() - 6).replace(File.separatorChar, '.'))
						.filter(Console::underPackages)
						.forEach(n -> mClassNames.putIfAbsent(n.substring(n.lastIndexOf('.') + 1), n));
			}
		}
	}

	/** Words split on spaces; "..." keeps its spaces. */
	private static List<String> split(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder word = new StringBuilder();
		boolean quoted = false;
		boolean any = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
				any = true;
			} else if (c == ' ' && !quoted) {
				if (any) {
					words.add(word.toString());
				}
				word.setLength(0);
				any = false;
			} else {
				word.append(c);
				any = true;
			}
		}
		if (any) {
			words.add(word.toString());
		}
		return words;
	}
}
