/*
 * Tests the login prompts: the console variant reading System.in, the OS variant, and the Swing
 * dialog variant. The dialog tests call the blocking prompt on another thread through
 * CompletableFuture, wait for the InputDialog to show, fill or click its components on the EDT,
 * then read the future with a timeout. Buttons are found by their localized text, taken from the
 * same message bundles the dialog uses.
 */
package de.fendedor.ivi.common.loginPromt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;
import de.fendedor.ivi.common.swing.InputDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import lang.common.MessagesCommons;
import lang.login.MessagesLogin;

import org.junit.jupiter.api.Test;

class NutzerLoginAufforderungTest {

	@Test
	void consoleReadsUserAndPasswordFromTheInput() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		NutzerLoginAufforderungConsole console = new NutzerLoginAufforderungConsole();
		try {
			// System.in and System.out are global, so they are replaced with fixed input and a
			// capture and restored in finally.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			System.setIn(new ByteArrayInputStream("anna\ngeheim\n".getBytes(StandardCharsets.UTF_8)));
			assertEquals(new Tuple3<>("anna", "geheim", true),
					console.getNutzerUndPasswort(new SimpleLocalizedString("Anmeldung"), "vorgabe", null, true, true));
			// an empty user name counts as cancelled
			System.setIn(new ByteArrayInputStream("\n".getBytes(StandardCharsets.UTF_8)));
			assertNull(console.getNutzerUndPasswort(null, null, null, false));
			System.setIn(new ByteArrayInputStream("neu\n".getBytes(StandardCharsets.UTF_8)));
			// Only the password line is read, as the user name is passed in.
			assertEquals("neu", console.getPasswort(null, "anna", null, false, null));
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		// Checked after the streams are restored, on what the first call printed: the title line,
		// then the invalid-login message.
		assertTrue(printed.toString("UTF-8").startsWith("Anmeldung" + System.lineSeparator()
				+ MessagesLogin.getInstance().getString("dialog.msg.invalidLogin")), printed.toString("UTF-8"));
		// the OS variant takes the OS user without asking
		assertEquals(new Tuple2<>(System.getProperty("user.name"), "ignored"), new NutzerLoginPerOS().getNutzerUndPasswort(null, "x", "y", false));
	}

	/**
	 * Depth-first search through nested containers, returning the first component of the type that
	 * passes the test, or null if none does.
	 */
	private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static InputDialog awaitDialog() throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds, because the prompt runs on another
		// thread and its dialog appears some time after the call.
		for (int i = 0; i < 250; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof InputDialog && w.isShowing()) {
					return (InputDialog) w;
				}
			}
			Thread.sleep(20);
		}
		return fail("no dialog shown");
	}

	private static void click(InputDialog dialog, String text) throws Exception {
		// The click runs on the EDT and invokeAndWait blocks until it is done, so the dialog has
		// reacted when this returns.
		SwingUtilities.invokeAndWait(() -> find(dialog, AbstractButton.class, b -> text.equals(b.getText())).doClick());
	}

	@Test
	void dialogReturnsTheEnteredLoginOrNullWhenCancelled() throws Exception {
		NutzerLoginAufforderungDialog prompt = new NutzerLoginAufforderungDialog(null, null, false);
		CompletableFuture<Tuple3<String, String, Boolean>> login = CompletableFuture
				.supplyAsync(() -> prompt.getNutzerUndPasswort(new SimpleLocalizedString("Anmeldung"), "anna", "alt", true, false));
		InputDialog dialog = awaitDialog();
		SwingUtilities.invokeAndWait(() -> {
			// The first password field and checkbox found are edited; the result must carry the
			// new password and the checked box.
			find(dialog, JPasswordField.class, f -> true).setText("neu");
			find(dialog, JCheckBox.class, c -> true).setSelected(true);
		});
		click(dialog, MessagesLogin.getInstance().getString("dialog.button.login"));
		// The preset user name is kept, while password and flag come from the edits.
		assertEquals(new Tuple3<>("anna", "neu", true), login.get(5, TimeUnit.SECONDS));

		CompletableFuture<Tuple2<String, String>> cancelled = CompletableFuture
				.supplyAsync(() -> prompt.getNutzerUndPasswort(new SimpleLocalizedString("Anmeldung"), null, null, false));
		// Cancel makes the two-value prompt return null.
		click(awaitDialog(), MessagesCommons.getInstance().getString("dlg.button.cancel"));
		assertNull(cancelled.get(5, TimeUnit.SECONDS));
	}

	@Test
	void dialogWithoutTitleStillAsks() throws Exception {
		CompletableFuture<Tuple2<String, String>> login = CompletableFuture.supplyAsync(
				() -> new NutzerLoginAufforderungDialog(null, null, false).getNutzerUndPasswort(null, "anna", "geheim", false));
		click(awaitDialog(), MessagesLogin.getInstance().getString("dialog.button.login"));
		assertEquals(new Tuple2<>("anna", "geheim"), login.get(5, TimeUnit.SECONDS));
	}
}
