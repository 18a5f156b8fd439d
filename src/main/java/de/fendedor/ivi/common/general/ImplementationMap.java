package de.fendedor.ivi.common.general;

/**
 * Die Implementierungs-Map hält zu jedem Interface ein Objekt, welches dieses
 * implementiert.
 */
public interface ImplementationMap {

	/**
	 * Registriert die Implementierung zu einem Interface. Bei {@code null} wird die
	 * Implementierung entfernt.
	 */
	public <TInterface, TImpl extends TInterface> void setImplementierung(
			final Class<TInterface> cInterface, final TImpl objImplementation);

	/**
	 * Löscht die Implementierung zu einem Interface
	 */
	public <TInterface> void clearImplementierung(final Class<TInterface> cInterface);

	/**
	 * Liefert die Implementierung zu einem Interface
	 */
	public <TInterface> TInterface getImplementierung(Class<TInterface> cInterface);
}
