/*
 * Response model holding lecturer and course lists of the same Item type, merged by getList.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.ArrayList;
import java.util.List;

public class ApiSearchEntity extends BaseEntity {
    public class Item {
        public String id;
        public String type;
        public String cate;
        public String name;
        public String title;
        public String pic;
        public String attribute;
        public String url;

        /**
         * head alone starts as "-1" rather than null.
         */
        public String head = "-1";
    }

    public class Result {
        public List<Item> lecturer;
        public List<Item> course;
    }

    public Result result;

    /**
     * Builds a new list, lecturers first then courses; a null result or a null list throws
     * NullPointerException.
     */
    public List<Item> getList() {
        List<Item> list = new ArrayList<>();
        list.addAll(result.lecturer);
        list.addAll(result.course);
        return list;
    }

}
