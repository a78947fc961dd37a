// Stand-in for Tencent's location SDK (TencentLocationRequest): what a location request asks for.
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** The level picks how much address detail comes with a fix; this stand-in knows none, so it changes nothing. */
    public TencentLocationRequest setRequestLevel(int level) {
        return this;
    }
}
