/*
 * Response model whose result gives version and url as Strings, plus update and is_true as ints.
 */
package com.wellavex.xueshenggongkaike.network.response;

public class UpdateEntity extends BaseEntity {
    
    public class Result {
        public String version;
        public String url;
        public int update;
        public int is_true;
    }

    public Result result;
}
