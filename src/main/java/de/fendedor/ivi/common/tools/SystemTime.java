package de.fendedor.ivi.common.tools;

import de.fendedor.ivi.common.observers.MessagesObserverManager;
import de.fendedor.ivi.common.tools.threads.DaemonThread;

import java.util.Arrays;
import java.util.Date;

/**
 * Hilfsobjekt zum Simulieren von Aktualitätszeit.
 */
public class SystemTime implements Runnable {

    public enum SystemTimeEvents {
        AKTIVE, USE_CURRENT_TIME, SPEED, TIME;
    }

    private final MessagesObserverManager<SystemTime, SystemTimeEvents> listeners = new MessagesObserverManager<SystemTime, SystemTimeEvents>(
            this);

    private final int interval;

    private final DaemonThread timer;

    private boolean useCurrentTime = true;

    private volatile long simulationTime = System.currentTimeMillis();

    private int speed = 1;

    private boolean acitve = true;

    private static final int[] SPEEDS = new int[] { 0, 1, 3, 6, 9, 12, 18, 30, 60, 90, 120, 180, 300, 600, 900, 1000, 1200, 1800,
            3000, 6000, 9000 };

    /** erzeugt einen SystemTimeSimulator mit standard-update-interval 1000ms */
    public SystemTime(final boolean autoTimer) {
        this(autoTimer, 1000);
    }

    /** erzeugt einen SystemTimeSimulator mit einem festen update-interval. Mit
     * Hilfe der speed-Instanz-Variable kann der SystemTime in seiner Geschwindigkeit
     * beeinflusst werden. Beispiel bei interval 1000: speed 1 => 1000ms Real-Time =
     * 1000ms SystemTime; speed 5 => 1000ms Real-Time = 5000ms SystemTime; speed 60 =>
     * 1000ms Real-Time = 1min SystemTime
     * 
     * @param autoTimer
     *            <li><b>true</b> = der SystemTime tickt von sich alleine, dafür wird
     *            wird ein {@link DaemonThread} erzeugt</li><br>
     * <li><b>false</b> = damit der SystemTime weiter getaktet werden kann, müssen wir
     * die Methode run von extern aufgerufen werden</li>
     * @param interval
     *            Millisekunden bis zum nächsten Tick */
    public SystemTime(final boolean autoTimer, final int interval) {
        this.interval = interval;
        if (autoTimer) {
            this.timer = new DaemonThread(this, "SystemTime-AutoTimer", interval);
            this.timer.setExecutionIntervalAbsolutely(true);
            this.timer.start();
        }
        else {
            this.timer = null;
        }
    }

    @Override
    public void run() {
        if (!this.acitve) {
            return; // Wenn der SystemTimer pausiert ist und nichts unternehmen darf,
            // dann nichts tun ;)
        }
        if (!this.useCurrentTime) {
            synchronized (this) {
                this.simulationTime += (long) (this.interval * this.speed);
            }
        }
        this.listeners.notifyListeners(SystemTimeEvents.TIME);
    }

    /** beende den Timer, aber nur für den Fall, dass dieser über <tt>autoTimer</tt>
     * mitgestartet wurde. Ist dies nicht der Fall , so hat diese Methode keine
     * Wirkung */
    public void beenden() {
        if (this.timer != null) {
            this.timer.stopIt();
        }
    }

    /** liefert den internen Listener für neue/geänderte SystemTime-Daten
     * 
     * @return SystemTimeListener */
    public MessagesObserverManager<SystemTime, SystemTimeEvents> getListeners() {
        return this.listeners;
    }

    /** true, wenn der SystemTimer tickt; true ist Default
     * 
     * @return istAktiv */
    public boolean isAktiv() {
        return this.acitve;
    }

    /** definiere, ob der SystemTimer tickt, oder nicht; true ist Default
     * 
     * @param acitve
     *            soll der Timer ticken - <tt>true</tt>, ansonsten <tt>false</tt> */
    public void setAcitve(final boolean acitve) {
        if (this.acitve == acitve) {
            return; // keine Änderung
        }
        this.acitve = acitve;
        this.listeners.notifyListeners(SystemTimeEvents.AKTIVE);
    }

    /** ist true, wenn die aktuelle Systemzeit verwendet wird, die simulierte aber nicht.
     * false ist die Verwendung der simulierten Zeit
     * 
     * @return useCurrentTime */
    public boolean isUseCurrentTime() {
        return this.useCurrentTime;
    }

    /** ist true, wenn die aktuelle Systemzeit verwendet wird, die simulierte aber nicht.
     * false ist die Verwendung der simulierten Zeit
     * 
     * @param useCurrentTime
     *            <li><b>true</b> = verwende aktuelle Systemzeit</li><br>
     * <li><b>false</b> = verwende simulierte Systemzeit</li> */
    public void setUseCurrentTime(final boolean useCurrentTime) {
        if (this.useCurrentTime == useCurrentTime) {
            return; // keine Änderung
        }
        this.useCurrentTime = useCurrentTime;
        this.listeners.notifyListeners(SystemTimeEvents.USE_CURRENT_TIME);
    }

    /** liefere die aktuelle Aktualitätszeit
     * 
     * @return aktuelleSimulationszeit */
    public long getSimulationTime() {
        return this.simulationTime;
    }

    /** definiere die aktuelle Aktualitätszeit
     * 
     * @param simulationTime
     *            Zeit */
    public synchronized void setSimulationTime(final long simulationTime) {
        this.simulationTime = simulationTime;
        if (!this.useCurrentTime) {
            this.listeners.notifyListeners(SystemTimeEvents.TIME);
        }
    }

    /** verschiebe die simulierte Zeit um den angegebenen Schritt
     * 
     * @param simulationTimeStep
     *            Schritt in Millisekunden */
    public synchronized void incSimulationTime(final long simulationTimeStep) {
        setSimulationTime(this.simulationTime + simulationTimeStep);
    }

    /** liefere die aktuelle Aktualitätszeit <br>
     * <li> true (useCurrentTime) => lokale Zeit <br>
     * <li> false => internal-Time
     * 
     * @return lokaleZeit */
    public long getTime() {
        if (this.useCurrentTime) {
            return System.currentTimeMillis();
        }
        return this.simulationTime;
    }

    /** erzeuge ein new Date() mit der aktuellen Zeit vom SystemTime
     * 
     * @return aktuellesDate */
    public Date createDate() {
        return new Date(getTime());
    }

    /** erfrage, wie schnell der SystemTime tickt
     * 
     * @return Geschwiindigkeit */
    public int getSpeed() {
        return this.speed;
    }

    /** definiere, wie schnell der SystemTime tickt.<br>
     * 1 => normale Geschwindigkeit<br>
     * 2 => doppelte Geschwindigkeit<br>
     * 3 => dreifache Geschwindigkeit<br>
     * .... und so weiter
     * 
     * @param speed
     *            skalare Zahl */
    public void setSpeed(final int speed) {
        if (this.speed == speed) {
            return; // keine Änderung
        }
        this.speed = speed;
        this.listeners.notifyListeners(SystemTimeEvents.SPEED);
    }

    /** beschleunige progressiv um ein Muliplikator */
    public void faster() {
        int i = Arrays.binarySearch(SPEEDS, this.speed);
        if (i < 0) {
            i = -i - 1;
        }
        else {
            i++;
        }
        if ((i) >= SPEEDS.length) {
            i = SPEEDS.length - 1;
        }
        if (i < 0) {
            i = 0;
        }
        setSpeed(SPEEDS[i]);
    }

    /** verlangsame progressiv um ein Muliplikator */
    public void slower() {
        int i = Arrays.binarySearch(SPEEDS, this.speed);
        if (i < 0) {
            i = -i - 2;
        }
        else {
            i--;
        }
        if (i >= SPEEDS.length) {
            i = SPEEDS.length - 1;
        }
        if (i < 0) {
            i = 0;
        }
        setSpeed(SPEEDS[i]);
    }
}
