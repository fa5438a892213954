/*
 * Response model with a single Result object: header fields such as name, head, title and
 * attribute, plus a media list whose entries use int id, cate and is_expense.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiMediaPinDaoEntity extends BaseEntity {

    public class Media {
        public int id;
        public String title;
        public int cate;
        public String pic;
        public String url;
        public int is_expense;
    }

    public class Result {
        public String name;
        public String head;
        public String title;
        public String attribute;
        public int type;
        public String url;

        public List<Media> media;
    }

    public Result result;
}
