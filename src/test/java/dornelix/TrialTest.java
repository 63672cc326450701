/*
 * Tests the trial licence's launch counter, which keeps an int in the only record of a record
 * store. checkUsage adds one per launch until maxTrials, then returns true and shows a form; an
 * unreadable record shows an error form instead. Name order runs both checkUsage tests before
 * job02, which ends the shared MIDlet. maxTrials is a static, so the counting test restores it in
 * a finally block, leaving its value as it was for the tests after it.
 */
package dornelix;

import static dornelix.Phone.*;
import static org.junit.Assert.*;

import com.brabetix.billing.midp.BillingConstants;
import com.brabetix.billing.midp.TrialLicense;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrialTest {
    @BeforeClass
    public static void boot() {
        start();
    }

    static RecordStore open(String name) throws Exception {
        return RecordStore.openRecordStore(name, true);
    }

    /** The launch count in the store's only record. */
    static int count(String name) throws Exception {
        RecordStore store = open(name);
        try {
            assertEquals(1, store.getNumRecords());
            int id = store.enumerateRecords(null, null, false).nextRecordId();
            return new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readInt();
        } finally {
            store.closeRecordStore();
        }
    }

    @Test
    public void checkUsageCountsLaunchesUntilTheLimit() throws Exception {
        int maxTrials = BillingConstants.maxTrials;
        // With a limit of 3, the first three launches count 1, 2 and 3 and return false. The
        // fourth returns true, leaves the count at 3 and shows the expiry form.
        BillingConstants.maxTrials = 3;
        try {
            assertFalse(TrialLicense.checkUsage(open("counted")));
            assertEquals(1, count("counted"));
            assertFalse(TrialLicense.checkUsage(open("counted")));
            assertEquals(2, count("counted"));
            assertFalse(TrialLicense.checkUsage(open("counted")));
            assertEquals(3, count("counted"));
            assertTrue(TrialLicense.checkUsage(open("counted")));
            assertEquals(3, count("counted"));
            await("the expiry form", () -> current() instanceof Form);
        } finally {
            BillingConstants.maxTrials = maxTrials;
        }
    }

    @Test
    public void checkUsageStopsOnAnUnreadableRecord() throws Exception {
        RecordStore store = open("broken");
        // A 2-byte record is too short for the 4-byte count. checkUsage stops, and the
        // EOFException's name appears in the form's text.
        store.addRecord(new byte[] {1, 2}, 0, 2);
        assertTrue(TrialLicense.checkUsage(store));
        await("the error form", () -> current() instanceof Form
                && text((Form) current()).contains("EOFException"));
    }

    @Test
    public void job02SecondLaunchShowsTheExpiryFormWhoseCommandEndsTheMidlet() throws Exception {
        // The count of 1 in "MASAPPEXP" comes from the launch in start(). Calling checkTrial again
        // puts up a new form, and its 好的 command ends the MIDlet.
        assertEquals("the first launch ran the game", 1, count("MASAPPEXP"));
        Object before = current();
        assertTrue(TrialLicense.checkTrial(midlet));
        await("the expiry form", () -> current() instanceof Form && current() != before);
        command("好的");
        await("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
