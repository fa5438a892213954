/*
 * Response model whose result is an M carrying a single String vote.
 */
package com.wellavex.xueshenggongkaike.network.response;

public class ApiVoteResultEntity extends BaseEntity {

    public class R {
        public String id;
    }

    public class M {
        public String vote;
    }

    public M result;
}
