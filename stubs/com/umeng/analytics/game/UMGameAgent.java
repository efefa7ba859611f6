// Stand-in for the analytics agent: keeps each event it is given, in order, and logs it.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMGameAgent {
	public static class Event {
		public final String id;
		public final Map<String, String> values;

		Event(String id, Map<String, String> values) {
			this.id = id;
			this.values = values;
		}
	}

	public static final List<Event> events = new ArrayList<Event>();

	/**
	 * Ignores the context and sends nothing, unlike Umeng's agent, which uploads events to its
	 * analytics service.
	 */
	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		events.add(new Event(eventId, new HashMap<String, String>(values)));
		Log.i("UMGameAgent", eventId + " " + values);
	}

	public static void pay(double money, int source) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("money", String.valueOf(money));
		values.put("source", String.valueOf(source));
		onEvent(null, "pay", values);
	}
}
