/*
 * Limits how many times the MIDlet may launch by keeping a launch count in a record store.
 * checkTrial opens or creates the store and hands it to checkUsage, which reads the newest record
 * and either writes back the count plus one or, once the count reaches the limit, shows a message
 * form. The form's command ends the MIDlet through commandAction, using the MIDlet that checkTrial
 * saved in a static field, so checkTrial must run before any message is shown. A true result from
 * either check means start-up should not go on.
 */
package com.brabetix.billing.midp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class TrialLicense implements CommandListener{

    /**
     * Set by checkTrial and read by showMessage and commandAction; it stays null until checkTrial
     * has run.
     */
    protected static MIDlet midlet;
    
    protected static String recordStoreName = "MASAPPEXP";
    
    /**
     * Any command on the message form ends the application, so the form never returns to the game.
     */
    public final void commandAction(Command command, Displayable displayable) {
        midlet.notifyDestroyed();
    }
        
    public static final void showMessage(String message) {
       Form form = new Form("");
       String s = message;
       form.append(s);
       // Type 1 is Command.SCREEN; whichever command is chosen, commandAction exits.
       form.addCommand(new Command("好的", 1, 1));
       form.setCommandListener(new TrialLicense());
       Display.getDisplay(midlet).setCurrent(form);
    }
    
    public static final boolean checkTrial(MIDlet midlet) {
        boolean validTrial = true;
        RecordStore recordStore = null;
        TrialLicense.midlet = midlet;
        try {
            // Opening without create first lets a missing store surface as
            // RecordStoreNotFoundException; the second open then creates it, and checkUsage finds
            // it empty.
            recordStore = RecordStore.openRecordStore(TrialLicense.recordStoreName, false);
            validTrial = checkUsage(recordStore);
        } catch(RecordStoreNotFoundException recordStoreNotFoundException) {
            try {
                recordStore = RecordStore.openRecordStore(TrialLicense.recordStoreName, true);

                validTrial = checkUsage(recordStore);
            }
            catch(Exception exception1) {
                validTrial = true;
            }
        } catch(Exception exception2)
        {
            // Failures other than a missing store also give true, which the caller treats as a
            // reason not to start.
            validTrial = true;
        }
        return validTrial;
    }
    
    public static final boolean checkUsage(RecordStore recordStore) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(4);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            // Each launch replaces the single record, so the newest ID is one below the next ID.
            // In a new store the next ID is 1, giving 0, which is never a valid record ID;
            // getRecord then throws InvalidRecordIDException, which is the first-launch path.
            int recordId = recordStore.getNextRecordID() - 1;
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(recordId)));
            int numberOfTrials = dataInputStream.readInt();
            // With maxTrials 1, the first launch stores 1 and returns false; the second reads 1, 1
            // >= 1, so it shows the message and returns true.
            if(numberOfTrials >= BillingConstants.maxTrials) {
                recordStore.closeRecordStore();
                showMessage("\u672c\u5e94\u7528\u76ee\u524d\u4ecd\u662f\u8bd5\u7528\u7248\uff0c\u5df2\u7ecf\u8d85\u51fa\u4e86\u5141\u8bb8\u4f7f\u7528\u7684\u6b21\u6570\uff0c\u8bf7\u60a8\u767b\u5f55\u767e\u5b9d\u7bb1\u5e73\u53f0\u91cd\u65b0\u4e0b\u8f7d\uff0c\u8c22\u8c22\uff01");
                return true;
            } else {
                dataOutputStream.writeInt(numberOfTrials + 1);

                byte abyte0[] = byteArrayOutputStream.toByteArray();
                // Adding before deleting gives the new record the old ID plus one, which is
                // exactly what the lookup above finds on the next launch.
                recordStore.addRecord(abyte0, 0, abyte0.length);
                recordStore.deleteRecord(recordId);
                recordStore.closeRecordStore();
                return false;
            }
        } catch(InvalidRecordIDException recordIDException) {
            try {
                // First launch stores a count of 1 and allows the start; write or add failures are
                // ignored and still allow it.
                dataOutputStream.writeInt(1);
                byte abyte1[] = byteArrayOutputStream.toByteArray();
                recordStore.addRecord(abyte1, 0, abyte1.length);
            } catch(Exception exception1) {
            }

            try {
                recordStore.closeRecordStore();
            } catch(Exception exception2) {
            }
            return false;
        } catch(Exception exception) {
            try {
                recordStore.closeRecordStore();
            } catch(Exception exception3) {
            }

            // Any other error, such as a record too short for readInt, is shown as text and blocks
            // the start.
            showMessage(exception.toString());
            return true;
        }
    }
    
    private static Alert alert = null;
    private static Display display = null;
    private static Displayable currentDisplayable = null;
    private static boolean alertShown = false;
    
    public static final void restoreDisplay() {
        // The restore runs at most once, because alertShown is set after the first call whichever
        // branch was taken.
        if (!alertShown && display != null && currentDisplayable != null) {
            if (alert != null)
                display.setCurrent(alert, currentDisplayable);
            else
                display.setCurrent(currentDisplayable);
        }
        alertShown = true;
    }
    
}
