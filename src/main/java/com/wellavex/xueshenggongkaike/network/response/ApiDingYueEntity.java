/*
 * Response model whose result is a list of Item records; each pairs its own id with an l_id and
 * holds both a title and an m_title, all kept as Strings.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiDingYueEntity extends BaseEntity {
    public class Item {
        public String id;
        public String l_id;
        public String title;
        public String sub_title;
        public String name;
        public String type;
        public String cate;
        public String pic;
        public String attribute;
        public String m_title;
        public String url;
    }

    public List<Item> result;
}
