/*
 * Response model whose result holds a banner list and a rec list; TopBannerItem and YueKeRecItem
 * have identical pic, title and href fields but stay separate types, so one cannot be assigned to
 * the other.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.io.Serializable;
import java.util.List;

public class ApiYueKeDatasEntity extends BaseEntity {

    public class TopBannerItem implements Serializable {
        public String pic;
        public String title;
        public String href;
    }

    public class YueKeRecItem implements Serializable {
        public String pic;
        public String title;
        public String href;
    }

    public class ApiYueKeResult {
        public List<TopBannerItem> banner;
        public List<YueKeRecItem> rec;
    }

    public ApiYueKeResult result;
}
