/*
 * Response model for a list of message entries; read and add_time arrive as Strings, so treating
 * them as flags or times requires parsing first.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiMessageEntity extends BaseEntity {
    public class CourseItem {
        public String id;
        public String r_id;
        public String pic;
        public String title;
        public String read;
        public String add_time;
        public String cate;
        public String name;
        public String url;
        public String title_course;
    }
    public List<CourseItem> result;
}
