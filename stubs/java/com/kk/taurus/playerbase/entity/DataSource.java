// Stand-in for PlayerBase 3.3.x entity.DataSource: what to play (a URL) and its title; travels in
// the -99001 event bundle under "serializable_data".
package com.kk.taurus.playerbase.entity;

import java.io.Serializable;

public class DataSource implements Serializable {

    private String data;
    private String title;

    public DataSource(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
