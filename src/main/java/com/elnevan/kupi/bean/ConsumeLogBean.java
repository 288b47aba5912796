package com.elnevan.kupi.bean;

/**
 * One spending record of the beans market, shown by BeansConsumeAdapter.
 */
public class ConsumeLogBean {
    private String title;
    private String prizeimg;
    /** Beans spent. */
    private String beannum;
    /** The outcome, e.g. won, not won, exchanged. */
    private String status;
    private String createtime;

    public String getTitle() {
        return title;
    }

    public String getPrizeimg() {
        return prizeimg;
    }

    public String getBeannum() {
        return beannum;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatetime() {
        return createtime;
    }
}
