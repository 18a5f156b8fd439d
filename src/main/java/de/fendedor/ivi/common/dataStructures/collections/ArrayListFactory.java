package de.fendedor.ivi.common.dataStructures.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * ListFactory for the {@link ArrayList} class.
 * 
 *
 */
public class ArrayListFactory implements ListFactory {
	@Override
	public <T> List<T> createList() {
		// Each call returns a new, empty ArrayList, never a shared one.
		return new ArrayList<>();
	}
}
