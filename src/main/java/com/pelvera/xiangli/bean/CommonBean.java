/*
 * Gson target for a content-list response: fields are filled by matching JSON keys, so a missing
 * key leaves its field null. MarketListReportFragment reads success directly and shows each item's
 * title, release date and url.
 */
package com.pelvera.xiangli.bean;

import java.util.List;

/**
 * One page of a content list; the items are under success.
 */
public class CommonBean {
    public Success success;

    public static class Success {
        private List<NoticeDataList> list;
        public List<NoticeDataList> getList(){
            return list;
        }
    }

    public static class NoticeDataList {
        private String id;
        private String title;
        private String url;
        private String releaseDate;
        public String getId(){
            return id;
        }
        public String getTitle(){
            return title;
        }
        public String getUrl(){
            return url;
        }
        public String getReleaseDate(){
            return releaseDate;
        }
    }
}
