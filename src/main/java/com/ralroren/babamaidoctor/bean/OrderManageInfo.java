package com.ralroren.babamaidoctor.bean;

/**
 * One row of OrderManageEntity. No code reads its fields: the order manage screen lists the
 * teachers stored locally.
 */
public class OrderManageInfo {

}
