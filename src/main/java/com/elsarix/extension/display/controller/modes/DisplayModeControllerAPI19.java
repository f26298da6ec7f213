/*
 * Controls how the host activity's window shows its status and navigation bars, its display cutout
 * layout, its bar colours and styles, and its screen brightness. The constructor registers for
 * lifecycle callbacks and listens for decor view focus and system UI visibility changes. It also
 * replaces the window callback with a wrapper that forwards every call and watches focus. A chosen
 * display mode is kept in `_displayMode`. `updateVisibility` turns it into system UI flags via
 * `systemUiVisibilityForDisplayMode` and writes them on the UI thread when they differ. Focus,
 * keyboard, resume and configuration events go through `updateDisplayMode`, which reapplies the
 * flags after 300 ms. Raw flags set through `setSystemUiVisibility` switch to manual mode, which
 * stops all automatic reapplication until `setDisplayMode` is called again.
 */
package com.elsarix.extension.display.controller.modes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.WindowInsetsControllerCompat;

import com.elsarix.core.ActivityStateListener;
import com.elsarix.core.utils.FREUtils;
import com.elsarix.core.utils.IActivityResultExtensionContext;
import com.elsarix.extension.display.events.UserInterfaceStyleEvent;
import com.elsarix.extension.display.utils.Errors;
import com.elsarix.extension.display.utils.Logger;

import java.util.List;

/**
 * Receives activity lifecycle callbacks through `ActivityStateListener` and decor view focus
 * changes through `OnFocusChangeListener`. All view and window writes are posted to the activity's
 * UI thread, except those in the style setters, `setLayoutMode`'s attribute edit and
 * `getStatusBarHeight`.
 */
public class DisplayModeControllerAPI19 extends ActivityStateListener implements View.OnFocusChangeListener, DisplayModeController
{
    public static final String TAG        = DisplayModeControllerAPI19.class.getSimpleName();

    /**
     * Initial mode. `updateVisibility` and `updateDisplayMode` do nothing while this or `MANUAL`
     * is current, so no bar flags are forced until `setDisplayMode` is called.
     */
    public static final String UNKNOWN = "unknown";

    /**
     * These mode strings are matched in `updateVisibility` and `systemUiVisibilityForDisplayMode`.
     * Any other string given to `setDisplayMode` gets the `NORMAL` flags and leaves
     * `FLAG_FULLSCREEN` untouched.
     */
    public static final String IMMERSIVE        = "immersive";
    public static final String FULLSCREEN       = "fullscreen";
    public static final String FULLSCREEN_WITH_STATUSBAR   = "fullscreenStatusBar";
    public static final String NORMAL        = "normal";
    public static final String MANUAL        = "manual";


    /**
     * Set by the constructor and nulled by `dispose`. Most methods dereference it without a check,
     * so they assume the controller has not been disposed.
     */
    private IActivityResultExtensionContext _extContext;
    /**
     * Main-looper handler used to delay and coalesce display mode updates. It is nulled by
     * `dispose` after all pending posts are removed.
     */
    private Handler _handler;

    /**
     * Base flags ORed into the result for every display mode. It starts at 0, so `NORMAL` maps to
     * 0 unless this value changes.
     */
    private int _displayModeIndependentVisibilityFlags = 0;
    private String _displayMode = UNKNOWN;
    /**
     * Last cutout mode string passed to `setLayoutMode`. It is stored even below API 28, where
     * nothing is applied.
     */
    private String _layoutMode = "cutout_default";

    /**
     * The window callback that was installed before the constructor's wrapper. Each method of
     * `_windowCallback` forwards to it, and `dispose` reinstalls it.
     */
    private Window.Callback _originalWindowCallback;

    /**
     * Constructor argument. When false, the startup runnable forces `NORMAL` flags, the
     * `cutout_never` layout and a cleared `FLAG_FULLSCREEN`.
     */
    private boolean _fullscreenFlag = true;
    /**
     * Last window focus state seen by `_windowCallback`. While it is false, `updateDisplayMode`
     * cancels pending updates and schedules none.
     */
    private boolean _hasFocus = true;
    private boolean _active = true;
    /**
     * True while the last reported keyboard height was above zero.
     */
    private boolean _keyboardVisible = false;

    /**
     * Cached result of `userInterfaceStyle()`. `onResume` compares a fresh value with it to detect
     * a dark/light switch and dispatch an event.
     */
    private String _userInterfaceStyle = "unspecified";

    /**
     * Hook for another component to act after `updateVisibility` has written new flags. It
     * receives the target flags, not the previous ones.
     */
    public interface UpdateSystemUiVisibilityListener {
        void onUpdateSystemUiVisibility(int value);
    }


    /**
     * The activity must already exist, since the UI-thread setup and `userInterfaceStyle()` both
     * use it. Listener and callback setup runs asynchronously unless the constructor is called on
     * the UI thread, so `_originalWindowCallback` stays null until that runnable runs.
     */
    public DisplayModeControllerAPI19(IActivityResultExtensionContext extContext, boolean fullscreenFlag)
    {
        Logger.d(TAG, "DisplayModeControllerAPI19()");
        _extContext = extContext;
        _extContext.registerActivityStateListener(this);

        _fullscreenFlag = fullscreenFlag;
        _userInterfaceStyle = userInterfaceStyle();


        // Built on the main looper so that delayed `updateVisibility` calls run on the UI thread,
        // where view flags may be changed.
        _handler = new Handler( Looper.getMainLooper() );

        final Activity activity = _extContext.getActivity();
        activity.runOnUiThread( () -> {

            // we store our original callback so we can chain things
            final View viewDCV = getSystemUiVisibilityView(activity);
            viewDCV.setOnFocusChangeListener(this);
            viewDCV.setOnSystemUiVisibilityChangeListener(_systemUiVisibilityChangeListener);

            // The current callback must be captured before the wrapper is installed; otherwise
            // every forwarded call in `_windowCallback` would reach null.
            _originalWindowCallback = activity.getWindow().getCallback();
            activity.getWindow().setCallback(_windowCallback);

            //
            //  From now on we catch the system visibility events, and if it's not the value we want it to be
            //  we force it to our mode straight away
            //


            // when we are not in fullscreen mode we clear the fullscreen flag on the window
            if (!_fullscreenFlag)
            {
                Logger.d(TAG, "fullscreen mode fix");
                // `_displayMode` stays `UNKNOWN` here, so only this one-off write applies and
                // later automatic updates stay off until `setDisplayMode` is called. With the
                // default base flags, `NORMAL` writes 0.
                this.setLayoutMode("cutout_never");
                viewDCV.setSystemUiVisibility(systemUiVisibilityForDisplayMode(NORMAL));
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Cancels pending delayed updates, unregisters from lifecycle callbacks, then on the UI thread
     * reinstalls the original window callback and removes both decor view listeners. `_extContext`
     * is cleared at once, while the posted runnable keeps its own reference to the activity.
     */
    public void dispose()
    {
        if (_handler != null)
        {
            // Passing null removes every pending post, including a scheduled 300 ms
            // `updateVisibility`.
            _handler.removeCallbacksAndMessages(null);
            _handler = null;
        }

        if (_extContext != null)
        {
            _extContext.unregisterActivityStateListener(this);
            final Activity activity = _extContext.getActivity();
            activity.runOnUiThread( () -> {
                try {
                    // restore original callback to keep all other plugins (and or our player) working
                    activity.getWindow().setCallback(_originalWindowCallback);

                    final View viewDCV = getSystemUiVisibilityView(activity);
                    viewDCV.setOnFocusChangeListener(null);
                    viewDCV.setOnSystemUiVisibilityChangeListener(null);
                } catch (Exception e) {
                    // ignore; if we've just been destroyed we could get an error
                }
            });
        }
        _extContext = null;
    }

    /**
     * Reads the decor view's system UI flags. On the UI thread it reads them directly. From
     * another thread it posts a reader and blocks until that reader notifies. Any exception goes
     * to `Errors.handleException`, and the method then returns 0.
     */
    public int getSystemUiVisibility()
    {
        Logger.d(TAG, "getSystemUiVisibility()");
        try
        {
            final Activity activity = _extContext.getActivity();
            if (Looper.getMainLooper().getThread() == Thread.currentThread())
            {
                Logger.d(TAG, "getSystemUiVisibility() - ui thread");
                return getSystemUiVisibilityView(activity).getSystemUiVisibility();
            }

            //  We can only do this on the UI thread
            //


            final int result[] = new int[1];
            final Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Logger.d(TAG, "getSystemUiVisibility() - run");
                        // Runs on the UI thread and stores the flags before signalling the waiting
                        // caller.
                        result[0] = getSystemUiVisibilityView(activity).getSystemUiVisibility();
                        Logger.d(TAG, "getSystemUiVisibility() - run - complete");
                        // `this` is the runnable `r`, the same monitor the caller waits on. The UI
                        // thread can only enter here once the caller has released it inside
                        // `r.wait()`.
                        synchronized (this)
                        {
                           wait(100);
                            Logger.d(TAG, "getSystemUiVisibility() - run - notify");
                           notify();
                       }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // Posting while holding `r`'s monitor means the UI-side `notify` cannot run before the
            // caller is waiting, so the wake-up is not lost.
            synchronized( r )
            {
                activity.runOnUiThread( r );
                Logger.d(TAG, "getSystemUiVisibility() - wait");
                r.wait();
            }
            return result[0];
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return 0;
    }

    /**
     * Writes raw flags on the UI thread. It returns true as soon as the write is posted, not after
     * it is applied.
     */
    public boolean setSystemUiVisibility(final int visibility)
    {
        Logger.d(TAG, "setSystemUiVisibility( %16s )", Integer.toBinaryString(visibility));
        try
        {
            //  Manually set values switch us to manual mode so the automatic display mode updates
            //  don't override them
            _displayMode = MANUAL;

            final Activity activity = _extContext.getActivity();
            activity.runOnUiThread( () -> {
                getSystemUiVisibilityView(activity).setSystemUiVisibility(visibility);
            });
            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return false;
    }




    ///
    ///  DISPLAY MODE
    ///




    @Override
    public boolean setLayoutMode(String mode)
    {
        // Maps the mode string to a cutout constant; unrecognised strings map to `DEFAULT`. Below
        // API 28 it returns false and applies nothing, although `_layoutMode` has already been
        // updated. The attributes object is edited on the calling thread, and only `setAttributes`
        // is posted to the UI thread.
        Logger.d(TAG, "setLayoutMode( %s )", mode);
        _layoutMode = mode;
        try
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            {
                int layoutMode;
                switch (mode)
                {
                    case "cutout_default":
                        layoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                        break;
                    case "cutout_short_edges":
                        layoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        break;
                    case "cutout_never":
                        layoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        break;
                    case "cutout_always":
                        // `LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS` exists only from API 30. On API
                        // 28 and 29, "cutout_always" behaves like "cutout_short_edges".
                        layoutMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
                                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                        break;
                    default:
                        layoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                }

                // The cutout mode is written into the window's current attributes object, which is
                // then handed back to the window so the new mode is applied.
                final Window window = _extContext.getActivity().getWindow();
                final WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = layoutMode;
                _extContext.getActivity().runOnUiThread( () -> window.setAttributes(attributes) );
                return true;
            }
        }
        catch (Exception e)
        {
            Errors.handleException(e);
        }
        return false;
    }




    /**
     * Applies `defaultLayoutMode` first when it is non-null, then stores the mode and calls
     * `updateVisibility`. Any mode string replaces `MANUAL`, so automatic updates resume. The
     * method returns true even for `UNKNOWN` or `MANUAL`, where no flags are written.
     */
    @Override
    public boolean setDisplayMode(String mode, String defaultLayoutMode)
    {
        Logger.d(TAG, "setDisplayMode( %s, %s )", mode, (defaultLayoutMode==null?"null":defaultLayoutMode));
        try
        {
            if (defaultLayoutMode != null)
            {
                setLayoutMode( defaultLayoutMode );
            }

            _displayMode = mode;
            updateVisibility();

            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return false;
    }


    /**
     * Compares the decor view's current flags with the target for `_displayMode` and writes only
     * when they differ. It then adjusts `FLAG_FULLSCREEN` and notifies the listener. Writing the
     * flags fires `_systemUiVisibilityChangeListener`, which calls back in here. That second pass
     * finds equal flags and stops, so the equality check also ends the loop.
     */
    private void updateVisibility()
    {
        Logger.d(TAG, "updateVisibility(): %s", _displayMode);

        // we don't do anything if we're unknown or in manual mode
        if (_displayMode.equals(UNKNOWN) || _displayMode.equals(MANUAL)) return;
        // we may have been disposed or have no activity
        if ( _extContext == null || _extContext.getActivity() == null )  return;

        try {
            final Activity activity = _extContext.getActivity();
            activity.runOnUiThread( () -> {
                try
                {
                    final Window window = activity.getWindow();
                    final View viewDCV = getSystemUiVisibilityView(activity);
                    // This call applies the state now, so a still-pending delayed update from
                    // `updateDisplayMode` is dropped.
                    _handler.removeCallbacksAndMessages(null);

                    //
                    //  Register our additional overrides
                    //
                    setupAIRSurfaceViewOverride();

                    //
                    //  Ensure the system UI visibility matches the current display mode
                    //
                    final int visibility = viewDCV.getSystemUiVisibility();
                    final int targetVisibility = systemUiVisibilityForDisplayMode(_displayMode);
                    Logger.d(TAG, "setDisplayMode(): DCV SYSTEM UI VIS: %16s", Integer.toBinaryString(visibility));
                    // With base flags of 0, `FULLSCREEN` targets `LAYOUT_STABLE` (0x100) |
                    // `LAYOUT_FULLSCREEN` (0x400) | `FULLSCREEN` (0x4) = 0x504. If the decor view
                    // already reports 0x504, nothing below runs and the listener is not called.
                    if (targetVisibility != visibility)
                    {
                        Logger.d(TAG, "setDisplayMode(): CHANGING TO: %16s", Integer.toBinaryString(targetVisibility));
                        viewDCV.setSystemUiVisibility(targetVisibility);

                        // `FULLSCREEN` and `IMMERSIVE` set the window's `FLAG_FULLSCREEN`, while
                        // `FULLSCREEN_WITH_STATUSBAR` and `NORMAL` clear it. Unrecognised strings
                        // leave it as it is.
                        switch (_displayMode)
                        {
                            case FULLSCREEN:
                                window.setFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                );
                                break;
                            case FULLSCREEN_WITH_STATUSBAR:
                                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                break;
                            case NORMAL:
                                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                break;
                            case IMMERSIVE:
                                window.setFlags(
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                                );
                                break;
                        }

                        //
                        //  We call any listeners so we can do any additional actions required by other plugins
                        //
                        if (_updateSystemUiVisibilityListener != null)
                        {
                            _updateSystemUiVisibilityListener.onUpdateSystemUiVisibility(targetVisibility);
                        }

                    }
                }
                catch (Exception e)
                {
                    Errors.handleException( e );
                }
            });
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
    }


    /**
     *  Here we catch the system ui visibility change events and reapply the system ui visibility
     *  for the current display mode.
     */
    private View.OnSystemUiVisibilityChangeListener _systemUiVisibilityChangeListener = (int visibility) -> {
        // Reapplies immediately rather than through the 300 ms delay. A system-made change to the
        // decor view's flags is reverted at once unless the mode is `UNKNOWN` or `MANUAL`.
        Logger.d(TAG, "onSystemUiVisibilityChange( %d )", visibility);
        updateVisibility();
    };


    /**
     * Forwards every window callback to `_originalWindowCallback`, so any other handler keeps
     * receiving events. `onWindowFocusChanged` is the one exception: it also records focus and
     * schedules a display mode update.
     */
    private Window.Callback _windowCallback = new Window.Callback()
    {
        @Override
        public boolean dispatchKeyEvent(KeyEvent event)
        {
            return _originalWindowCallback.dispatchKeyEvent(event);
        }
        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent event)
        {
            return _originalWindowCallback.dispatchKeyShortcutEvent(event);
        }
        @Override
        public boolean dispatchTouchEvent(MotionEvent event)
        {
            return _originalWindowCallback.dispatchTouchEvent(event);
        }
        @Override
        public boolean dispatchTrackballEvent(MotionEvent event)
        {
            return _originalWindowCallback.dispatchTrackballEvent(event);
        }
        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent event)
        {
            return _originalWindowCallback.dispatchGenericMotionEvent(event);
        }
        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event)
        {
            return _originalWindowCallback.dispatchPopulateAccessibilityEvent(event);
        }

        @Override
        public View onCreatePanelView(int featureId)
        {
            return _originalWindowCallback.onCreatePanelView(featureId);
        }
        @Override
        public boolean onCreatePanelMenu(int featureId, Menu menu)
        {
            return _originalWindowCallback.onCreatePanelMenu(featureId, menu);
        }
        @Override
        public boolean onPreparePanel(int featureId, View view, Menu menu)
        {
            return _originalWindowCallback.onPreparePanel(featureId, view, menu);
        }
        @Override
        public boolean onMenuOpened(int featureId, Menu menu)
        {
            return _originalWindowCallback.onMenuOpened(featureId, menu);
        }
        @Override
        public boolean onMenuItemSelected(int featureId, MenuItem item)
        {
            return _originalWindowCallback.onMenuItemSelected(featureId, item);
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams attrs)
        {
            _originalWindowCallback.onWindowAttributesChanged(attrs);
        }
        @Override
        public void onContentChanged()
        {
            _originalWindowCallback.onContentChanged();
        }
        @Override
        public void onWindowFocusChanged(boolean hasFocus)
        {
            Logger.d(TAG, "onWindowFocusChanged( %b )", hasFocus);
            //  We pass on to the original handler first
            _originalWindowCallback.onWindowFocusChanged(hasFocus);
            // Focus must be stored before `updateDisplayMode` runs, because that method reads
            // `_hasFocus`. On focus loss it cancels any pending update and schedules none.
            _hasFocus = hasFocus;

            // schedule a call to setting our system ui visibility for the future
            updateDisplayMode();
        }
        @Override
        public void onAttachedToWindow()
        {
            _originalWindowCallback.onAttachedToWindow();
        }
        @Override
        public void onDetachedFromWindow()
        {
            _originalWindowCallback.onDetachedFromWindow();
        }
        @Override
        public void onPanelClosed(int featureId, Menu menu)
        {
            _originalWindowCallback.onPanelClosed(featureId, menu);
        }
        @Override
        public boolean onSearchRequested()
        {
            return _originalWindowCallback.onSearchRequested();
        }
        @Override
        public boolean onSearchRequested(SearchEvent searchEvent)
        {
            return _originalWindowCallback.onSearchRequested(searchEvent);
        }
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback)
        {
            return _originalWindowCallback.onWindowStartingActionMode(callback);
        }
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type)
        {
            return _originalWindowCallback.onWindowStartingActionMode(callback, type);
        }
        @Override
        public void onActionModeStarted(ActionMode mode)
        {
            _originalWindowCallback.onActionModeStarted(mode);
        }
        @Override
        public void onActionModeFinished(ActionMode mode)
        {
            _originalWindowCallback.onActionModeFinished(mode);
        }
    };


    private final View.OnSystemUiVisibilityChangeListener _airSurfaceViewVisibilityChangeListener =
            (int visibility) -> {
                // Whenever the surface view from `FREUtils.getAIRWindowSurfaceView` reports a flag
                // change, its flags are reset to `SYSTEM_UI_FLAG_VISIBLE` (0). Exceptions are
                // printed and swallowed so the listener never throws into the view system.
                try {
                    Logger.d(TAG, "ASV::onSystemUiVisibilityChange::OVERRIDE");
                    View airSurfaceView = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
                    if ( airSurfaceView != null )
                    {
                        airSurfaceView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };


    /**
     * Here we return the system UI visibility flags that we need to set up the status bars
     * and navigation bars based on what display mode we are in.
     *
     * We define four modes:
     * 1.   Normal:     only the display mode independent flags are applied.
     *
     * 2.   Fullscreen with status bar: the view is laid out behind the status bar while
     *                  the bars stay visible.
     *
     * 3.   Fullscreen: the status bar is hidden but the navigation bar is still present.
     *
     * 4.   Immersive:  everything is hidden so the application uses the whole screen.
     */
    private int systemUiVisibilityForDisplayMode(String displayMode)
    {
        int flags = _displayModeIndependentVisibilityFlags;

        switch (displayMode)
        {
            // With base flags of 0, immersive gives 0x2 | 0x4 | 0x100 | 0x200 | 0x400 | 0x1000 =
            // 0x1706.
            case IMMERSIVE: {
                //  We hide everything but add the sticky immersive flag so as the user interacts the status bar doesn't 'flicker out'
                flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
            }

            /**
             * We lay out behind the status bar and let the navigation bar stay the same.
             * Adding the LAYOUT_STABLE flag here ensures that the view size doesn't change on this transition.
             */
            case FULLSCREEN_WITH_STATUSBAR: {
                // With base flags of 0, this gives 0x100 | 0x400 = 0x500.
                // `SYSTEM_UI_FLAG_FULLSCREEN` is absent, so the status bar stays shown.
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                break;
            }

            case FULLSCREEN: {
                //  We hide everything but the navigation bar
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            }

            // `default` shares the `NORMAL` branch, so `UNKNOWN`, `MANUAL` or any unrecognised
            // string yields only the base flags.
            default:
            case NORMAL:
            {
                //  No display mode specific flags
                break;
            }

        }
        return flags;
    }


    /**
     * On API 30 and later it returns the system bar insets. On API 29 it returns the system
     * gesture insets instead, and below that it returns null. Insets are read from the surface
     * view's root insets, so that view must be found and attached to a window.
     */
    public Insets getSystemBarsInsets()
    {
        Logger.d(TAG, "getSystemBarsInsets()");
        Activity activity = _extContext.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            View view = FREUtils.getAIRWindowSurfaceView(activity);
            return view.getRootWindowInsets().getInsets(WindowInsets.Type.systemBars());
        }
        else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            View view = FREUtils.getAIRWindowSurfaceView(activity);
            return view.getRootWindowInsets().getSystemGestureInsets();
        }
        return null;
    }


    /**
     * On API 28 and later it returns the cutout from the surface view's root insets, which is null
     * when the display reports none. Everything else in the method only logs. Below API 28 it
     * returns null.
     */
    public DisplayCutout getDisplayCutout()
    {
        Logger.d(TAG, "getDisplayCutout()");
        Activity activity = _extContext.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            View view = FREUtils.getAIRWindowSurfaceView(activity);
            WindowInsets insets = view.getRootWindowInsets();
            final DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout != null)
            {
                Logger.d(TAG, "getDisplayCutout(): DisplayCutout: [%d, %d, %d, %d]",
                        displayCutout.getSafeInsetTop(),
                        displayCutout.getSafeInsetBottom(),
                        displayCutout.getSafeInsetLeft(),
                        displayCutout.getSafeInsetRight());

                List<Rect> boundingRects = displayCutout.getBoundingRects();
                for (Rect r : boundingRects)
                {
                    Logger.d(TAG, "getDisplayCutout(): Notch: %s", r.toShortString());
                }
            }

            // This block only logs several inset types for diagnosis; it does not change the
            // returned cutout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Insets tappable = insets.getInsets(WindowInsets.Type.tappableElement());
                Logger.d(TAG, "getDisplayCutout(): tappable: [%d, %d, %d, %d]",
                        tappable.top,
                        tappable.bottom,
                        tappable.left,
                        tappable.right);

                Insets systemBars = insets.getInsets(WindowInsets.Type.systemBars());
                Logger.d(TAG, "getDisplayCutout(): systemBars: [%d, %d, %d, %d]",
                        systemBars.top,
                        systemBars.bottom,
                        systemBars.left,
                        systemBars.right);

                Insets systemGestures = insets.getInsets(WindowInsets.Type.systemGestures());
                Logger.d(TAG, "getDisplayCutout(): systemGestures: [%d, %d, %d, %d]",
                        systemGestures.top,
                        systemGestures.bottom,
                        systemGestures.left,
                        systemGestures.right);

                Insets displayCut = insets.getInsets(WindowInsets.Type.displayCutout());
                Logger.d(TAG, "getDisplayCutout(): displayCutout: [%d, %d, %d, %d]",
                        displayCut.top,
                        displayCut.bottom,
                        displayCut.left,
                        displayCut.right);

                Insets ime = insets.getInsets(WindowInsets.Type.ime());
                Logger.d(TAG, "getDisplayCutout(): ime: [%d, %d, %d, %d]",
                        ime.top,
                        ime.bottom,
                        ime.left,
                        ime.right);

                Insets navigationBars = insets.getInsets(WindowInsets.Type.navigationBars());
                Logger.d(TAG, "getDisplayCutout(): navigationBars: [%d, %d, %d, %d]",
                        navigationBars.top,
                        navigationBars.bottom,
                        navigationBars.left,
                        navigationBars.right);
            }


            return displayCutout;
        }
        return null;
    }


    /**
     * On API 28 and later the result is true only when the cutout exists and has at least one
     * bounding rect. Below that it compares the platform status bar height resource with 24 dp.
     * For example, at 480 dpi, 24 dp is 72 px, so a 96 px status bar gives true and a 72 px one
     * gives false.
     */
    public boolean willCutoutAffectView()
    {
        Logger.d(TAG, "willCutoutAffectView()");
        Activity activity = _extContext.getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            View view = FREUtils.getAIRWindowSurfaceView(activity);
            WindowInsets insets = view.getRootWindowInsets();
            final DisplayCutout displayCutout = insets.getDisplayCutout();
            if (displayCutout != null)
            {
                Logger.d(TAG, "willCutoutAffectView(): DisplayCutout.getBoundingRects(): %d", displayCutout.getBoundingRects().size());
                // this might not be correct because it might have unused dimensions
                return !displayCutout.getBoundingRects().isEmpty();
            }
            else
            {
                Logger.d(TAG, "willCutoutAffectView(): DisplayCutout is null");
            }
            return false;
        }
        else
        {
            int statusBarHeight = 0;
            // `getIdentifier` returns 0 when the resource is missing, which leaves the height at 0
            // and makes the result false.
            int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            // we don't know the window size, so use a hard coded status bar height of 24dp
            // and return true if the height of the status bar is bigger.
            final int height = convertDpToPixel(24f);
            Logger.d(TAG, "willCutoutAffectView(): %d > %d", statusBarHeight, height);
            return statusBarHeight > height;
        }
    }


    public static int convertDpToPixel(float dp)
    {
        // Uses the system-wide display metrics, not the activity's. For example, at 420 dpi, 24 dp
        // becomes round(24 × 420 / 160) = round(63.0) = 63 px.
        return Math.round(dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }


    /**
     * Returns the top of the decor view's visible display frame, so the value depends on the
     * window's current bar layout at the moment of the call. The title bar height is computed only
     * for the log.
     */
    public int getStatusBarHeight()
    {
        Logger.d(TAG, "getStatusBarHeight()");
        int statusBarHeight = 0;
        int titleBarHeight = 0;

        Rect frame = new Rect();
        Window window = _extContext.getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(frame);
        statusBarHeight = frame.top;
        titleBarHeight = window.findViewById(Window.ID_ANDROID_CONTENT).getTop() - frame.top;

        Logger.d(TAG, "getStatusBarHeight() : statusBarHeight=%d titleBarHeight=%d", statusBarHeight, titleBarHeight);
        return statusBarHeight;
    }

    public boolean setStatusBarColour(final int color, final double alpha)
    {
        Logger.d(TAG, "setStatusBarColour( #%06X, %f )", color, alpha);
        // `alpha` is expected in 0..1 and truncated, not rounded. For example, alpha 0.5 gives
        // (int) 127.5 = 127, so colour 0xFF8800 becomes 0x7FFF8800.
        final int usealpha = (int)(alpha * 255.0);
        final int finalColor = Color.argb(usealpha,
                Color.red(color),
                Color.green(color),
                Color.blue(color));

        Logger.d(TAG, "setStatusBarColor(): #%08X", finalColor);
        final Activity activity = _extContext.getActivity();
        // The window changes are posted, so the method returns true before the colour is applied.
        activity.runOnUiThread(() -> {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(finalColor);
        });

        return true;
    }

    /**
     * Style 4 selects a light status bar appearance on a white bar; any other value selects the
     * dark appearance on a black bar. Unlike the colour setters, this runs directly on the calling
     * thread.
     */
    @Override
    public boolean setStatusBarStyle(int style)
    {
        Logger.d(TAG, "setStatusBarStyle( %d )", style);
        Window window = _extContext.getActivity().getWindow();
        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat( window, getSystemUiVisibilityView( _extContext.getActivity() ) );
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        switch (style)
        {
            case 4:
                insetsController.setAppearanceLightStatusBars(true);
                window.setStatusBarColor( Color.WHITE );
                break;

            default:
                insetsController.setAppearanceLightStatusBars(false);
                window.setStatusBarColor( Color.BLACK );
                break;
        }

        return true;
    }

    public boolean setNavigationBarColour(final int color)
    {
        Logger.d(TAG, "setNavigationBarColour( #%06X )", color);

        // we always assume an alpha value of 255
        final int finalColor = Color.argb(255,
                Color.red(color),
                Color.green(color),
                Color.blue(color));

        final Activity activity = _extContext.getActivity();
        activity.runOnUiThread(() -> {
            Window window = activity.getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setNavigationBarColor(finalColor);
        });

        return true;
    }

    /**
     * Makes the navigation bar transparent. Style 2 selects the light navigation bar appearance;
     * any other value selects the dark one. It runs directly on the calling thread.
     */
    @Override
    public boolean setNavigationBarStyle(int style)
    {
        Logger.d(TAG, "setNavigationBarStyle( %d )", style);

        final Window window = _extContext.getActivity().getWindow();
        final WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat( window, getSystemUiVisibilityView( _extContext.getActivity() ) );

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor( Color.TRANSPARENT );

        switch (style)
        {
            case 2:
                insetsController.setAppearanceLightNavigationBars(true);
                break;

            default:
                insetsController.setAppearanceLightNavigationBars(false);
                break;
        }

        return true;
    }


    @Override
    public String userInterfaceStyle()
    {
        Logger.d(TAG, "userInterfaceStyle()");
        // The check is strictly greater than API 28, so night mode is read only from API 29, and
        // older versions always report "light". An unrecognised night value also falls through to
        // "light".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
        {
            final Configuration configuration = _extContext.getActivity().getResources().getConfiguration();
            final int uiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
            switch (uiMode)
            {
                // dark mode
                case Configuration.UI_MODE_NIGHT_YES:
                    return "dark";

                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    return "unspecified";

                // Light mode
                case Configuration.UI_MODE_NIGHT_NO:
                default:
                    return "light";
            }
        }
        else
        {
            return "light";
        }
    }


    /**
     * Returns the window's own brightness override, not the system setting. The mode and system
     * brightness are read only for logging. A missing brightness mode setting throws, and the
     * method then returns 0 after `Errors.handleException`.
     */
    public double getBrightness()
    {
        Logger.d(TAG, "getBrightness()");
        try
        {
            // get the system mode
            ContentResolver cResolver = _extContext.getActivity().getContentResolver();
            int iBrightnessMode = Settings.System.getInt( cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);

            // get the device brightness
            double systemBrightness = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, 1) / 255.0;

            // get the activity brightness
            WindowManager.LayoutParams layoutParams = _extContext.getActivity().getWindow().getAttributes();
            double screenBrightness = layoutParams.screenBrightness;

            Logger.d(TAG, "getBrightness(): mode: %d system: %f screen: %f", iBrightnessMode, systemBrightness, screenBrightness );

            //  If the screen mode is set in auto or manual we will still return the screen brightness value.

            return screenBrightness;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return 0;
    }

    /**
     * `brightness` is expected in 0..1. For example, 0.5 gives floor(127.5) = 127, written as the
     * system value when allowed and applied to the window as 127 / 255 ≈ 0.498. Without write
     * permission it shows the permission dialog instead, but the window override is still applied
     * and true is returned. `fromUser` is only logged.
     */
    public boolean setBrightness(double brightness, boolean fromUser)
    {
        Logger.d(TAG, "setBrightness( %f, %b )", brightness, fromUser);

        // Convert double brightness level into system brightness level
        final double newBrightness = brightness * 255;

        try
        {
            // Get value to integer
            final int brightnessInt = (int) Math.floor(newBrightness);
            Logger.d(TAG, "setBrightness(): brightness=%d", brightnessInt);
            Logger.d(TAG, "setBrightness(): api=%d", Build.VERSION.SDK_INT);

            ContentResolver cResolver = _extContext.getActivity().getContentResolver();
            if (Settings.System.canWrite(_extContext.getActivity())) {
                Logger.d(TAG, "setBrightness(): setting brightness mode");
                // Switching to manual mode first keeps automatic brightness from overriding the
                // value written next.
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL );
                Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS, brightnessInt);
            }
            else {
                // ask for user permissions
                showBrightnessPermissionDialog(_extContext.getActivity());
            }

            // this change will only be used while the app is in focus
            final Activity activity = _extContext.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.screenBrightness = brightnessInt / 255.0f;
                    window.setAttributes(params);
                }
            });

            return true;
        }
        catch (Exception e)
        {
            Errors.handleException( e );
        }
        return false;
    }

    /**
     * Shows a dialog that cannot be cancelled; its only button opens the system screen for
     * granting this package permission to modify settings. The package is passed as a "package:"
     * URI so that screen opens for this app.
     */
    private static void showBrightnessPermissionDialog(final Context context)
    {
        Logger.d(TAG, "showBrightnessPermissionDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Please give the permission to change brightness. \n Thanks ")
                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                context.startActivity(intent);
                dialog.dismiss();
            }

        });

        AlertDialog alert = builder.create();
        alert.show();
    }






    ///
    ///  Focus and layout changes
    ///




    private void updateDisplayMode()
    {
        // Coalesces update requests. It cancels anything pending, returns in `UNKNOWN` or `MANUAL`
        // mode or without focus, and otherwise runs `updateVisibility` after 300 ms. For example,
        // a focus gain followed 100 ms later by a keyboard change cancels the first post and
        // leaves one update 400 ms after the first event.
        Logger.d(TAG, "updateDisplayMode(): focus=%b", _hasFocus);

        //  Clear any pending recalls
        _handler.removeCallbacksAndMessages(null);

        // we don't do anything if we're unknown or in manual mode
        if (_displayMode.equals(UNKNOWN) || _displayMode.equals(MANUAL)) return;

        if (!_hasFocus) return;

        //  Set up for the new visibility, only if we are not in manual mode and we have focus
        _handler.postDelayed(new Runnable() {
            @Override
            public void run()
            {
                updateVisibility();
            }
        }, 300);
    }




    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // The `hasFocus` argument is only logged. The focus check in `updateDisplayMode` uses
        // `_hasFocus` from the window callback instead.
        Logger.d(TAG, "onFocusChange( ..., %b )", hasFocus);
        updateDisplayMode();
    }



    /**
     * Any height above zero counts as visible. Every call, including one with an unchanged height,
     * schedules a delayed reapply.
     */
    public void onKeyboardHeightChanged(int height, int orientation)
    {
        Logger.d(TAG, "onKeyboardSizeChanged( %d, %d )", height, orientation);
        // true if the keyboard is visible, false otherwise
        _keyboardVisible = height > 0;
        updateDisplayMode();
    }



    @Override
    public void onPause()
    {
        // Cancelling pending updates on pause keeps a scheduled `updateVisibility` from running
        // while the activity is paused.
        _active = false;

        _extContext.getActivity().runOnUiThread(() -> {
            // Remove the system ui visibility listener for surface view
            removeAIRSurfaceViewOverride();

            _handler.removeCallbacksAndMessages(null);
        });
    }


    @Override
    public void onResume()
    {
        // Listener setup and the delayed update are posted to the UI thread. The style check below
        // runs on the calling thread.
        _active = true;

        _extContext.getActivity().runOnUiThread(() -> {
            //  Register our additional overrides
            setupAIRSurfaceViewOverride();

            //  Reset the visibility
            updateDisplayMode();
        });

        // check for dark / light mode changes
        if (!_userInterfaceStyle.equals( userInterfaceStyle() ))
        {
            Logger.d(TAG, "User Interface Style Changed - %s", userInterfaceStyle());
            _userInterfaceStyle = userInterfaceStyle();

            _extContext.dispatchEvent(
                    "userinterfacestyle_changed",
                    UserInterfaceStyleEvent.formatForEvent( _userInterfaceStyle )
            );
        }
    }


    /**
     * Here we handle configuration changes by requesting focus on the system ui visibility view
     * and updating the display mode
     */
    @Override
    public void onConfigurationChanged( Configuration newConfiguration )
    {
        Logger.d(TAG, "onConfigurationChanged()");

        // The focus request and the delayed update both run on the UI thread. The update is still
        // delayed by 300 ms and skipped without window focus.
        final Activity activity = _extContext.getActivity();
        activity.runOnUiThread(() -> {
            getSystemUiVisibilityView(activity).requestFocus();
            updateDisplayMode();
        });
    }



    /**
     * Single listener slot. Setting a new listener replaces the previous one, and null disables
     * notification.
     */
    private UpdateSystemUiVisibilityListener _updateSystemUiVisibilityListener = null;



    public void setUpdateSystemUiVisibilityListener(UpdateSystemUiVisibilityListener listener)
    {
        _updateSystemUiVisibilityListener = listener;
    }



    /**
     * Returns the view that we will use to perform the ui visibility changes,
     * the decor view of the activity's window.
     */
    private View getSystemUiVisibilityView(Activity activity)
    {
        return activity.getWindow().getDecorView();
    }




    /**
     * Must run on the UI thread; it is called from the runnables in `updateVisibility` and
     * `onResume`. It installs the resetting listener on the surface view and clears that view's
     * flags only if they are non-zero. If the view is not found, it only logs.
     */
    private void setupAIRSurfaceViewOverride()
    {
        if (shouldOverrideAIRSurfaceView())
        {
            View airSurfaceView = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
            if ( airSurfaceView != null )
            {

                //  We add our own listener in which we simply ensure that it is always in 'visible' mode
                airSurfaceView.setOnSystemUiVisibilityChangeListener( _airSurfaceViewVisibilityChangeListener );

                final int visibility = airSurfaceView.getSystemUiVisibility();
                // The flags are only set back to visible when they are not already, which avoids
                // triggering a change event with nothing to change.
                if (visibility != View.SYSTEM_UI_FLAG_VISIBLE)
                {
                    //  Set it as we want
                    Logger.d(TAG, "ASV::setupAIRSurfaceViewOverride():: SYSTEM UI VIS: %16s", Integer.toBinaryString(airSurfaceView.getSystemUiVisibility()));
                    airSurfaceView.setSystemUiVisibility( View.SYSTEM_UI_FLAG_VISIBLE );
                }
            }
            else
            {
                Logger.d(TAG, "setupAIRSurfaceViewOverride():: AIR Surface View not found");
            }
        }
    }


    /**
     * Removes only the surface view listener; flags already on that view are left as they are. It
     * runs on the UI thread from `onPause`.
     */
    private void removeAIRSurfaceViewOverride()
    {
        if (shouldOverrideAIRSurfaceView())
        {
            View airSurfaceView = FREUtils.getAIRWindowSurfaceView( _extContext.getActivity() );
            if ( airSurfaceView != null )
            {
                //  Remove our listener as the window is not visible
                airSurfaceView.setOnSystemUiVisibilityChangeListener( null );
            }
        }
    }


    private boolean shouldOverrideAIRSurfaceView()
    {
        return true;
    }


}
