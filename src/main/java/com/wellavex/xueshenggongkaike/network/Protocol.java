/*
 * Builds request URLs for the app's server: each ProtocolType constant overrides toString() to
 * return its endpoint path, and generateUrl appends that path to DEFAULT_HOST with plain string
 * concatenation. No separator is inserted or removed, so the slash already at the end of
 * DEFAULT_HOST sits directly before whatever the path begins with. DEFAULT_HOST is a mutable
 * static, so reassigning it changes every URL built afterwards; the enum holds no other state.
 */
package com.wellavex.xueshenggongkaike.network;

public class Protocol {

    /**
     * Read on every generateUrl call rather than captured once; because it is public and not
     * final, any code can point all later requests at another host. Its trailing slash is what
     * separates the host from relative paths such as "api/home1".
     */
    public static String DEFAULT_HOST = "http://app.coursehub.example/";

    /**
     * Each constant carries its path only through its toString() override, so name() still returns
     * the constant's identifier, and code that needs the path must call toString() or pass the
     * constant to generateUrl.
     */
    public enum ProtocolType {

        PROTOCOL_TEST {
            @Override
            public String toString() {
                return "/index.html";
            }
        },

        CHECK_UPDATE {
            @Override
            public String toString() {
                return "/vercheck.php";
            }
        },

        API_HOME {
            @Override
            public String toString() {
                return "api/home1";
            }
        },

        API_ICON {
            @Override
            public String toString() {
                return "api/icon";
            }
        },

        API_ICON_ORDER {
            @Override
            public String toString() {
                return "api/icon/order";
            }
        },

        API_USER_ADV {
            @Override
            public String toString() {
                return "api/show1";
            }
        },

        API_YUEKE {
            @Override
            public String toString() {
                return "api/instruct";
            }
        },

        API_UNIT_DETAILS {
            @Override
            public String toString() {
                return "api/getList1";
            }
        },

        API_UNIT_DETAILS_ICON {
            @Override
            public String toString() {
                return "api/getList1/icon";
            }
        },

        API_ZHUANTI_DETAILS {
            @Override
            public String toString() {
                return "api/exh";
            }
        },

        API_MINGJIA_DETAILS {
            @Override
            public String toString() {
                return "api/famous/new_ver";
            }
        },

        API_MEDIA_DETAILS {
            @Override
            public String toString() {
                return "/api/list1/media";
            }
        },

        /**
         * Its path differs from API_FAVORITES_DEL only by the leading slash, so the two URLs
         * differ by one extra slash after the host.
         */
        API_DELETE_COLLECT {
            @Override
            public String toString() {
                return "/api/favorites/delete";
            }
        },

        API_ADD_COLLECT {
            @Override
            public String toString() {
                return "/api/favorites/add";
            }
        },
        // 消息列表
        API_MESSAGE {
            @Override
            public String toString() {
                return "api/umsg";
            }
        },
        // 消息设置已读
        API_MESSAGE_READ {
            @Override
            public String toString() {
                return "api/umsg/read";
            }
        },

        API_MESSAGE_DEL {
            @Override
            public String toString() {
                return "api/umsg/del";
            }
        },

        API_SUBSCRIBE {
            @Override
            public String toString() {
                return "api/subscribe/each";
            }
        },

        API_OPINION_ADD {
            @Override
            public String toString() {
                return "api/opinion/add";
            }
        },

        API_OPINION {
            @Override
            public String toString() {
                return "api/opinion";
            }
        },

        API_MORE {
            @Override
            public String toString() {
                return "api/list1";
            }
        },

        API_VOTE {
            @Override
            public String toString() {
                return "api/getList1/vote";
            }
        },

        API_CLASSIFY1 {
            @Override
            public String toString() {
                return "api/classify1";
            }
        },

        API_CATEGORY {
            @Override
            public String toString() {
                return "api/labelpeo/category";
            }
        },
        API_LABELPEO {
            @Override
            public String toString() {
                return "api/labelpeo";
            }
        },
        API_SEARCH {
            @Override
            public String toString() {
                return "api/search";
            }
        },
        API_SUBSCRIBE_ADD {
            @Override
            public String toString() {
                return "api/subscribe/add";
            }
        },
        API_SUBSCRIBE_CANCEL {
            @Override
            public String toString() {
                return "api/subscribe/cancel";
            }
        },
        API_FAVORITES_NEW_VER {
            @Override
            public String toString() {
                return "api/favorites/new_ver";
            }
        },
        API_FAVORITES_DEL {
            @Override
            public String toString() {
                return "api/favorites/delete";
            }
        },
        API_TOUR {
            @Override
            public String toString() {
                return "api/tour";
            }
        },
        API_ENJOY {
            @Override
            public String toString() {
                return "api/enjoy";
            }
        },
        API_UPDATE {
            @Override
            public String toString() {
                return "api/update";
            }
        },

        API_FOLDER_ITEMS {
            @Override
            public String toString() {
                return "/api/famous/course1";
            }
        }

    }

    public static String generateUrl(ProtocolType type) {
        return String.format("%s%s", DEFAULT_HOST, type.toString());
    }

}
