/*
 * Response model whose items sit one level deep: the CourseItem list is result.course, not result
 * itself. Only dy is an int; this ApiHomeResult is unrelated to the one in ApiHomeDatasEntity.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiMoreEntity extends BaseEntity {

    public class CourseItem {
        public String id;
        public String title;
        public String name;
        public String pic;
        public String cate;
        public String url;
        public String attribute;
        public int dy;
    }

    public class ApiHomeResult {
        public List<CourseItem> course;
    }

    public ApiHomeResult result;
}
