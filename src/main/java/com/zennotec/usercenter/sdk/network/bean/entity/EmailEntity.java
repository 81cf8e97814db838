package com.zennotec.usercenter.sdk.network.bean.entity;

/**
 * Answer of POST email-codes. Callers only need to know that it succeeded, so no field is read.
 */
public class EmailEntity {
}
