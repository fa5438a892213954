/*
 * Response model listing CourseItem entries with a String id, name, head and attribute.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiMoreMJEntity extends BaseEntity {
    public class CourseItem {
        public String id;
        public String name;
        public String head;
        public String attribute;
    }
    public  List<CourseItem> result;
}
