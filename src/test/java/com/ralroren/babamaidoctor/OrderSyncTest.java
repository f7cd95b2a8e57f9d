/*
 * Checks that a sync after login copies into the local database the orders taken for d1001 that
 * the device lacks, together with their cases. Three paid orders are created: two are marked taken
 * through takeElsewhere and one is left waiting. After ServiceSyncService runs, the two taken
 * orders are expected locally and the waiting one is not.
 */
package com.ralroren.babamaidoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.ServiceSyncService;

import org.junit.Test;

import stubserver.Orders;
import stubserver.Patients;

/** After login the orders the doctor has taken and the device lacks land in it. */
public class OrderSyncTest extends HomeTest {

    @Test
    public void theTakenOrdersTheDeviceLacksLandWithTheirCases() {
        String inquiry = Patients.payOrder("u2002", "d1001", "2", "反复胃胀，饭后加重");
        String shoulder = Patients.payOrder("u2001", "d1001", "3", "右肩疼痛三周");
        String waiting = Patients.payOrder("u2003", "d1001", "2", "咳嗽两周，夜间加重");
        Orders.takeElsewhere("d1001", inquiry);
        Orders.takeElsewhere("d1002", shoulder);
        logIn(launch(), "13800000001", "pass1001");
        runService(ServiceSyncService.class);
        // The symptom arrives with the case, so the test waits for both the index and its symptom,
        // up to 20 s.
        assertTrue(runUntil(() -> DbUtils.isSubjectIndexExists(shoulder)
                && DbUtils.getSubjectIndex(shoulder).getSymptom() != null, 20000));
        // The type-3 index takes its patient name, period, hospital and start time from the order,
        // and its symptom matches the stored case.
        SubjectIndex appointment = DbUtils.getSubjectIndex(shoulder);
        assertEquals("3", appointment.getType());
        assertEquals("d1001", appointment.getDid());
        assertEquals("王小满", appointment.getName());
        assertEquals("上午", appointment.getAddAp());
        assertEquals("青石市中医院", appointment.getHosiptal());
        assertEquals(Orders.order(shoulder).get("startTime"), appointment.getAddDate());
        assertEquals("右肩疼痛三周", appointment.getSymptom());
        assertEquals("右肩疼痛三周", DbUtils.getCaseInfo(appointment.getMedicalId()).getSymptom());

        assertTrue(runUntil(() -> DbUtils.isSubjectIndexExists(inquiry)
                && DbUtils.getSubjectIndex(inquiry).getSymptom() != null, 20000));
        assertEquals("2", DbUtils.getSubjectIndex(inquiry).getType());
        assertTrue(DbUtils.isCaseExists(Orders.order(inquiry).get("medicalId")));
        // An order nobody took stays out of the local index.
        assertFalse(DbUtils.isSubjectIndexExists(waiting));
    }
}
