/*
 * Reads and writes single values in private SharedPreferences files. Each operation has one
 * overload that uses DEFAULT_TAG as the file name and one that takes the name explicitly. Typed
 * reads and writes choose the getter or putter from the runtime class of the default or stored
 * value. Every write goes through EditorCompat, which prefers the asynchronous apply() and falls
 * back to the synchronous commit().
 */
package hc.mhis.paic.com.essclibrary.c;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * This class offers a convenient encapsulation of the common methods regarding the use of SharedPreferences
 */
public class SharedPrefs {

    /**
     * File name used by each overload that takes no tag, so all of those calls share one
     * preferences file.
     */
    private final static String DEFAULT_TAG = "share_data";

    // Uses Editor.apply() when it can be found by reflection, otherwise falls back to commit()
    static class EditorCompat {
        /**
         * Looked up once, when EditorCompat is first used; null means apply() could not be found,
         * and every write will then go through commit().
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<Editor> cls = Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        /**
         * If invoking apply() throws one of the caught reflection exceptions, the exception is
         * dropped and execution falls through to commit(), so the edit is still written.
         */
        public static void apply(Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            }
            editor.commit();
        }
    }

    public static void clear(Context context) {
        clear(context, DEFAULT_TAG);
    }

    public static void clear(Context context, String tag) {
        // Mode 0 is Context.MODE_PRIVATE; clear() removes every key in the named file, not only
        // the keys this class wrote.
        Editor edit = context.getSharedPreferences(tag, 0).edit();
        edit.clear();
        EditorCompat.apply(edit);
    }

    public static boolean contains(Context context, String str) {
        return contains(context, DEFAULT_TAG, str);
    }

    public static boolean contains(Context context, String tag, String str) {
        return context.getSharedPreferences(tag, 0).contains(str);
    }

    public static Object get(Context context, String key, Object defValue) {
        return get(context, DEFAULT_TAG, key, defValue);
    }

    /**
     * The class of defValue decides which typed getter runs; for example, get(ctx, "n", 5) calls
     * getInt and returns an Integer. A null defValue, or any other type such as Double, skips the
     * lookup and returns null. If a key was stored under a different type than defValue, the typed
     * getter throws ClassCastException.
     */
    public static Object get(Context context, String tag, String key, Object defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(tag, 0);
        if (defValue instanceof String) {
            return sharedPreferences.getString(key, (String) defValue);
        }
        if (defValue instanceof Integer) {
            return sharedPreferences.getInt(key, ((Integer) defValue).intValue());
        }
        if (defValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, ((Boolean) defValue).booleanValue());
        }
        if (defValue instanceof Float) {
            return sharedPreferences.getFloat(key, ((Float) defValue).floatValue());
        }
        if (defValue instanceof Long) {
            return sharedPreferences.getLong(key, ((Long) defValue).longValue());
        }
        return null;
    }

    public static Map<String, ?> getAll(Context context) {
        return getAll(context, DEFAULT_TAG);
    }

    public static Map<String, ?> getAll(Context context, String str) {
        return context.getSharedPreferences(str, 0).getAll();
    }

    public static void put(Context context, String key, Object object) {
        put(context, DEFAULT_TAG, key, object);
    }

    /**
     * Types other than String, Integer, Boolean, Float and Long are stored as their toString()
     * text, so a Double 1.5 is saved as the String "1.5" and must be read back with a String
     * default. A null object throws NullPointerException at toString().
     */
    public static void put(Context context, String tag, String key, Object object) {
        Editor edit = context.getSharedPreferences(tag, 0).edit();
        if (object instanceof String) {
            edit.putString(key, (String) object);
        } else if (object instanceof Integer) {
            edit.putInt(key, ((Integer) object).intValue());
        } else if (object instanceof Boolean) {
            edit.putBoolean(key, ((Boolean) object).booleanValue());
        } else if (object instanceof Float) {
            edit.putFloat(key, ((Float) object).floatValue());
        } else if (object instanceof Long) {
            edit.putLong(key, ((Long) object).longValue());
        } else {
            edit.putString(key, object.toString());
        }
        EditorCompat.apply(edit);
    }

    public static void remove(Context context, String key) {
        remove(context, DEFAULT_TAG, key);
    }

    public static void remove(Context context, String tag, String key) {
        Editor edit = context.getSharedPreferences(tag, 0).edit();
        edit.remove(key);
        EditorCompat.apply(edit);
    }
}
