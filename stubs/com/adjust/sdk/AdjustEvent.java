// Stand-in for the Adjust SDK's event (com.adjust.sdk), which no registry here serves: an event is
// its token.
package com.adjust.sdk;

public class AdjustEvent {
    private final String eventToken;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public String getEventToken() {
        return eventToken;
    }
}
