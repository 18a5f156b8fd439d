package de.fendedor.ivi.common.general;

import de.fendedor.ivi.common.general.i18n.LocalizedString;

import lang.common.MessagesCommons;

/**
 * Über diese Klasse können ein Wahrheitswert sowie ein Objekt(Value) übergeben werden.
 * Der Wahrheitswert gibt an, ob die vorangegangene Aktion erfolgreich war. Das Objekt
 * ist ein optionales Ergebnis dieser Aktion.
 *
 */
public class ResultValue<T> {

	/**
	 * Repräsentiert den Wahrheitswert der {@link ResultValue}. Über diesen kann z.B.
	 * herausgefunden werden ob ein Prozess erfolgreich durchlaufen wurde.
	 */
	private final boolean success;

	/**
	 * Die optionale Ergebniseigenschaft von {@link ResultValue}. Dieses kann z.B. ein
	 * Ergebnis von einem durchlaufenen Prozess sein.
	 */
	private final T result;

	/**
	 * Die Nachricht von {@link ResultValue}. Diese kann z.B. eine
	 * Errormessage sein, um den Grund oder Fehlerursache zu erfahren, wenn die
	 * {@link ResultValue} nicht erfolgreich durchlaufen wurde.
	 */
	private final LocalizedString message;

	/**
	 * Die optionale Eigenschaft von {@link ResultValue}.<br>
	 * Z.B. eine Exception, um herauszufinden, welche Ursache zu einem erfolglosen
	 * Durchlaufen geführt hat.
	 */
	private final Throwable error;

	/**
	 * Private Konstruktor der {@link ResultValue}.
	 *
	 * @param success
	 *            true, wenn der Prozess/ die Aktion erfolgreich war, sonst false.
	 * @param result
	 *            Beliebige optionale Ergebniseigenschaft von Typ {@literal <}T{@literal
	 *            >}.
	 * @param error
	 *            Eine optionale Eigenschaft von der Klasse {@link Throwable} oder
	 *            {@code null}
	 * @param message
	 *            Eine optionale Eigenschaft von der Klasse {@link LocalizedString};
	 *            bei {@code null} wird eine Standardnachricht verwendet.
	 */
	private ResultValue(final boolean success, final T result,
			final Throwable error, final LocalizedString message) {

		// A null message is replaced by a default success or error text looked up through
		// MessagesCommons.
		LocalizedString newMessage = message;

		if (message == null) {
			if (success) {
				newMessage = MessagesCommons.getInstance()
						.getLocalizedString("msg.resultValue.default.success");
			} else {
				newMessage = MessagesCommons.getInstance()
						.getLocalizedString("msg.resultValue.default.error");
			}
		}

		this.success = success;
		this.result = result;
		this.message = newMessage;
		this.error = error;
	}

	/**
	 * Erzeugt ein Instanz von {@link ResultValue}. <br>
	 * Die übergebene Instanz von {@link ResultValue} dient dabei als Grundlage für die
	 * Eigenschaften {@code success}, {@code error} und {@code message}. Mit der
	 * Ergebniseignschaft {@code result} von Typ T, wird eine neue ResultValue erzeugt.
	 *
	 * @param value
	 *            Dient als Grundlage für die Eigenschaften.
	 *
	 * @param result
	 *            Beliebige Ergebniseigenschaft von Typ {@literal <}T{@literal >}.
	 * @return Instanz von {@link ResultValue}.
	 */
	public static <T> ResultValue<T> createResultValue(final ResultValue<?> value,
			final T result) {
		// Copies success, error and message from value and replaces only the result. The message
		// is already resolved, so no new default is chosen. value must not be null.
		return new ResultValue<>(value.success, result, value.error, value.message);
	}

	/**
	 * Erzeugt ein Instanz von {@link ResultValue} ohne Ergebnis. <br>
	 * Die übergebene Instanz von {@link ResultValue} dient dabei als Grundlage für die
	 * Eigenschaften {@code success}, {@code error} und {@code message}.
	 *
	 * @param value
	 *            Dient als Grundlage für die Eigenschaften.
	 *
	 * @return Instanz von {@link ResultValue}.
	 */
	public static <T> ResultValue<T> createResultValue(final ResultValue<?> value) {
		// Same as above, but the result is always null.
		return new ResultValue<>(value.success, null, value.error, value.message);
	}

	/**
	 * Erzeugt einen Erfolgreiche Ergebniseigenschaft.
	 *
	 * @return Instanz von {@link ResultValue}
	 */
	public static <T> ResultValue<T> createSuccessResult() {
		// Gets the default success text because no message is given.
		return new ResultValue<>(true, null, null, null);
	}

	/**
	 * Erzeugt einen Erfolgreiche Ergebniseigenschaft.
	 *
	 * @param result
	 *            Beliebige Ergebniseigenschaft von Typ {@literal <}T{@literal >}.
	 * @return Instanz von {@link ResultValue}
	 */
	public static <T> ResultValue<T> createSuccessResult(final T result) {
		return new ResultValue<>(true, result, null, null);
	}

	/**
	 * Erzeugt einen Erfolgreiche Ergebniseigenschaft.
	 *
	 * @param result
	 *            Beliebige Ergebniseigenschaft von Typ {@literal <}T{@literal >}.
	 * @param message
	 *            Eine optionale Eigenschaft von der Klasse {@link LocalizedString} oder
	 *            {@code null}
	 * @return Instanz von {@link ResultValue}
	 */
	public static <T> ResultValue<T> createSuccessResult(final T result,
			final LocalizedString message) {
		// A null message falls back to the default success text.
		return new ResultValue<>(true, result, null, message);
	}

	/**
	 * Erzeugt eine Fehlgeschlagene Ergebniseigenschaft.
	 *
	 * @param result
	 *            Beliebige Ergebniseigenschaft von Typ {@literal <}T{@literal >}.
	 * @param error
	 *            Eine optionale Eigenschaft von der Klasse {@link Throwable} oder
	 *            {@code null}
	 * @param message
	 *            Eine optionale Eigenschaft von der Klasse {@link LocalizedString}
	 * @return Instanz von {@link ResultValue}.
	 */
	public static <T> ResultValue<T> createErrorResult(final T result,
			final Throwable error, final LocalizedString message) {
		// Failure that still carries a partial result. A null message falls back to the default
		// error text.
		return new ResultValue<>(false, result, error, message);
	}

	/**
	 * Erstellt eine Fehlgeschlagene Ergebniseigenschaft.
	 *
	 * @param error
	 *            Eine optionale Eigenschaft von der Klasse {@link Throwable}.
	 * @param message
	 *            Eine optionale Eigenschaft von der Klasse {@link LocalizedString}.
	 * @return Instanz von {@link ResultValue}.
	 */
	public static <T> ResultValue<T> createErrorResult(final Throwable error, final LocalizedString message) {
		// No result. A null message is replaced by the default error text.
		return new ResultValue<>(false, null, error, message);
	}

	/**
	 * Erstellt eine Fehlgeschlagene Ergebniseigenschaft.
	 *
	 * @param message
	 *            Eine optionale Eigenschaft von der Klasse {@link LocalizedString}.
	 * @return Instanz von {@link ResultValue}.
	 */
	public static <T> ResultValue<T> createErrorResult(final LocalizedString message) {
		// No result and no cause. A null message is replaced by the default error text.
		return new ResultValue<>(false, null, null, message);
	}

	/**
	 * Erstellt eine Fehlgeschlagene Ergebniseigenschaft.
	 *
	 * @return Instanz von {@link ResultValue}.
	 */
	public static <T> ResultValue<T> createErrorResult() {
		// Failure with only the default error text.
		return new ResultValue<>(false, null, null, null);
	}

	/**
	 * Liefert den Wahrheitswert.
	 *
	 * @return Wahrheitswert
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * Liefert eine optionale Ergebniseigenschaft.
	 *
	 * @return Beliebige optionale Ergebniseigenschaft.
	 */
	public T getResult() {
		return this.result;
	}

	/**
	 * Liefert die {@link LocalizedString}. Z.B, kann das eine Errormessage
	 * sein.
	 *
	 * @return Die {@link LocalizedString}.
	 */
	public LocalizedString getMessage() {
		// Returns the given message, or the default text chosen at construction when none was
		// given.
		return this.message;
	}

	/**
	 * Liefert ein optionalen {@link Throwable} . Z.B, um herauszufinden, welche Ursache
	 * zu einem erfolglosen Durchlaufen geführt hat
	 *
	 * @return Ein optionalen {@link Throwable}
	 */
	public Throwable getError() {
		return this.error;
	}

}
