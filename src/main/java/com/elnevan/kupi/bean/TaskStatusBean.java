/*
 * Holds a BeanInfo, a continueTime String, an isFirstCall flag, a list of SigninBean.Signin
 * entries, a TaskStatus and a todaySigninNum String. TaskStatus in turn holds nine slots of the
 * nested Status type, one per named category, so each slot carries the same seven fields. BeanInfo
 * and Status implement Serializable, while the outer class and TaskStatus do not. No field is
 * derived or validated, and each getter returns what its setter stored.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;
import java.util.List;

public class TaskStatusBean {

    private BeanInfo beanInfo;
    private String continueTime;
    private boolean isFirstCall;
    /**
     * This reuses SigninBean.Signin, so this list and SigninBean's signInStatus share one element
     * type, and any change to Signin reaches both.
     */
    private List<SigninBean.Signin> signInStatus;
    private TaskStatus taskStatus;
    /**
     * This is a String, like continueTime, so any count it holds must be parsed by the caller.
     */
    private String todaySigninNum;

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public List<SigninBean.Signin> getSignInStatus() {
        return signInStatus;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public String getTodaySigninNum() {
        return todaySigninNum;
    }

    /**
     * The accessors isFirstCall/setFirstCall map to the bean property firstCall, which differs
     * from the field name isFirstCall.
     */
    public boolean isFirstCall() {
        return isFirstCall;
    }

    public void setBeanInfo(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public void setFirstCall(boolean firstCall) {
        isFirstCall = firstCall;
    }

    public void setSignInStatus(List<SigninBean.Signin> signInStatus) {
        this.signInStatus = signInStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    public void setTodaySigninNum(String todaySigninNum) {
        this.todaySigninNum = todaySigninNum;
    }

    /**
     * Holds two Strings and one int; drawcashcount is the only primitive and reads 0 when never
     * set.
     */
    public static class BeanInfo implements Serializable {

        private String beannum;
        private int drawcashcount;
        private String mobile;

        public String getBeannum() {
            return beannum;
        }

        public int getDrawcashcount() {
            return drawcashcount;
        }

        public String getMobile() {
            return mobile;
        }

        public void setBeannum(String beannum) {
            this.beannum = beannum;
        }

        public void setDrawcashcount(int drawcashcount) {
            this.drawcashcount = drawcashcount;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }

    /**
     * Gives every task slot in TaskStatus the same shape: category, stage, num and shareUrl as
     * Strings, finishTimes and limit as ints, and a boolean status.
     */
    public static class Status implements Serializable {

        private String category;
        /**
         * No rule ties finishTimes to limit, and both are 0 until set, so an untouched Status
         * reads finishTimes 0 and limit 0, and any comparison between them is left to callers.
         */
        private int finishTimes;
        private int limit;
        private String num;
        private String shareUrl;
        private String stage;
        /**
         * This is false until set, which cannot be told apart from an explicit false.
         */
        private boolean status;

        public String getCategory() {
            return category;
        }

        public int getFinishTimes() {
            return finishTimes;
        }

        public int getLimit() {
            return limit;
        }

        public String getNum() {
            return num;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public String getStage() {
            return stage;
        }

        public boolean isStatus() {
            return status;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setFinishTimes(int finishTimes) {
            this.finishTimes = finishTimes;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * Each of the nine fields is a separate Status reference that stays null until set, so callers
     * must null-check a slot before reading its counts.
     */
    public static class TaskStatus {

        private Status beinvited;
        private Status comment;
        private Status download;
        private Status invite;
        private Status onlinetime;
        private Status phone;
        private Status publish;
        private Status share;
        private Status signin;

        public Status getBeinvited() {
            return beinvited;
        }

        public Status getComment() {
            return comment;
        }

        public Status getDownload() {
            return download;
        }

        public Status getInvite() {
            return invite;
        }

        public Status getOnlinetime() {
            return onlinetime;
        }

        public Status getPhone() {
            return phone;
        }

        public Status getPublish() {
            return publish;
        }

        public Status getShare() {
            return share;
        }

        public Status getSignin() {
            return signin;
        }

        public void setBeinvited(Status beinvited) {
            this.beinvited = beinvited;
        }

        public void setComment(Status comment) {
            this.comment = comment;
        }

        public void setDownload(Status download) {
            this.download = download;
        }

        public void setInvite(Status invite) {
            this.invite = invite;
        }

        public void setOnlinetime(Status onlinetime) {
            this.onlinetime = onlinetime;
        }

        public void setPhone(Status phone) {
            this.phone = phone;
        }

        public void setPublish(Status publish) {
            this.publish = publish;
        }

        public void setShare(Status share) {
            this.share = share;
        }

        public void setSignin(Status signin) {
            this.signin = signin;
        }
    }
}
