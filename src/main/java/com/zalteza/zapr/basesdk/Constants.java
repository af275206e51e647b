package com.zalteza.zapr.basesdk;

public class Constants {

    /**
     * Critical events (crashes) are uploaded on their own schedule, apart from the rest.
     */
    public enum ScheduleType {
        CRITICAL
    }

    /**
     * Message codes handled by HandlerThread.
     */
    public enum HANDLER_MESSAGE_TYPE {
        GET_AD_SETTINGS(1),
        GET_COMMON_PARAMS(2);

        private final int value;

        HANDLER_MESSAGE_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
