/*
 * Tracks the progress of one named update step as a done/total pair, and turns tab-separated step
 * names into German status texts for the UI. A new step is active with done 0 and total
 * Long.MAX_VALUE, so it reports 0 percent until a real total is set through updateProgress. finish
 * and restart switch it between the finished and the running state.
 */
package de.fendedor.ivi.dortalio.updater.client.handlers;

import java.math.BigInteger;

public class ProcessingStep {
	
	private String name;
	
	private boolean active;
	
	private long done;
	
	private long total;
	
	public ProcessingStep(String name	) {
		this(name, true);
	}
	
	public ProcessingStep(String name, boolean active	) {
		this.name = name;
		this.active = active;
		this.done = 0;
		this.total = Long.MAX_VALUE;
	}
	
	/**
	 * Returns done*100/total rounded down, and 0 when total is 0; done=50, total=200 gives 25.
	 * BigInteger keeps done*100 from overflowing a long for large byte counts. Nothing caps the
	 * result, so done above total gives more than 100.
	 */
	public int getPercentage() {
		if (total == 0)
			return 0;
		return BigInteger.valueOf(done).multiply(BigInteger.valueOf(100)).divide(BigInteger.valueOf(total)).intValue(); 
	}

	/**
	 * Setting done to total makes getPercentage report 100, unless total is 0.
	 */
	public void finish() {
		active = false;
		done = total;
	}

	/**
	 * Keeps the old total, so progress is measured against it again from 0.
	 */
	public void restart() {
		active = true;
		done = 0;
	}

	public void updateProgress(long done) {
		this.done = done;
	}
	
	public void updateProgress(long done, long total) {
		this.done = done;
		this.total = total;
	}
	
	public boolean isActive() {
		return active;
	}
	public String getName() {
		return name;
	}
	public long getDone() {
		return done;
	}
	public long getTotal() {
		return total;
	}
	
	/**
	 * 
	 * @param uiStepName
	 * @return a human readable step description like 'test.zip wird heruntergeladen'
	 */
	public static String humanizeStepName(String uiStepName) {
		// A step name has the form "subject\tmoduleType\taction", for example
		// "test.zip\tJVM\tdownloading", which gives "test.zip wird heruntergeladen". The action
		// field picks the text and the subject is put into it where the text uses it. The split
		// keeps a leading empty field, so "\tPROFILES\tdeleting_unignored" still has three parts.
		String[] splitter = uiStepName.split("\t");
		if (splitter.length == 3) {
			switch (splitter[2]) {
			case "downloading":
				return splitter[0] + " wird heruntergeladen";
			case "copying":
				return splitter[0] + " wird kopiert";
			case "deleting":
				return splitter[0] + " wird gelöscht";
			case "executing":
				return splitter[0] + " wird ausgeführt";
			case "skip_executing":
				return splitter[0] + " muss nicht ausgeführt werden";
			case "writing":
				return splitter[0] + " wird entpackt";
			case "checking":
				return "Prüfsumme von " + splitter[0] + " wird berechnet";
			case "restoring":
				return "Die Datenbank wird wiederhergestellt. Dies kann einige Zeit in Anspruch nehmen.";
			case "modifying":
				return "Die Konfiguration wird geprüft und angepasst.";
			case "backup":
				return "Ein Backup der Programmversion wird erstellt.";
			case "creating_all_shortcuts":
				return "Erstellung von Verknüpfungen für alle Dateien in "
						+ splitter[0] + " wird geprüft und ggf. gestartet.";
			case "creating_single_shortcut":
				return "Erstellung von Verknüpfungen für " + splitter[0]
						+ " wird geprüft und ggf. gestartet.";
			case "removing_shortcuts_of_deleted_files":
				return splitter[0] + " werden Verknüpfungen von gelöschten Dateien entfernt.";
			case "removing_shortcuts_not_specified_anymore":
				return splitter[0] + " werden nicht mehr spezifizierte Verknüpfungen entfernt.";
			case "deleting_unignored": 
				return "Lokale Dateien, die nicht mehr ignoriert werden, werden gelöscht."; 
			}
		}
		// Names without exactly three fields, and actions without a case above, are returned
		// unchanged.
		return uiStepName;
	}

}
