/*
 * An empty class with no fields or methods, so its instances carry no state.
 */
package com.ralroren.babamaidoctor.bean;

public class AskAnswer {}
