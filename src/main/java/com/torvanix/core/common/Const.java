/*
 * Holds the string constants shared by the logging and reporting code: log actions and results,
 * and the keys of agent event data. The values are the words that appear in logs and reports.
 */
package com.torvanix.core.common;

public class Const {

    /**
     * Actions and results of the ad source logs.
     */
    public static class LogKey {
        /**
         * Actions of an ad source log.
         */
        public static final String REQUEST = "request";
        public static final String REQUEST_RESULT = "request_result";
        public static final String LOAD = "load";
        public static final String IMPRESSION = "impression";
        public static final String SHOW = "show";
        public static final String CLICK = "click";
        public static final String CLOSE = "close";
        public static final String START = "start";
        /**
         * Results paired with the actions above.
         */
        public static final String SUCCESS = "success";
        public static final String FAIL = "fail";
    }

    /**
     * Keys of the agent events' data.
     */
    public static class AgentKey {
        /**
         * Keys inside the data map that AgentEventReporter sends.
         */
        public static final String REQUEST_ID = "request_id";
        public static final String PS_ID = "ps_id";
        public static final String SESSION_ID = "session_id";
        public static final String UNIT_GROUP_ID = "unit_group_id";
        public static final String PLACEMENT_ID = "placement_id";
        public static final String LEVEL = "level";
        public static final String STATUS = "status";
        public static final String DETAIL = "detail";
    }
}
