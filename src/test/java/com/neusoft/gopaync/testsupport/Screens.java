package com.neusoft.gopaync.testsupport;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** What a screen shows: the texts on screen, and a PNG of it. */
public final class Screens {

    private Screens() {
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        // A draw pass lets scrolling views (a pager moving to another page) finish their scroll.
        root.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    /** The nearest clickable view around the view that shows the text, or null. */
    public static View clickableWith(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * What a user can't use on the screen: each control or text that shows (it and its parents visible) but is 0 px,
     * lies off the window, outside its scrolling parent, or is covered where a touch at its centre lands.
     */
    public static List<String> faults(View root) {
        root = root.getRootView();
        root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        List<String> out = new ArrayList<>();
        faults(root, root, false, out);
        return out;
    }

    private static void faults(View root, View view, boolean scrolled, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The app's own views (its ids) that act or show a text, its pages, pagers and lists; the frameworks' own
        // parts aside.
        boolean page = view instanceof android.webkit.WebView || view instanceof com.tencent.smtt.sdk.WebView
                || view instanceof android.support.v4.view.ViewPager || view instanceof android.widget.AbsListView;
        boolean used = page || view.hasOnClickListeners() || view.getId() >>> 24 == 0x7f && view instanceof TextView
                && ((TextView) view).getText().toString().trim().length() > 0;
        if (used) {
            String name = describe(view);
            if (page) {
                // Robolectric never places android.webkit's WebView: these count by the size measured for them.
                if (view.getMeasuredWidth() == 0 || view.getMeasuredHeight() == 0) {
                    out.add(name + " is 0 px");
                }
            } else if (view.getWidth() == 0 || view.getHeight() == 0) {
                out.add(name + " is 0 px");
            } else {
                Rect shown = new Rect();
                if (!view.getGlobalVisibleRect(shown)) {
                    if (!scrolled) {
                        out.add(name + " is off the screen");
                    }
                } else {
                    View top = topMost(root, shown.centerX(), shown.centerY(),
                            view.hasOnClickListeners() ? Screens::takesTouch : Screens::draws);
                    if (top != null && !within(top, view) && !within(view, top)) {
                        out.add(name + " is covered by " + describe(top));
                    }
                }
            }
        }
        if (view instanceof ViewGroup) {
            boolean scrolls = scrolled || view.canScrollVertically(1) || view.canScrollVertically(-1)
                    || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1);
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                faults(root, group.getChildAt(i), scrolls, out);
            }
        }
    }

    /** Touches the view at its centre as a finger does; fails unless the touch reaches that view. */
    public static void tap(View view) {
        Rect shown = new Rect();
        if (!view.getGlobalVisibleRect(shown)) {
            throw new AssertionError(describe(view) + " is not on the screen");
        }
        View root = view.getRootView();
        View target = topMost(root, shown.centerX(), shown.centerY(), Screens::takesTouch);
        if (target != view) {
            throw new AssertionError("a touch on " + describe(view) + " reaches " + describe(target));
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shown.centerX(), shown.centerY(), 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, shown.centerX(), shown.centerY(), 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** The top-most view at the point that the test accepts, looked for as ViewGroup hands a touch on, or null. */
    private static View topMost(View view, int x, int y, Predicate<View> accepts) {
        if (view.getVisibility() != View.VISIBLE || !contains(view, x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = topMost(group.getChildAt(i), x, y, accepts);
                if (found != null) {
                    return found;
                }
            }
        }
        return accepts.test(view) ? view : null;
    }

    private static boolean takesTouch(View view) {
        return view.isClickable() || view.isLongClickable();
    }

    /** Whether the view draws something of its own: a background, a text or a picture. */
    private static boolean draws(View view) {
        return view.getBackground() != null && view.getParent() instanceof View
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof android.widget.ImageView && ((android.widget.ImageView) view).getDrawable() != null;
    }

    private static boolean contains(View view, int x, int y) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains(x, y);
    }

    private static boolean within(View inner, View outer) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        if (view == null) {
            return "nothing";
        }
        String id = "";
        try {
            id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        } catch (RuntimeException e) {
            // an id made at run time
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        return view.getClass().getSimpleName() + (id.isEmpty() ? "" : " " + id) + text + " "
                + view.getWidth() + "x" + view.getHeight() + "@" + r.left + "," + r.top;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File png(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
