package com.elnevan.kupi.bean;

/**
 * One spending record of the beans market, shown by BeansConsumeAdapter.
 */
public class ConsumeLogBean {

}
