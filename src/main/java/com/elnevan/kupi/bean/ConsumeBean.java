/*
 * Carries one exchangeable item as a plain value object: ids, a type, display texts, image links
 * and several integer counters, each with a getter and setter and no checks. The int fields
 * default to 0, so a field never set reads the same as one set to 0.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so Java derives one from the class shape. Adding,
 * removing or retyping a field makes bytes serialized under the earlier shape fail to deserialize.
 */
public class ConsumeBean implements Serializable {

    private int id;  /**物品id */
    private int type; /**兑换类目 */
    private String url;
    private String beantext;
    private int beanenough;
    private String title;
    private String subtitle;
    private String btntext;
    private int limited;
    private String icon;
    private String prizeimg;
    private int beannum;
    /**
     * objid is stored separately from id; setting one leaves the other unchanged.
     */
    private int objid;  /**物品对象id */

    public int getBeanenough() {
        return beanenough;
    }

    public int getBeannum() {
        return beannum;
    }

    public String getBeantext() {
        return beantext;
    }

    public String getBtntext() {
        return btntext;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getLimited() {
        return limited;
    }

    public int getObjid() {
        return objid;
    }

    public String getPrizeimg() {
        return prizeimg;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setBeanenough(int beanenough) {
        this.beanenough = beanenough;
    }

    public void setBeannum(int beannum) {
        this.beannum = beannum;
    }

    public void setBeantext(String beantext) {
        this.beantext = beantext;
    }

    public void setBtntext(String btntext) {
        this.btntext = btntext;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public void setObjid(int objid) {
        this.objid = objid;
    }

    public void setPrizeimg(String prizeimg) {
        this.prizeimg = prizeimg;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
