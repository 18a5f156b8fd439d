/*
 * The common contract for value editors: they get and set a value, let it be observed through
 * valueProperty, and may validate it. Without a ValidationSupport every value counts as valid.
 * getValue with a default returns that default only when the value is null.
 */
package de.fendedor.ivi.common.fx.view;

import javafx.beans.value.ObservableValue;

import javax.annotation.Nonnull;

import org.controlsfx.validation.ValidationSupport;

public interface ValueEditor<T> {

    void setValue(T value);

    /**
     * @return wert
     */
    T getValue();
    
    @Nonnull
    default T getValue(@Nonnull T defaultValue) {
        T current = getValue();
        if(current == null) {
            return defaultValue;
        }else {
            return current;
        }   
    }

    ObservableValue<T> valueProperty();
    
    default ValidationSupport getValidationSupport() {
        return null;
    }
    
    default boolean isValueValid() {
        ValidationSupport support = getValidationSupport();
        if(support == null) {
            return true;
        }else {
            return !support.isInvalid();
        }
    }

}
