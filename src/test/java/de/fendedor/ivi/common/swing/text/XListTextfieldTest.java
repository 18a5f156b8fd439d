package de.fendedor.ivi.common.swing.text;

import static de.fendedor.ivi.common.swing.GuiTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import de.fendedor.ivi.common.dataStructures.collections.NamedItem;
import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.general.i18n.SimpleLocalizedString;

import java.awt.event.KeyEvent;

import org.junit.jupiter.api.Test;

/**
 * Auswahl aus einer Liste über getippten Text und die Pfeiltasten (unter Xvfb).
 */
class XListTextfieldTest {

	@Test
	void typedTextSelectsTheItemAndArrowsStepAround() throws Exception {
		XListTextfield<Integer> field = onEdt(() -> {
			XListTextfield<Integer> f = new XListTextfield<>(5);
			String[] names = { "Nord", "Ost", "Süd" };
			for (int i = 0; i < names.length; i++)
				f.addItem(new NamedItem<LocalizedString, Integer>(new SimpleLocalizedString(names[i]), i));
			return f;
		});
		// The first item is shown
		assertEquals("Nord", onEdt(() -> field.getText()));
		onEdt(() -> {
			field.setText(" Süd ");
			assertEquals(2, field.getSelectedValue());
			// Unknown text keeps the selection; case counts unless it is ignored
			field.setText("ost");
			assertEquals(2, field.getSelectedValue());
			field.setIgnoreCase(true);
			assertEquals(1, field.getSelectedValue(true));
		});
		assertEquals("Ost", onEdt(() -> field.getText()));
		onEdt(() -> {
			// Up from the last item wraps to the first
			field.setSelected(2);
			field.processKeyEvent(new KeyEvent(field, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			assertEquals("Nord", field.getText());
		});
	}
}
