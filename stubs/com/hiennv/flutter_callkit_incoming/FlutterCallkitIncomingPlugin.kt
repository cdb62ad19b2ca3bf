// Stand-in for the callkit plugin's event sink: the handler keeps each event it is sent.
package com.hiennv.flutter_callkit_incoming

/** The callkit plugin. */
class FlutterCallkitIncomingPlugin {
    /** Receives call events. */
    class EventCallbackHandler {
        @JvmField
        val events = ArrayList<Map<*, *>>()

        companion object {
            /** Sends one event map to the handler. */
            @JvmStatic
            fun a(handler: EventCallbackHandler, event: Map<*, *>) {
                handler.events.add(event)
            }
        }
    }
}
