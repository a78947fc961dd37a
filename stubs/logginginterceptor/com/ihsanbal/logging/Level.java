// Stand-in for ihsanbal's LoggingInterceptor Level: how much of each exchange is logged (BASIC: request and response lines).
package com.ihsanbal.logging;

public enum Level {
    /**
     * Only BASIC here; the library also has NONE, HEADERS and BODY.
     */
    BASIC
}
