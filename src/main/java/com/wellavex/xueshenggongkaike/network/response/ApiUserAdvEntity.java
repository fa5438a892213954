/*
 * Response model with one result object; its msg field is a boolean, not text, next to pic, href,
 * type and tel.
 */
package com.wellavex.xueshenggongkaike.network.response;

public class ApiUserAdvEntity extends BaseEntity {
    public class ApiUserAdvResult {
        public boolean msg;
        public String pic;
        public String href;
        public int type;
        public String tel;
    }

    public ApiUserAdvResult result;
}
