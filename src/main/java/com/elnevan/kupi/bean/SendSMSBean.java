/*
 * Adds no members and is a distinct subtype carrying only what Bean defines.
 */
package com.elnevan.kupi.bean;

public class SendSMSBean extends Bean {
}
