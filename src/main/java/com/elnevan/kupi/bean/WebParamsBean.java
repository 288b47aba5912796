package com.elnevan.kupi.bean;

/**
 * A web page's request to open an app page, handed to PageJumpIn.
 */
public class WebParamsBean {

}
