/*
 * Stands in for React Native's host as a JUnit rule. Before each test, before() builds an Activity
 * and a ReactApplicationContext. That context runs on a mocked CatalystInstance whose queues run
 * tasks inline and whose event emitters print. before() then registers every module and view
 * manager of BluestackModulePackage by name and resumes the host. Tests get modules with module(),
 * run frames with idle(), and compare received; after() releases the static mock of Arguments.
 */
package com.cyveno;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.rules.ExternalResource;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays React Native's host under Robolectric, as its JavaScript runtime and bridge can't run here:
 * an Activity, a ReactApplicationContext on a CatalystInstance whose JavaScript event emitters print
 * what JavaScript would receive, and BluestackModulePackage's modules and view managers, looked up by
 * the names that JavaScript uses.
 */
class ReactHost extends ExternalResource {
    /** Each promise settlement and event, as printed. */
    final List<String> received = new ArrayList<>();
    /**
     * Set in before(). Tests pass the activity to SDK calls and use reactContext to fire the
     * host's lifecycle events.
     */
    Activity activity;
    ReactApplicationContext reactContext;
    /**
     * Native modules and view managers share this map; a repeated name would overwrite the earlier
     * entry.
     */
    private final Map<String, Object> modules = new HashMap<>();
    /** Arguments.createMap makes a map in native code, which can't load here. */
    private MockedStatic<Arguments> arguments;

    @Override
    protected void before() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        reactContext = new ReactApplicationContext(activity.getApplication());
        arguments = mockStatic(Arguments.class);
        // Each new map is a JavaOnlyMap, so printed events read as {key=value}.
        arguments.when(Arguments::createMap).thenAnswer(invocation -> new JavaOnlyMap());
        // Frames come only as the clock moves on: the banner's layout callbacks re-post themselves
        // each frame, so running all that is due, frame after frame, would never end.
        ShadowChoreographer.setPaused(true);
        MessageQueueThread thread = mock(MessageQueueThread.class);
        // Every queue runs its task at once on the calling thread and answers true, so UI,
        // native-module and JavaScript work all happen inline in the test.
        when(thread.runOnQueue(any())).thenAnswer(invocation -> {
            invocation.<Runnable>getArgument(0).run();
            return true;
        });
        ReactQueueConfiguration queues = mock(ReactQueueConfiguration.class);
        when(queues.getUIQueueThread()).thenReturn(thread);
        when(queues.getNativeModulesQueueThread()).thenReturn(thread);
        when(queues.getJSQueueThread()).thenReturn(thread);
        CatalystInstance catalyst = mock(CatalystInstance.class);
        when(catalyst.getReactQueueConfiguration()).thenReturn(queues);
        // Module events print as "event NAME DATA".
        when(catalyst.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class))
                .thenReturn((name, data) -> print("event " + name + " " + data));
        // View events print as "view TAG NAME DATA"; touches are ignored.
        when(catalyst.getJSModule(RCTEventEmitter.class)).thenReturn(new RCTEventEmitter() {
            @Override
            public void receiveEvent(int tag, String name, WritableMap event) {
                print("view " + tag + " " + name + " " + event);
            }

            @Override
            public void receiveTouches(String name, WritableArray touches, WritableArray changedIndices) {
            }
        });
        // From here the context's queue and JavaScript-module lookups reach the mocks above.
        reactContext.initializeWithInstance(catalyst);

        BluestackModulePackage modulePackage = new BluestackModulePackage();
        for (NativeModule module : modulePackage.createNativeModules(reactContext)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager<?, ?> manager : modulePackage.createViewManagers(reactContext)) {
            modules.put(manager.getName(), manager);
        }
        // Resuming last gives the modules, now created, the current Activity.
        reactContext.onHostResume(activity);
    }

    void print(String line) {
        System.out.println(line);
        // Printing serves HostExample's output; the list serves the tests' assertions.
        received.add(line);
    }

    /** The module or view manager that JavaScript reaches by this name. */
    @SuppressWarnings("unchecked")
    <T> T module(String name) {
        // The cast is unchecked: an unknown name gives null, and a wrong type fails with
        // ClassCastException where the caller uses the result.
        return (T) modules.get(name);
    }

    /** Starts the SDK through BluestackManager, as JavaScript does, and forgets what that printed. */
    void startSdk(String appId) {
        this.<BluestackManager>module("BluestackManager").initializeSDK(appId, false, promise("initializeSDK"));
        idle();
        // Clearing the list leaves each test only the lines it causes itself.
        received.clear();
    }

    /** A promise that prints how it settles; as over the bridge, it resolves with no other Java object. */
    Promise promise(String label) {
        return mock(Promise.class, invocation -> {
            // Takes the first argument, or null for a method that has none.
            Object value = invocation.getArguments().length > 0 ? invocation.getArgument(0) : null;
            // As over the bridge, resolve fails for any value that is not null, a String, a
            // Number, a Boolean, a ReadableMap or a ReadableArray; other methods are not checked.
            if (invocation.getMethod().getName().equals("resolve") && !(value == null || value instanceof String
                    || value instanceof Number || value instanceof Boolean || value instanceof ReadableMap
                    || value instanceof ReadableArray)) {
                throw new RuntimeException("Cannot convert argument of type " + value.getClass());
            }
            // Prints, for example, "first resolve [1]" or "first reject [CODE, message]".
            print(label + " " + invocation.getMethod().getName() + " " + Arrays.toString(invocation.getArguments()));
            return null;
        });
    }

    /** A BluestackModuleView with the React tag and props given; React Native lays it out itself. */
    FrameLayout createBanner(int tag, JavaOnlyMap props) {
        ThemedReactContext themedContext = new ThemedReactContext(reactContext, activity, null, -1);
        BluestackModuleViewManager manager = module("BluestackModuleView");
        // createView applies the props at once, so shouldLoadNow and shouldLoadWhenReady take
        // effect at creation.
        return manager.createView(tag, themedContext, new ReactStylesDiffMap(props), null, null);
    }

    /** Lets the main thread run for one frame: what was posted, such as the SDK's answers, and layout. */
    void idle() {
        // Moves the main looper's clock by one frame delay, which runs the tasks that fall due and
        // one paused choreographer frame.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
    }

    /** The content of the full-screen ad that shows now, or null. */
    View shownAd() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first child of the dialog's content view is the ad; the result is null when no
        // dialog exists or it was dismissed.
        return dialog != null && dialog.isShowing()
                ? ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0) : null;
    }

    @Override
    protected void after() {
        // Closing the static mock frees it for the next test, since Mockito refuses a second
        // static mock of the same class on one thread.
        arguments.close();
    }
}
