/*
 * Clears references that the system input method manager keeps to views of a given context, so
 * that context can be freed after it is destroyed. It only acts on API levels 19 through 22. It
 * reaches four internal manager fields by reflection and nulls each one that holds a View whose
 * context is the very object passed in.
 */
package com.jalrovik.flo;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.lang.reflect.Field;

/**
 * 修复InputMethodManager 内存泄漏
 */
public class ImmLeakFixer {

    private static final Logger2 logger = LoggerManager.getLogger("IMMLeaks");

    public static void clearImmLeak(Context context) {
        // Below KITKAT or above LOLLIPOP_MR1 the method returns without touching anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        if (context == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }

        String[] arr = new String[] {"mCurRootView", "mServedView", "mNextServedView",
                "mServedInputConnection"};
        Field f;
        Object objGet;
        // Fields are checked in array order. A null or non-View value is skipped. A View owned by
        // any other context ends the whole scan at once, so later fields are not checked.
        for (int i = 0; i < arr.length; i++) {
            String param = arr[i];
            try {
                f = inputMethodManager.getClass().getDeclaredField(param);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }
                objGet = f.get(inputMethodManager);
                if (objGet != null && objGet instanceof View) {
                    View viewGet = (View) objGet;
                    if (viewGet.getContext() == context) {
                        // 被InputMethodManager持有引用的context是想要目标销毁的
                        f.set(inputMethodManager, null);
                    } else {
                        return;
                    }
                }
            } catch (NoSuchFieldException e) {
                // A field name missing on the running platform is logged, and the loop moves on to
                // the next name.
                logger.debug("Reflects error:", e);
            } catch (IllegalAccessException e) {
                logger.debug("Reflects error:", e);
            }
        }
    }
}
