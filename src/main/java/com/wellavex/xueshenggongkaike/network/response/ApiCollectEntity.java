/*
 * Response model for a list of course entries; every CourseItem field, including id, type, cate
 * and fid, is a String, so numeric values need parsing before arithmetic.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiCollectEntity extends BaseEntity {

    public class CourseItem {
        public String id;
        public String pic;
        public String title;
        public String name;
        public String source;
        public String type;
        public String cate;
        public String fid;
        public String url;
    }
    public List<CourseItem> result;
}
