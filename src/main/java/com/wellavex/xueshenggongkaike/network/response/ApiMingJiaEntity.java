/*
 * Response model with one Result object and, inside it, a folder list where each Folder has an int
 * c_id, a c_title and an int count; is_dynamic is a boolean kept beside the dynamic String.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiMingJiaEntity extends BaseEntity {

    public class Folder {
        public int c_id;
        public String c_title;
        public int count;
    }

    public class Result {
        public int type;
        public String name;
        public String head;
        public String attribute;
        public String url;
        public String m_title;
        public List<Folder> folder;
        public int apply;
        public boolean is_dynamic;
        public String dynamic;
        public String pay_url;
    }

    public Result result;
}
