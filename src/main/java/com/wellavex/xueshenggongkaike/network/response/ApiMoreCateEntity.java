/*
 * Response model listing CateItem entries whose id, c_id, title and type are all Strings.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiMoreCateEntity extends BaseEntity {
    public class CateItem {
        public String id;
        public String c_id;
        public String title;
        public String type;
    }

    public List<CateItem> result;
}
