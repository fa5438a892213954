/*
 * Response model for a list of CourseItem entries; every field, including the ids and types, is a
 * String.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiIconEntity extends BaseEntity {
    public class CourseItem {
        public String id;
        public String pic;
        public String title;
        public String type;
        public String c_id;
        public String href;
        public String l_type;
    }
    public  List<CourseItem> result;
}
