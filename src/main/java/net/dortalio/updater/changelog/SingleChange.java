package net.dortalio.updater.changelog;

import jakarta.xml.bind.annotation.XmlType;

/**
 * One entry of the deprecated change log.
 */
@XmlType
@Deprecated
public class SingleChange {
}
