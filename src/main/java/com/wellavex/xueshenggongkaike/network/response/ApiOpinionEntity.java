/*
 * Response model listing CourseItem entries that each hold a username, avatar, content and
 * add_time, all Strings.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiOpinionEntity extends BaseEntity {
    public class CourseItem {
        public String username;
        public String avatar;
        public String content;
        public String add_time;
    }
    public  List<CourseItem> result;
}
