package com.ralroren.babamaidoctor.bean;

/**
 * One row of the invitation records (InvitationRecordListAdapter); the rows carry no data yet.
 */
public class InvitationRecordEntity {

}
