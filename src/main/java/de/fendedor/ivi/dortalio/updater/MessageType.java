/*
 * Four severity kinds for messages, from errors to important information.
 */
package de.fendedor.ivi.dortalio.updater;

public enum MessageType {
    ERROR,
    WARNING,
    INFO,
    IMPORTANT_INFO;
}
