/*
 * Groups a CalendarInfo of four text fields, a continueTime String, an isTodayFirstTime flag and a
 * list of Signin entries, each holding a beanNum, a dateStr and a boolean status. TaskStatusBean
 * also reuses Signin for its own signInStatus list, so edits to Signin affect both. Nothing is
 * computed, and every field is plain storage.
 */
package com.elnevan.kupi.bean;

import java.util.List;

public class SigninBean {

    private CalendarInfo calendarInfo;
    private String continueTime;
    private boolean isTodayFirstTime;
    private List<Signin> signInStatus;

    public CalendarInfo getCalendarInfo() {
        return calendarInfo;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public List<Signin> getSignInStatus() {
        return signInStatus;
    }

    /**
     * The accessor pair isTodayFirstTime/setTodayFirstTime names the bean property todayFirstTime,
     * while the field keeps the is prefix. Tools that bind by property and tools that bind by
     * field therefore see different names.
     */
    public boolean isTodayFirstTime() {
        return isTodayFirstTime;
    }

    public void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public void setSignInStatus(List<Signin> signInStatus) {
        this.signInStatus = signInStatus;
    }

    /**
     * The capitalised parameter differs from the field name, so the plain assignment needs no this
     * qualifier.
     */
    public void setTodayFirstTime(boolean TodayFirstTime) {
        isTodayFirstTime = TodayFirstTime;
    }

    public static class CalendarInfo {

        private String avoid;
        private String banner_url;
        private String content;
        private String should;

        public String getAvoid() {
            return avoid;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public String getContent() {
            return content;
        }

        public String getShould() {
            return should;
        }

        public void setAvoid(String avoid) {
            this.avoid = avoid;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setShould(String should) {
            this.should = should;
        }
    }

    public static class Signin {

        private String beanNum;
        /**
         * This is kept as text, and no date format is parsed or checked.
         */
        private String dateStr;
        private boolean status;

        public String getBeanNum() {
            return beanNum;
        }

        public String getDateStr() {
            return dateStr;
        }

        public boolean isStatus() {
            return status;
        }

        public void setBeanNum(String beanNum) {
            this.beanNum = beanNum;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }
}
