/*
 * Declares access to the React context, the application context and the current activity.
 */
package com.cyveno.interfaces;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.bridge.ReactContext;

public interface IContextManager {
    ReactContext getContext();
    Context getApplicationContext();
    Activity getActivity();
}
