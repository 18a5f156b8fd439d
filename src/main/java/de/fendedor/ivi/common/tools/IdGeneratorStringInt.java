package de.fendedor.ivi.common.tools;

/**
 * Einfacher generator für sequentuelle eindeutige Ids
 * 
 *
 */
public class IdGeneratorStringInt{

	/**
	 * Präfix der ausgegeben wird
	 */
	String präfix;
	
	/**
	 * nächster Wert
	 */
	int currentId;

	/**
	 * 
	 * @param currentId 1. Wert der ausgegeben wird
	 */
	public IdGeneratorStringInt(String präfix,int currentId) {
		this.präfix = präfix;
		this.currentId = currentId;
	}

	/**
	 * 1 ist der 1. Wert der ausgegeben wird
	 */
	public IdGeneratorStringInt(String präfix) {
		this(präfix,1);
	}
	
	/**
	 * Gibt die nächste id zurück
	 * @return
	 */
	public String nextId(){
        // The number is appended without padding or separator: prefix "id" gives "id1", "id2", ...
        // "id10".
        return präfix + currentId++;
	}
	
}
