package androidx.transition;

public final class R {
    /**
     * Values form one contiguous block, each one above the previous, in alphabetical name order.
     */
    public static final class drawable {
        public static final int notification_action_background = 0x7f080096;

        public static final int notification_bg = 0x7f080097;

        public static final int notification_bg_low = 0x7f080098;

        public static final int notification_bg_low_normal = 0x7f080099;

        public static final int notification_bg_low_pressed = 0x7f08009a;

        public static final int notification_bg_normal = 0x7f08009b;

        public static final int notification_bg_normal_pressed = 0x7f08009c;

        public static final int notification_icon_background = 0x7f08009d;

        public static final int notification_template_icon_bg = 0x7f08009e;

        public static final int notification_template_icon_low_bg = 0x7f08009f;

        public static final int notification_tile_bg = 0x7f0800a0;

        public static final int notify_panel_notification_icon_bg = 0x7f0800a1;

        /**
         * Only static constants live here, so the constructor is private.
         */
        private drawable() {
        }
    }
}
