/*
 * Gson target for a single content item's detail response, read through getters;
 * MeetingDataFragment takes getSuccess() and renders getTxt4() as HTML. A key absent from the JSON
 * leaves its field null, and that includes success itself, so callers check it before use.
 */
package com.pelvera.xiangli.bean;

/**
 * One content's detail; a meeting keeps its outline in txt, agenda in txt2, leaders in txt3 and
 * materials in txt4.
 */
public class CommonDetailBean {
    private NoticeData success;
    public NoticeData getSuccess(){
        return success;
    }

    public static class NoticeData {
        private String title;
        private String releaseDate;
        private String description;
        private String txt;
        private String txt2;
        private String txt3;
        private String txt4;
        private Attr attr;
        public String getTitle(){
            return title;
        }
        public String getReleaseDate(){
            return releaseDate;
        }
        public String getDescription(){
            return description;
        }
        public String getTxt(){
            return txt;
        }
        public String getTxt2(){
            return txt2;
        }
        public String getTxt3(){
            return txt3;
        }
        public String getTxt4(){
            return txt4;
        }
        public Attr getAttr(){
            return attr;
        }
    }

    /**
     * Sits under the detail's attr key and holds the meeting telephone field.
     */
    public static class Attr {
        private String meetTel;
        public String getMeetTel(){
            return meetTel;
        }
    }
}
