/*
 * Response model listing Result entries; unlike most sibling models, id and cate here are ints
 * rather than Strings.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiFolderItemsEntity extends BaseEntity{
    public class Result {
        
        public int id;
        public int cate;
        public String title;
        public String pic;
        public String url;
    }

    public List<Result> result;
}
