/*
 * Drives the game in Robolectric from a script. play sets up the backend, the Android id and the
 * Lua bridge, then starts AppActivity. Each following line either moves time on ("wait N") or goes
 * through run to js, click, screen or a static SDK call. After each command, settle pumps the main
 * looper in 100 ms steps: it launches activities from started intents, drops finished ones, fires
 * onPageFinished for newly loaded URLs, and echoes new game logs, server requests and toasts. The
 * activities deque and the three counters carry state between steps.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import server.BackendServer;
import testsupport.Backend;

/**
 * The start: runs the game under Robolectric against the backend stand-in and plays the part of
 * the engine, the user and the web pages, reading one Lua call a line from the file named by -Dcalls.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /**
     * Stack of live activities: push adds at the head, so peek gives the foreground one and
     * getLast gives the first activity started, which is the game that answerPermissions and
     * Context arguments use.
     */
    private final Deque<Activity> activities = new ArrayDeque<>();
    /**
     * Only log entries with one of these tags are echoed by settle; all others are skipped.
     */
    private static final List<String> GAME_TAGS = Arrays.asList("AppActivity", "VELVONEX_ANT", "VoiceAssistant", "AdHelper");
    /**
     * Toast count already reported; when several toasts appear within one 100 ms step, only the
     * latest text is printed.
     */
    private int toasts;
    /**
     * Index of the next ShadowLog entry to inspect, so entries already seen are never printed
     * twice.
     */
    private int logs;
    /**
     * Index of the next BackendServer request to print, kept the same way as logs.
     */
    private int requests;
    /**
     * Last URL each web view was reported finished for; weak keys let discarded views drop out,
     * and a view that stays on the same URL is not reported again.
     */
    private final Map<WebView, String> loaded = new WeakHashMap<>();

    @Test
    public void play() throws Exception {
        Backend.use();
        // the device's part: an Android id for the OAID service, mounted storage
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c9a7e3b2d4c60");
        // Messages the Java side sends back to Lua are printed rather than handled.
        Cocos2dxLuaJavaBridge.luaSide = (id, message) -> System.out.println("lua <- " + message);
        // setup runs the activity through create, start and resume, so the game is in the
        // foreground before the first call.
        activities.push(Robolectric.buildActivity(AppActivity.class).setup().get());
        // Gives startup work and its backend requests two seconds of looper time before the script
        // begins.
        settle(2000);
        // read a line at a time, so the calls may also come from a pipe
        BufferedReader calls = Files.newBufferedReader(Paths.get(System.getProperty("calls", "example.calls")));
        for (String line; (line = calls.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Splits off the command word, e.g. "VoiceAssistant.speak hello there" gives command
            // "VoiceAssistant.speak" and rest "hello there".
            String[] parts = line.split("\\s+", 2);
            String rest = parts.length > 1 ? parts[1] : "";
            try {
                if (parts[0].equals("wait")) {
                    settle(Long.parseLong(rest));
                    continue;
                }
                run(parts[0], rest);
            } catch (Throwable e) {
                // A failing line is reported and the script goes on; the InvocationTargetException
                // wrapper is peeled off so the method's own exception shows.
                System.out.println("! " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
            // Each command is followed by two seconds of settling; "wait" skips this through
            // continue, so "wait 500" moves time by only 500 ms.
            settle(2000);
        }
    }

    private void run(String command, String rest) throws Exception {
        switch (command) {
            case "js":
                js(rest.split("\\s+", 2));
                return;
            case "click":
                // The two permission buttons are not views of the app, so they are answered
                // directly instead of looked up by id.
                if (rest.equals("permission_allow_button") || rest.equals("permission_deny_button")) {
                    answerPermissions(rest.equals("permission_allow_button"));
                    return;
                }
                // getIdentifier gives 0 for an unknown name, and the view lookup is then skipped.
                int id = RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(rest, "id", RuntimeEnvironment.getApplication().getPackageName());
                View view = id == 0 ? null : foreground().findViewById(id);
                if (view == null) {
                    System.out.println("no view " + rest);
                } else {
                    view.performClick();
                }
                return;
            case "screen":
                Dialog dialog = dialog();
                System.out.println("screen: " + (dialog != null ? dialog : activities.peek()).getClass().getName());
                print(foreground());
                return;
            default:
                // With no dot, indexOf gives -1 and the whole command becomes the method name on
                // VelvonexSDKPlatform.
                Class<?> target = command.startsWith("VoiceAssistant.") ? VoiceAssistant.class : VelvonexSDKPlatform.class;
                call(target, command.substring(command.indexOf('.') + 1), rest);
        }
    }

    /** The user's part in the system permission dialog: allows or denies the game's last request. */
    private void answerPermissions(boolean allow) {
        Activity game = activities.getLast();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so only a denial needs
        // filling; allowing also grants on the application so later permission checks pass.
        int[] results = new int[request.requestedPermissions.length];
        if (allow) {
            shadowOf(game.getApplication()).grantPermissions(request.requestedPermissions);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Calls the public static method of that name whose plain parameters take the arguments; Context ones get the game. */
    private void call(Class<?> target, String name, String rest) throws Exception {
        for (Method method : target.getDeclaredMethods()) {
            if (!method.getName().equals(name) || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            // Counts the parameters that must come from the script; Context parameters are filled
            // in instead.
            int plain = 0;
            for (Class<?> type : types) {
                plain += Context.class.isAssignableFrom(type) ? 0 : 1;
            }
            // One script parameter takes the whole rest, spaces included; otherwise rest is split
            // on whitespace, e.g. "a b" for (Context, String, String) gives ["a", "b"].
            String[] args = plain == 1 ? new String[]{rest} : rest.isEmpty() ? new String[0] : rest.split("\\s+");
            // Overloads with a different parameter count are skipped; the first declared method
            // that fits is the one called.
            if (args.length != plain) {
                continue;
            }
            Object[] values = new Object[types.length];
            for (int i = 0, a = 0; i < types.length; i++) {
                // The index a walks the script arguments only, while i walks all parameters.
                values[i] = Context.class.isAssignableFrom(types[i]) ? activities.getLast() : convert(types[i], args[a++]);
            }
            method.setAccessible(true);
            Object result = method.invoke(null, values);
            if (method.getReturnType() != void.class) {
                System.out.println("= " + result);
            }
            return;
        }
        System.out.println("no method " + name + " for: " + rest);
    }

    private static Object convert(Class<?> type, String value) {
        if (type == int.class) return Integer.parseInt(value);
        if (type == long.class) return Long.parseLong(value);
        if (type == boolean.class) return Boolean.parseBoolean(value);
        if (type == float.class) return Float.parseFloat(value);
        // Any other parameter type gets the raw String, so a type not listed here makes invoke
        // fail, and play prints the failure.
        return value;
    }

    /** Calls a @JavascriptInterface method of the JS objects that the foreground web view holds. */
    private void js(String[] call) throws Exception {
        // The interfaces added with addJavascriptInterface are held in a private ShadowWebView
        // map, read here by reflection.
        Field field = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        field.setAccessible(true);
        for (WebView webView : find(foreground(), WebView.class, new ArrayList<>())) {
            for (Object js : ((Map<?, ?>) field.get(shadowOf(webView))).values()) {
                for (Method method : js.getClass().getMethods()) {
                    // Because js receives rest split with limit 2, only methods with zero or one
                    // String parameter can match, and the one argument may contain spaces.
                    if (method.getName().equals(call[0]) && method.isAnnotationPresent(JavascriptInterface.class)
                            && method.getParameterCount() == call.length - 1) {
                        Object result = method.invoke(js, (Object[]) Arrays.copyOfRange(call, 1, call.length));
                        if (method.getReturnType() != void.class) {
                            System.out.println("= " + result);
                        }
                        return;
                    }
                }
            }
        }
        System.out.println("no js " + call[0]);
    }

    private static <T> ArrayList<T> find(View view, Class<T> type, ArrayList<T> found) {
        return find(view, type, found, true);
    }

    /**
     * isShown also needs every ancestor visible and attached; finishPageLoads passes false so web
     * views that are not yet visible still get their page loads finished.
     */
    private static <T> ArrayList<T> find(View view, Class<T> type, ArrayList<T> found, boolean shownOnly) {
        if (type.isInstance(view) && (view.isShown() || !shownOnly)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found, shownOnly);
            }
        }
        return found;
    }

    private void print(View root) {
        for (TextView text : find(root, TextView.class, new ArrayList<>())) {
            if (text.getText().length() > 0) {
                // Views without an id (NO_ID is -1) print an empty bracket.
                String id = text.getId() > 0 ? text.getResources().getResourceEntryName(text.getId()) : "";
                System.out.println("  [" + id + "] " + text.getText());
            }
        }
        for (WebView web : find(root, WebView.class, new ArrayList<>())) {
            System.out.println("  web: " + web.getUrl());
        }
    }

    private Dialog dialog() {
        Dialog top = null;
        // The last showing dialog in the shown list is taken as the top one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                top = dialog;
            }
        }
        return top;
    }

    private View foreground() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activities.peek().getWindow().getDecorView();
    }

    /** Runs the main looper and moves the clock on, giving background requests real time to answer. */
    private void settle(long millis) throws InterruptedException {
        // Time moves in 100 ms steps, so a count that is not a multiple of 100 rounds up, e.g. 150
        // gives two steps.
        for (long done = 0; done < millis; done += 100) {
            try {
                // A task that throws on the looper is printed, and settling continues.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            // Iterates a copy because start pushes onto activities and finished ones are removed
            // within the same loop.
            for (Activity activity : new ArrayList<>(activities)) {
                Intent intent = shadowOf(activity).getNextStartedActivity();
                if (intent != null) {
                    start(intent);
                }
                // The last activity is never removed, so peek in foreground and finishPageLoads
                // always has one.
                if (activity.isFinishing() && activities.size() > 1) {
                    activities.remove(activity);
                }
            }
            finishPageLoads();
            List<ShadowLog.LogItem> items = ShadowLog.getLogs();
            for (; logs < items.size(); logs++) {
                if (GAME_TAGS.contains(items.get(logs).tag)) {
                    System.out.println("log: " + items.get(logs).msg);
                }
            }
            List<com.google.gson.JsonObject> served = BackendServer.requests();
            for (; requests < served.size(); requests++) {
                System.out.println("server: " + served.get(requests).get("method").getAsString() + " " + served.get(requests).get("path").getAsString());
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // Real sleep lets background threads answer; long waits sleep less per step, e.g.
            // "wait 60000" takes 600 steps of 5 ms, about 3 s, instead of 24 s.
            Thread.sleep(millis > 5000 ? 5 : 40);
        }
    }

    /** The pages' part: a page that a shown web view loads finishes loading. */
    private void finishPageLoads() {
        ArrayList<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        roots.add(activities.peek().getWindow().getDecorView());
        for (View root : roots) {
            for (WebView web : find(root, WebView.class, new ArrayList<>(), false)) {
                String url = web.getUrl();
                // put returns the previously recorded URL, so onPageFinished runs only when the
                // URL has changed since the last step.
                if (url != null && !url.equals(loaded.put(web, url)) && shadowOf(web).getWebViewClient() != null) {
                    shadowOf(web).getWebViewClient().onPageFinished(web, url);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        try {
            // Intents without a component, or naming a class that cannot be loaded, are printed
            // rather than started.
            Class<?> type = intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName());
            if (type != null && Activity.class.isAssignableFrom(type)) {
                // The intent is passed to buildActivity so the new activity's getIntent carries
                // its extras.
                activities.push(Robolectric.buildActivity((Class<Activity>) type, intent).setup().get());
                System.out.println("started " + type.getSimpleName());
                return;
            }
        } catch (ClassNotFoundException ignored) {
        }
        System.out.println("intent: " + intent);
    }
}
