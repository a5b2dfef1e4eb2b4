/*
 * Gson target for a questionnaire list: each item carries a title and a url, and any field left
 * out of the JSON stays null, including the list itself.
 */
package com.pelvera.xiangli.bean;

import java.util.List;

/**
 * One page of questionnaires; the items are under success.
 */
public class QuestionnaireBean {
    private Success success;
    public Success getSuccess(){
        return success;
    }

    public static class Success {
        private List<DataList> list;
        public List<DataList> getList(){
            return list;
        }
    }

    public static class DataList {
        private String title;
        private String url;
        public String getTitle(){
            return title;
        }
        public String getUrl(){
            return url;
        }
    }
}
