/*
 * Holds one parsed paged-list response: the outer object wraps a Success block, which carries
 * paging values and a list of MyStoreListData entries, each with a content id, title and url. It
 * is plain getter and setter state with no logic, so each field stays null until its setter runs.
 */
package com.pelvera.xiangli.bean;

import java.util.List;

public class MyStoreListBean {
    /**
     * Stays null until setSuccess is called, so callers must check getSuccess for null before
     * reading paging or list data.
     */
    private Success success;
    public void setSuccess(Success success){
        this.success=success;
    }
    public Success getSuccess(){
        return success;
    }
    /**
     * Success is a non-static inner class, so in Java it can only be created through an enclosing
     * MyStoreListBean, as in bean.new Success().
     */
    public class Success {
        /**
         * All paging values, counts included, are kept as Strings, so a caller needing numbers has
         * to parse them, and parsing fails on null or non-numeric text.
         */
        private String firstPage;
        private String lastPage;
        private List<MyStoreListData> list;
        private String nextPage;
        private String pageNo;
        private String pageSize;
        private String prePage;
        private String totalCount;
        private String totalPage;
        public void setFirstPage(String firstPage){
            this.firstPage=firstPage;
        }
        public String getFirstPage(){
            return firstPage;
        }
        public void setLastPage(String lastPage){
            this.lastPage=lastPage;
        }
        public String getLastPage(){
            return lastPage;
        }
        public void setList(List<MyStoreListData> list){
            this.list=list;
        }
        /**
         * Returns the stored list reference itself, not a copy, so changes made through it show up
         * in this object.
         */
        public List<MyStoreListData> getList(){
            return list;
        }
        public void setNextPage(String nextPage){
            this.nextPage=nextPage;
        }
        public String getNextPage(){
            return nextPage;
        }
        public void setPageNo(String pageNo){
            this.pageNo=pageNo;
        }
        public String getPageNo(){
            return pageNo;
        }
        public void setPageSize(String pageSize){
            this.pageSize=pageSize;
        }
        public String getPageSize(){
            return pageSize;
        }
        public void setPrePage(String prePage){
            this.prePage=prePage;
        }
        public String getPrePage(){
            return prePage;
        }
        public void setTotalCount(String totalCount){
            this.totalCount=totalCount;
        }
        public String getTotalCount(){
            return totalCount;
        }
        public void setTotalPage(String totalPage){
            this.totalPage=totalPage;
        }
        public String getTotalPage(){
            return totalPage;
        }

    }

    /**
     * Also non-static, so each entry needs an enclosing MyStoreListBean instance to be
     * constructed.
     */
    public class MyStoreListData {
        private String contentid;
        private String title;
        private String url;
        public void setContentid(String contentid){
            this.contentid=contentid;
        }
        public String getContentid(){
            return contentid;
        }
        public void setTitle(String title){
            this.title=title;
        }
        public String getTitle(){
            return title;
        }
        public void setUrl(String url){
            this.url=url;
        }
        public String getUrl(){
            return url;
        }

    }
}
