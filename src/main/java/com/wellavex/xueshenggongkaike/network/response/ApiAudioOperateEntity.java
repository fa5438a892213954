/*
 * Response model holding a list of M entries, each a title, an int type and a more string.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiAudioOperateEntity extends BaseEntity {
    public class M {
        public String title;
        public int type; 
        public String more;
    }

    public List<M> result;
}
