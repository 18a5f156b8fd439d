/*
 * Entry point that hands its arguments unchanged to UpdaterApp.main.
 */
package de.fendedor.ivi.dortalio.updater.client;

public class Main {

    public static void main(String[] args) {
        UpdaterApp.main(args);
    }
}
