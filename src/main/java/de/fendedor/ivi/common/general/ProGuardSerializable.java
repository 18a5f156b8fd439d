package de.fendedor.ivi.common.general;

import java.io.Serializable;

/**
 * Markierungs-Interface für serialisierbare Klassen, welche bei ProGuard
 * berücksichtigt werden sollen.
 *
 */
public interface ProGuardSerializable extends Serializable {
}
