package de.fendedor.ivi.common.tools;

/**
 * Einfacher generator für sequentuelle eindeutige Ids
 * 
 *
 */
public class IdGeneratorInt{

	private final int initialId;

	private int currentId;

	/**
	 * 
	 * @param initialId 1. Wert der ausgegeben wird
	 */
	public IdGeneratorInt(int initialId) {
		this.initialId = initialId;
		this.currentId = initialId;
	}

	/**
	 * 1 ist der 1. Wert der ausgegeben wird
	 */
	public IdGeneratorInt() {
		this(1);
	}
	
	/**
	 * Gibt die nächste id zurück
	 * @return
	 */
	public int nextId(){
		// Returns the current value, then advances. After Integer.MAX_VALUE the counter wraps to
		// Integer.MIN_VALUE.
		return currentId++;
	}
	
	
	/**
	 * Goes back to the constructor's start value, not to 1.
	 */
	public void reset(){
		setTo(initialId);
	}
	
	
	/**
	 * Resetet die Id auf einen neuen Wert
	 * @param nextId
	 */
	public void setTo(int nextId){
		this.currentId = nextId;
	}

}
