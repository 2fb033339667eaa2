// Stand-in for the game SDK's other name of its event reporting.
package com.ss.union.login.sdk.event;

public class EventLogger extends EventReporter {

    public EventLogger(String tag) {
        super(tag);
    }
}
