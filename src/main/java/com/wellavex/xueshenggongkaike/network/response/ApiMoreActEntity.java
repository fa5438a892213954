/*
 * Response model for a list of CateItem entries. CateItem is a non-static inner class, so
 * serializing one also writes its enclosing ApiMoreActEntity, which requires both classes to
 * implement Serializable.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.io.Serializable;
import java.util.List;

public class ApiMoreActEntity extends BaseEntity implements Serializable {
    public class CateItem implements Serializable {
        public int on;
        public String title;
        public String sub_title;
        public String pic;
        public String href;
    }

    public List<CateItem> result;
}
