package com.ralroren.babamaidoctor.bean;

/**
 * One item of the d list in GRegsiterJsonEntity. No code reads its fields.
 */
public class GRegsiterEntity {

}
