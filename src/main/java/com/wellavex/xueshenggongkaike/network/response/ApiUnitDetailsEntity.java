/*
 * Response model for one unit's details: result is a single ApiUnitDetailsResult nesting a people
 * list, two lists (rel and album) that share the ApiUnitAlbum type, and a single lesson object.
 * Every class implements Serializable, since each inner class is non-static and serializing it
 * also writes its enclosing instance.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.io.Serializable;
import java.util.List;

public class ApiUnitDetailsEntity extends BaseEntity implements Serializable {
    public class ApiUnitPeople implements Serializable {
        public int id;
        public String name;
        public String head;
        public String url;
        public String type;
        public String attribute;
        public String href;
    }

    public class ApiUnitLesson implements Serializable {
        public String subtitle;
        public int number;
        public String url;
        public int align;
        public int is_toll;
        /**
         * expense is a double, while every other numeric field in this file is an int.
         */
        public double expense;
    }

    public class ApiUnitAlbum implements Serializable {
        public int id;
        public String title;
        public int cate;
        public String pic;
        public String name;
        public String url;
    }

    public class ApiUnitDetailsResult implements Serializable {
        public String name;
        public String title;
        public String sub_title;
        public String href;
        public List<ApiUnitAlbum> rel;
        public List<ApiUnitPeople> people;
        public String pic;
        public List<ApiUnitAlbum> album;
        public ApiUnitLesson lesson;
        public String introduction;
        public int cate;
        public int is_expense;
        public int is_vote;
        public int review;
        public int opinion;
        public int vote;
        public int trailer;
        public int is_collect;

    }

    public ApiUnitDetailsResult result;
}
