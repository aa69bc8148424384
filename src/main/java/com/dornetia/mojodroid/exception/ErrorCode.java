/*
 * Holds numeric error codes, such as the proxy port connection code.
 */
package com.dornetia.mojodroid.exception;

public class ErrorCode {
    public static final int ERR_PROXY_CONNECT_PORT = 10001;
    
    
}
