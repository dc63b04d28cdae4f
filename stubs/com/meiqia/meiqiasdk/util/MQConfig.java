// stubs/: plain stand-in for the MeiQia chat SDK: the look of its chat screen.
package com.meiqia.meiqiasdk.util;

public class MQConfig {
    public static class ui {
        public enum MQTitleGravity {LEFT, CENTER}

        public static MQTitleGravity titleGravity;
        public static int titleBackgroundResId;
        public static int titleTextColorResId;
        public static int rightChatTextColorResId;
    }
}
