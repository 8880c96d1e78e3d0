/*
 * Stands in for React Native's runtime in a Robolectric test. The constructor starts a real
 * Activity and gives a ReactApplicationContext a proxy CatalystInstance: its queues run work
 * inline on the calling thread, and its JS modules are proxies that append every call to jsCalls.
 * load fills modules and viewManagers from a package; mount, update and render drive a view
 * through its manager; touch, press and pinch feed it synthetic MotionEvents. idle advances the
 * main looper so posted work lands. Construct the host, then load a package, before mounting
 * anything.
 */
package com.tuya.reactnativesweeper.example;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Host example (no part of the main code): does React Native's part for the package. It runs an Activity whose
 * intent carries the device id, a ReactApplicationContext whose JS side records every call that Java makes on it
 * (events), and mounts views through their managers, setting props by name as React Native's UIManager does.
 */
public class ReactHost {
    /** One call Java made on a JS module, e.g. RCTEventEmitter.receiveEvent(tag, name, map). */
    public static final class JsCall {
        public final String module;
        public final String method;
        public final List<Object> args;

        JsCall(Class<?> module, String method, Object[] args) {
            this.module = module.getSimpleName();
            this.method = method;
            // A proxy gets null args for a no-argument method, so that case becomes an empty list;
            // otherwise this is a fixed-size view over the call's array.
            this.args = args == null ? List.of() : Arrays.asList(args);
        }

        @Override
        public String toString() {
            // Prints e.g. RCTEventEmitter.receiveEvent[1, name, {...}].
            return module + "." + method + args;
        }
    }

    /**
     * May be filled from any thread that calls a JS module; copy-on-write lets events() and
     * callers iterate it while calls still arrive.
     */
    public final List<JsCall> jsCalls = new CopyOnWriteArrayList<>();
    /**
     * Keyed by getName(); a later entry with the same name replaces the earlier one.
     */
    public final Map<String, NativeModule> modules = new HashMap<>();
    public final Map<String, ViewManager> viewManagers = new HashMap<>();
    public final Activity activity;
    public final ReactApplicationContext reactContext;
    public final ThemedReactContext themedContext;
    private final FrameLayout root;
    /**
     * Incremented on each mount, so views get tags 1, 2, 3 in mount order.
     */
    private int nextTag = 1;

    public ReactHost(String devId) {
        Intent intent = new Intent().putExtra("devId", devId);
        activity = Robolectric.buildActivity(Activity.class, intent).setup().get();
        // Display metrics are taken from the activity once, before any view manager is created.
        DisplayMetricsHolder.initDisplayMetricsIfNotInitialized(activity);
        reactContext = new ReactApplicationContext(activity);
        // Only queue configuration and JS module lookups get real answers; every other
        // CatalystInstance method returns its type's zero or null through defaultValue.
        reactContext.initializeWithInstance(proxy(CatalystInstance.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getReactQueueConfiguration":
                    return queues();
                case "getJSModule":
                    return jsModule((Class<?>) a[0]);
                default:
                    return defaultValue(m);
            }
        }));
        reactContext.onHostResume(activity);
        themedContext = new ThemedReactContext(reactContext, activity);
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** Registers the package's modules and view managers under their JS names, as React Native does. */
    public ReactHost load(ReactPackage reactPackage) {
        for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager manager : reactPackage.createViewManagers(reactContext)) {
            viewManagers.put(manager.getName(), manager);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> ViewManager<V, ?> manager(String name) {
        return viewManagers.get(name);
    }

    /** A finger going down at the first point, moving through the others and lifting at the last. */
    public static void touch(View view, float... xy) {
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // xy holds x, y pairs, so its length must be even. With a single pair only ACTION_DOWN
            // is sent, because the first index is checked before the last.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event time grows 40 ms per point because i steps by 2, e.g. 0, 40 and 80 ms for
            // three pairs; the down time stays at the gesture start.
            MotionEvent event = MotionEvent.obtain(time, time + i * 20L, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // Advances the main looper 20 ms after each event, so callbacks the view posted can
            // run.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        idle();
    }

    /** A finger held down at (x, y) for the given time, then lifted. */
    public static void press(View view, float x, float y, long millis) {
        long time = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        // The looper advances by the full hold time between down and up, so delayed callbacks due
        // within it fire before the finger lifts.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        MotionEvent up = MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        idle();
    }

    /** Two fingers around (x, y), moving from gapFrom to gapTo apart horizontally. */
    public static void pinch(View view, float x, float y, float gapFrom, float gapTo) {
        long time = SystemClock.uptimeMillis();
        int steps = 10;
        for (int i = 0; i <= steps + 1; i++) {
            // Steps 0 to 10 interpolate the gap, and Math.min keeps the extra step 11 at gapTo.
            // E.g. gapFrom 100, gapTo 200: i = 5 gives 150, and i = 10 and 11 both give 200.
            float gap = gapFrom + (gapTo - gapFrom) * Math.min(i, steps) / steps;
            // Pointer index 1 in the action's index bits marks the second finger as the one going
            // down (first step) or lifting (extra last step); the steps in between move both
            // fingers.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == steps + 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                // The first finger goes down alone at the gesture's start time, at x - gap / 2.
                dispatch(view, time, time, MotionEvent.ACTION_DOWN, x - gap / 2, y, 1, gap);
            }
            dispatch(view, time, time + (i + 1) * 20L, action, x - gap / 2, y, 2, gap);
            if (i == steps + 1) {
                // After the second finger lifts, the first one lifts 20 ms later, ending the
                // gesture.
                dispatch(view, time, time + (i + 2) * 20L, MotionEvent.ACTION_UP, x - gap / 2, y, 1, gap);
            }
        }
        idle();
    }

    /**
     * Places finger p at x + p * gap with id p, so two pointers sit gap apart, centred on the
     * pinch's x. After dispatching, it advances the looper 20 ms.
     */
    private static void dispatch(View view, long downTime, long time, int action, float x, float y, int pointers, float gap) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int p = 0; p < pointers; p++) {
            properties[p] = new MotionEvent.PointerProperties();
            properties[p].id = p;
            properties[p].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[p] = new MotionEvent.PointerCoords();
            coords[p].x = x + p * gap;
            coords[p].y = y;
            coords[p].pressure = 1;
            coords[p].size = 1;
        }
        // The trailing values are meta state, button state, x and y precision, device id, edge
        // flags, source and flags.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Events the JS side got under this name, from views (RCTEventEmitter) or modules (RCTDeviceEventEmitter). */
    public List<JsCall> events(String name) {
        // Compares each argument with equals, so a call counts when any one of its arguments is
        // exactly this string; the result is a new list.
        List<JsCall> found = new CopyOnWriteArrayList<>();
        for (JsCall call : jsCalls) {
            if (call.args.contains(name)) {
                found.add(call);
            }
        }
        return found;
    }

    /** Creates the view through its manager with the first props, as React Native mounts a component. */
    public <V extends View> V mount(ViewManager<V, ?> manager, ReadableMap props) {
        // Unlike update, this does not idle; callers render or update afterwards to let posted
        // work run.
        V view = manager.createView(nextTag++, themedContext, new ReactStylesDiffMap(props), null, null);
        return view;
    }

    /** Applies changed props by name, as React Native's UIManager does. */
    public <V extends View> void update(ViewManager<V, ?> manager, V view, ReadableMap props) {
        manager.updateProperties(view, new ReactStylesDiffMap(props));
        // Lets work posted by the prop setters run before the caller inspects the view.
        idle();
    }

    /** Runs the main looper for a while (animations included), waiting for background work that posts back to it. */
    public static void idle() {
        // 30 rounds of 50 ms looper time, 1.5 s in all, each with 10 ms of real sleep so
        // background threads can post their results between rounds.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. Later sleeps then throw at once, so the loop still
                // finishes its looper rounds.
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A PNG file of a drawable resource, as the file:// address JS would give for an icon. */
    public static String iconUri(Context context, int resId, String name) throws IOException {
        return Uri.fromFile(writePng(BitmapFactory.decodeResource(context.getResources(), resId), name)).toString();
    }

    /** Lays the view out in the activity at the given size and draws it. */
    public Bitmap render(View view, int width, int height) {
        // The view is attached only once; later renders keep the first layout params and only
        // measure and lay out again.
        if (view.getParent() == null) {
            root.addView(view, new FrameLayout.LayoutParams(width, height));
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // Lets layout-triggered work and animations settle before drawing.
        idle();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White fill first, so transparent parts of the view come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        return bitmap;
    }

    public static File writePng(Bitmap bitmap, String name) throws IOException {
        // Relative to the working directory, e.g. target/example/laser-map.png.
        File out = new File("target/example", name);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }

    private Object jsModule(Class<?> module) {
        return proxy(module, (p, m, a) -> {
            // toString, equals and hashCode on the proxy are answered by this host and are not
            // recorded.
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, a);
            }
            // Recorded under the interface's simple name, e.g. RCTEventEmitter.
            jsCalls.add(new JsCall(module, m.getName(), a));
            return defaultValue(m);
        });
    }

    private static ReactQueueConfiguration queues() {
        // One fake thread serves every queue: work runs at once on the calling thread, so module
        // and UI code finish before the call returns.
        MessageQueueThread inline = proxy(MessageQueueThread.class, (p, m, a) -> {
            switch (m.getName()) {
                case "runOnQueue":
                    ((Runnable) a[0]).run();
                    return true;
                case "callOnQueue":
                    // Runs the Callable now and returns the finished task, so get() gives its
                    // result or its exception straight away.
                    FutureTask<?> task = new FutureTask<>((Callable<?>) a[0]);
                    task.run();
                    return task;
                case "isOnThread":
                case "isIdle":
                    // Always reports being on the thread and idle, so code that checks which queue
                    // it runs on passes.
                    return true;
                default:
                    return defaultValue(m);
            }
        });
        // Every getter returns the same inline thread, whichever queue it asks for.
        return proxy(ReactQueueConfiguration.class, (p, m, a) -> m.getName().startsWith("get") ? inline : defaultValue(m));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        // The proxy implements only the given interface, using that interface's class loader.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * A proxy method with a primitive return type throws NullPointerException if the handler
     * returns null, so primitives get zero or false; object and void methods get null.
     */
    private static Object defaultValue(Method m) {
        Class<?> r = m.getReturnType();
        if (r == boolean.class) {
            return false;
        }
        if (r == int.class || r == short.class || r == byte.class) {
            return 0;
        }
        if (r == long.class) {
            return 0L;
        }
        if (r == float.class) {
            return 0f;
        }
        if (r == double.class) {
            return 0d;
        }
        return null;
    }
}
