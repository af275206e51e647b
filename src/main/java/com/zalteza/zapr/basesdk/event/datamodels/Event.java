package com.zalteza.zapr.basesdk.event.datamodels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded SDK event. Critical events (crashes) are uploaded apart from the rest; id is the
 * database row id once stored, 0 before.
 */
public class Event {

    public final long id;
    public final String event;
    public final String action;
    public final boolean critical;
    public final long timestamp;
    /**
     * Extra text of the event, e.g. the stack trace of a crash. May be null.
     */
    public final String data;

    public Event(long id, String event, String action, boolean critical, long timestamp, String data) {
        this.id = id;
        this.event = event;
        this.action = action;
        this.critical = critical;
        this.timestamp = timestamp;
        this.data = data;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("event", event);
        jsonObject.put("action", action);
        jsonObject.put("critical", critical);
        jsonObject.put("timestamp", timestamp);
        jsonObject.putOpt("data", data);
        return jsonObject;
    }

    public static class EventBuilder {
        private String event;
        private String action;

        public EventBuilder setEvent(String event) {
            this.event = event;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * The event is stamped with the current time.
         */
        public Event build(boolean critical, String data) {
            return new Event(0, event, action, critical, System.currentTimeMillis(), data);
        }
    }
}
