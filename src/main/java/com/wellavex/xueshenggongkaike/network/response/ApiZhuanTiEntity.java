/*
 * Response model with one Result combining header fields with three lists: banner, dynamic and
 * prod. Each Banner carries two image fields, pic_pad and pic_mobi, instead of a single pic, and
 * the dynamic list comes with a separate dynamic_url String.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiZhuanTiEntity extends BaseEntity {
    public class Banner {
        public String title;
        public String pic_pad;
        public String pic_mobi;
        public String href;
    }

    public class Dynamic {
        public String url;
        public String pic;
        public String add_time;
        public String title;
    }

    public class Prod {
        public int id;
        public String title;
        /**
         * Prod, unlike Dynamic, keeps its id and cate as ints.
         */
        public int cate;
        public String pic;
        public String url;
    }

    public class Result {
        public String name;
        public String head;
        public String title;
        public String attribute;
        public String url;
        public List<Banner> banner;
        public List<Dynamic> dynamic;
        public String dynamic_url;
        public List<Prod> prod;
        public int type;
    }

    public Result result;
}
