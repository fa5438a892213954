/*
 * Reuses ApiMoreEntity.CourseItem, but as a flat list directly in result.
 */
package com.wellavex.xueshenggongkaike.network.response;

import java.util.List;

public class ApiXSZXEntity extends BaseEntity {
    public List<ApiMoreEntity.CourseItem> result;
}
