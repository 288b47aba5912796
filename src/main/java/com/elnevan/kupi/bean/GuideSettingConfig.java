/*
 * Carries two settings as plain accessors: a boolean interests flag that stays false unless set,
 * and sex kept as an unparsed String.
 */
package com.elnevan.kupi.bean;

import java.io.Serializable;

public class GuideSettingConfig implements Serializable {

    private boolean interests; //是否存在兴趣

    private String sex; //性别

    public String getSex() {
        return sex;
    }

    public boolean isInterests() {
        return interests;
    }

    public void setInterests(boolean interests) {
        this.interests = interests;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
