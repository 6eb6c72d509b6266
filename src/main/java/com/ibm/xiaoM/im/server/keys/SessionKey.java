/*
 * Holds a shared string constant used as the key for the last service id.
 */
package com.ibm.xiaoM.im.server.keys;

public class SessionKey {

    public static final String LAST_SERVICE_ID = "last_service_id";
}
