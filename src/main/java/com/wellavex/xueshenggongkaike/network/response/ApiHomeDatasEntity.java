/*
 * Response model for the home payload: result is one ApiHomeResult object that groups five
 * independent lists, top, activ, unit, lib and media, each with its own item class. The lists
 * share no type, so each section has to be read from its own list.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiHomeDatasEntity extends BaseEntity {

    /**
     * Keeps c_id as a String while id, type, cate, course_type and is_expense are ints.
     */
    public class TopDataItem {
        public String c_id;
        public int id;
        public String title;
        public int type;
        public String pic;
        public String href;
        public int cate;
        public int course_type;
        public int is_expense;
    }

    public class ActivDataItem {
        public String title;
        public String sub_title;
        public String pic;
        public String href;
    }

    public class LibDataItem {
        public String name;
        public int id;
        public String head;
        public int type;
        
    }

    public class MediaDataItem {
        public int id;
        public String m_pic;
        public String m_title;
    }

    public class UnitDataItem {
        public int id;
        public String title;
        public int type;
        public String pic;
        public String url;
        public int cate;
        public String name;
    }

    public class ApiHomeResult {
        public List<TopDataItem> top;
        public List<ActivDataItem> activ;
        public List<UnitDataItem> unit;
        public List<LibDataItem> lib;
        public List<MediaDataItem> media;
    }

    public ApiHomeResult result;
}
