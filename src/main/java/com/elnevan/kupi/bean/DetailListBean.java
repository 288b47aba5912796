/*
 * An empty class with no fields or methods.
 */
package com.elnevan.kupi.bean;

public class DetailListBean {
}
