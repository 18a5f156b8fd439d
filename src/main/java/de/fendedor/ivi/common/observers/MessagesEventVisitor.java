package de.fendedor.ivi.common.observers;

import de.fendedor.ivi.common.tools.properties.serialisation.annotations.PropTypeCollection;

/**
 * Base interface used by the change event manager. Only classes with this interface can be used with the similar interface from the change event manager.
 */
@PropTypeCollection
public interface MessagesEventVisitor {

}
