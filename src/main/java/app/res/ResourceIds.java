/*
 * Groups integer resource ids as compile-time constants in nested holder classes for layouts,
 * views and strings; one name can appear in more than one group with a different value, as
 * layout_floating_window does here.
 */
package app.res;

/**
 * Resource ids.
 */
public final class ResourceIds {
    /**
     * Layout resource ids.
     */
    public static final class LayoutIds {
        public static final int layout_floating_window = 2131230766;
        public static final int suspension_activity = 2131230793;
    }

    /**
     * View resource ids.
     */
    public static final class ViewIds {
        public static final int deviceid = 2131099681;
        public static final int image_scancode = 2131099715;
        public static final int layout_floating_window = 2131099737;
    }

    /**
     * String resource ids.
     */

    public static final class StringIds {

        public static final int app_name = 2131427359;
        public static final int qrcode_number = 2131427639;
    }

}
