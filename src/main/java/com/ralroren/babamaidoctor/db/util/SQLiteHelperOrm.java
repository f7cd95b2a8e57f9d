/*
 * Owns the app's SQLite file bbm_doctor.db through ORMLite's open helper, opened with the
 * application context. getInstance lazily creates one shared helper that DbHelper uses for every
 * DAO lookup, and closeConnection closes it. onCreate builds tables for eleven entity classes.
 * onUpgrade, run when the stored version is below dbVersion, drops those same tables and calls
 * onCreate, so stored rows are lost on upgrade.
 */
package com.ralroren.babamaidoctor.db.util;

import android.database.sqlite.SQLiteDatabase;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorNotice;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.db.entity.NotificationRecorder;
import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.entity.SubjectRevisit;
import com.ralroren.babamaidoctor.db.entity.WendaAskAgain;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class SQLiteHelperOrm extends OrmLiteSqliteOpenHelper {
	private static final String TAG = "SQLiteHelperOrm";
	private static final String DataBaseName = "bbm_doctor.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops and recreates every
	 * table listed below.
	 */
	private static final int dbVersion = 13;     
	private static SQLiteHelperOrm instance;
	
	public SQLiteHelperOrm() {
		// A null cursor factory means the default one is used. The context comes from the
		// application singleton, so the helper can be built without an Activity.
		super(RalroRenApplication.getInstance(), DataBaseName, null, dbVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase database,
			ConnectionSource connectionSource) {
		try {
			// All calls share one try block, so a failure on one class skips the remaining
			// createTable calls and is only logged.
			TableUtils.createTable(connectionSource, SubjectIndex.class);
			TableUtils.createTable(connectionSource, CaseInfo.class);
			TableUtils.createTable(connectionSource, IMRecord.class);
			TableUtils.createTable(connectionSource, NotificationRecorder.class);
			TableUtils.createTable(connectionSource, DoctorFunInfo.class);
			TableUtils.createTable(connectionSource, PatientList.class);
			TableUtils.createTable(connectionSource, PublishMessageList.class);
			TableUtils.createTable(connectionSource, DoctorNotice.class);
			TableUtils.createTable(connectionSource, WendaAskAgain.class);
			TableUtils.createTable(connectionSource, SubjectInquiry.class);
			TableUtils.createTable(connectionSource, SubjectRevisit.class);
		} catch (SQLException e) {
			ULog.e(TAG,"onCreate",e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Passing true ignores errors such as a table that does not exist, so a missing table
			// does not stop the drop sequence.
			TableUtils.dropTable(connectionSource, SubjectIndex.class,true);
			TableUtils.dropTable(connectionSource, CaseInfo.class,true);
			TableUtils.dropTable(connectionSource, IMRecord.class,true);
			TableUtils.dropTable(connectionSource, NotificationRecorder.class,true);
			TableUtils.dropTable(connectionSource, DoctorFunInfo.class,true);
			TableUtils.dropTable(connectionSource, PatientList.class,true);
			TableUtils.dropTable(connectionSource, PublishMessageList.class,true);
			TableUtils.dropTable(connectionSource, DoctorNotice.class,true);
			TableUtils.dropTable(connectionSource, WendaAskAgain.class,true);
			TableUtils.dropTable(connectionSource, SubjectInquiry.class,true);
			TableUtils.dropTable(connectionSource, SubjectRevisit.class,true);
			// Recreates the tables from the current entity definitions; old rows are not migrated.
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			ULog.e(TAG,"onUpgrade",e);
		}
	}
	
	/**
	 * Creates the helper on the first call and returns that same object afterwards.
	 */
	public static SQLiteHelperOrm getInstance(){
		if(instance==null){
			instance = new SQLiteHelperOrm();
		}
		return instance;
	}
	
	/**
	 * 关闭数据库连接
	 */
	public static void closeConnection() {
		// Does nothing if getInstance has never been called.
		if (instance != null) {
			instance.close();
		}
	}
	
}
