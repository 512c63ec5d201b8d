// Stand-in for the native game's calls into Java: starts BlackjackActivity under Robolectric, with
// the stand-in servers on loopback, and makes the calls read from standard input, one a line. After
// each line it prints what appeared on the device's screen, and it presses dialog buttons and taps
// notifications as a user does.
package com.obveza.blackjack.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.Button;

import com.obveza.blackjack.BlackjackActivity;

import org.lanritix.xsecpihelper.AppRedeemSDK;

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
import java.util.TreeSet;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class Console {
	private static final String[] PACKAGES = { "org.lanritix.", "org.quademex.", "com.obveza." };
	private static final String[] BUTTONS = { "positive", "neutral", "negative" };
	private static final int[] BUTTON_IDS = { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE };

	private final Map<String, String> mClassNames = new HashMap<String, String>();
	private final Map<Class<?>, Object> mLast = new HashMap<Class<?>, Object>();
	private BlackjackActivity mActivity;
	private int mDialogsSeen;
	private final Map<Integer, Notification> mNotificationsSeen = new HashMap<Integer, Notification>();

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
		String adServer = AdServer.start(System.getProperty("rates", "")).address();
		AppRedeemSDK.setServer(adServer);
		System.out.println("ad server: " + adServer);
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
			showScreen();
		}
	}

	/** Prints what appeared on the device since the line before: activities, dialogs, notifications, vibrations. */
	private void showScreen() {
		Intent started;
		while ((started = shadowOf(mActivity).getNextStartedActivity()) != null) {
			System.out.println("screen: activity " + describe(started));
		}
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (; mDialogsSeen < dialogs.size(); mDialogsSeen++) {
			Dialog dialog = dialogs.get(mDialogsSeen);
			StringBuilder line = new StringBuilder("screen: dialog title=" + NativeGame.format(shadowOf(dialog).getTitle()));
			if (dialog instanceof AlertDialog) {
				line.append(" message=").append(NativeGame.format(shadowOf((AlertDialog) dialog).getMessage()));
				for (int i = 0; i < BUTTONS.length; i++) {
					Button button = shownButton((AlertDialog) dialog, i);
					if (button != null) {
						line.append(' ').append(BUTTONS[i]).append('=').append(NativeGame.format(button.getText()));
					}
				}
			}
			System.out.println(line);
		}
		for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
			Notification n = posted.getNotification();
			if (mNotificationsSeen.put(posted.getId(), n) != n) {
				System.out.println("screen: notification " + posted.getId() + " title="
						+ NativeGame.format(n.extras.getCharSequence(Notification.EXTRA_TITLE)) + " text="
						+ NativeGame.format(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			}
		}
		long ms = shadowOf(mActivity.getSystemService(Vibrator.class)).getMilliseconds();
		if (ms > 0) {
			System.out.println("screen: vibration " + ms + " ms");
			ShadowVibrator.reset();
		}
	}

	/** Action, data, type and extras; an intent held in an extra (a chooser's) is written out too. */
	private static String describe(Intent intent) {
		StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			out.append(" data=").append(intent.getData());
		}
		if (intent.getType() != null) {
			out.append(" type=").append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object value = extras.get(key);
				out.append(' ').append(key).append('=').append(value instanceof Intent
						? "[" + describe((Intent) value) + "]" : NativeGame.format(value));
			}
		}
		return out.toString();
	}

	private NotificationManager notificationManager() {
		return mActivity.getSystemService(NotificationManager.class);
	}

	/** Button i of BUTTONS, or null where the dialog has none (a button given no text is hidden). */
	private static Button shownButton(AlertDialog dialog, int i) {
		Button button = dialog.getButton(BUTTON_IDS[i]);
		return button != null && button.getVisibility() == View.VISIBLE ? button : null;
	}

	/** Presses a button of the dialog on the screen, as a user's tap does. */
	private void press(String which) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		int index = Arrays.asList(BUTTONS).indexOf(which);
		if (index < 0) {
			throw new IllegalArgumentException("press positive|neutral|negative");
		} else if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
			System.out.println("! no dialog on the screen");
			return;
		}
		Button button = shownButton((AlertDialog) dialog, index);
		if (button == null) {
			System.out.println("! the dialog has no " + which + " button");
			return;
		}
		button.performClick();
	}

	/** Taps notification N: its content intent reaches the running activity, and an auto-cancel one goes. */
	private void tap(int id) {
		for (StatusBarNotification posted : notificationManager().getActiveNotifications()) {
			Notification n = posted.getNotification();
			if (posted.getId() == id) {
				if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					notificationManager().cancel(posted.getTag(), id);
				}
				// Whatever kind of PendingIntent the notification holds, its saved intent goes to
				// the running activity as a new intent, with a pause and a resume around it,
				// whereas Android sends the PendingIntent to the activity, service or receiver it
				// was made for.
				Game.controller().pause().newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
				return;
			}
		}
		System.out.println("! no notification " + id);
	}

	private void execute(List<String> words) throws Exception {
		String head = words.get(0);
		if (head.equals("wait")) {
			NativeGame.idle(Long.parseLong(words.get(1)) * 1000L);
		} else if (head.equals("intent")) {
			Intent intent = new Intent(mActivity, BlackjackActivity.class);
			putExtras(intent, words.size() > 1 ? words.get(1) : "");
			Game.controller().pause().newIntent(intent).resume();
		} else if (head.equals("press")) {
			press(words.get(1));
		} else if (head.equals("tap")) {
			tap(Integer.parseInt(words.get(1)));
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
