/*
 * Common base: every response model here inherits the int code and String message.
 */
package com.wellavex.xueshenggongkaike.network.response;

public class BaseEntity {
    public int code;
    public String message;
}
