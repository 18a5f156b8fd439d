/*
 * Date spinner over an optional date range, starting at the current time when no date is given.
 */
package de.fendedor.ivi.common.swing;

import java.util.Calendar;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

public class MyDateSpinner extends JSpinner {
	private static final long serialVersionUID = 1L;

	private final SpinnerDateModel model;

	public MyDateSpinner(Date date, Date min, Date max) {
    	// The arrows step the minute field by default; a null min or max leaves that side
    	// unbounded.
    	model=new SpinnerDateModel((date!=null)?date:new Date(),min,max, Calendar.MINUTE);
    	setModel(model);
    }

    public void setDate(Date date) {
    	model.setValue(date);
    }

    public Date getDate() {
    	return model.getDate();
    }
}
