package com.facebook;

/** Stand-in for the Facebook SDK's LoggingBehavior (not the real library): the kinds of debug logging. */
public enum LoggingBehavior {
    APP_EVENTS,
    REQUESTS,
    DEVELOPER_ERRORS
}
