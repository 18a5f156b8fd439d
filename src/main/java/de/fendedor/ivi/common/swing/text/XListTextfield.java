package de.fendedor.ivi.common.swing.text;

import de.fendedor.ivi.common.dataStructures.collections.NamedItem;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A text field that selects one of a list of named values<br>
 * This Comboboxreplacement has implemented following functions:
 * <ul>
 * <li>up- and down-arrow for navigation in the list
 * <li>typed text is matched against the item names when focus is lost
 * </ul>
 * <br>
 * Usage:<br>
 * Use {@link #addItem(NamedItem)} for every value. The name of an item should
 * be a {@link LocalizedString}, the value should not be the name.
 */

public class XListTextfield<T> extends JTextField
{

  private boolean selectAllOnFocus = false;
  private boolean ignoreCase = false; // matching of typed text against item names ignores the case
  private boolean preTrim = true;
  /**
   * If true, navigation wraps around at both ends of the list; otherwise it stops at the first or
   * last item.
   */
  private boolean schleife = true;

  /**
   * -1 means nothing is selected. It only holds while the list is empty, because the first addItem
   * selects index 0.
   */
  int selected = -1;

  private final List<NamedItem<LocalizedString, T>> list = new ArrayList<NamedItem<LocalizedString, T>>();

  public XListTextfield(int columns) {
    super(columns);
  }

  /**
   * Adds an item to the end of the list<br>
   * if there was a selected item, the selection won't change<br>
   * if there was no selected item, the selection changes to the index 0
   */
  public void addItem(NamedItem<LocalizedString, T> item) {
    list.add(item);
    if (selected < 0) {
      selected = 0;
      // The text is set later on the event thread.
      updateTextFromSelectedAsync();
    }
  }

  @Override
  protected void processFocusEvent(FocusEvent e) {
    super.processFocusEvent(e);
    // Temporary focus changes, such as a window switch, leave the text and selection untouched.
    if (e.isTemporary()) {
      return;
    }
    if (e.getID() == FocusEvent.FOCUS_GAINED) {
      if (selectAllOnFocus) {
        selectAll();
      }
    }
    if (e.getID() == FocusEvent.FOCUS_LOST) {
      // Typed text that matches no item name is replaced by the selected item's name.
      processInput();
      updateTextFromSelected();
    }

  }

  /**
   * The up key raises the index and the down key lowers it. For example, with 3 items and index 2,
   * incrementing gives 0 when wrapping and stays at 2 otherwise. Returns true only if the index
   * changed.
   */
  private boolean doIncrement(boolean inc) {
    if (list.size() == 0) {
      return false;
    }
    int old = selected;
    selected += (inc ? 1 : -1);
    if (selected < 0) {
      if (schleife) {
        selected = list.size() - 1;
      }
      else {
        selected = 0;
      }
    }
    if (selected >= list.size()) {
      if (schleife) {
        selected = 0;
      }
      else {
        selected = list.size() - 1;
      }
    }
    if (selected != old) {
      updateTextFromSelected();
      return true;
    }
    return false;
  }

  @Override
  protected void processKeyEvent(KeyEvent e) {
    if (e.getID() == KeyEvent.KEY_PRESSED) {
      if (e.getKeyCode() == KeyEvent.VK_UP) {
        doIncrement(true);
      }
      else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
        doIncrement(false);
      }
    }
    // The key is still passed on, so the field's normal key handling runs as well.
    super.processKeyEvent(e);
  }

  /**
   * The first item whose name matches wins. Only the typed text is trimmed, not the item names.
   * With no match the selection stays as it was.
   */
  private void processInput() {
    if (list.size() == 0) {
      return;
    }
    String text = getText();
    if (preTrim) {
      text = text.trim();
    }

    int idx = 0;
    for (NamedItem<LocalizedString, T> i : list) {
      String itemName = i.toString();
      if ((ignoreCase && itemName.equalsIgnoreCase(text)) || (!ignoreCase && itemName.equals(text))) {
        break;
      }
      idx++;
    }
    if (idx < list.size()) { // selected value
      selected = idx;
    }
  }

  private void updateTextFromSelected() {
    if (list.size() == 0) {
      return;
    }
    setText(list.get(selected).toString());
  }

  private void updateTextFromSelectedAsync() {
    SwingUtilities.invokeLater(new Runnable() {

      @Override
      public void run() {
        updateTextFromSelected();
      }
    });
  }

  /**
   * returns the value of the selected list item or null if the list is empty<br>
   * See {@link #getSelected()}
   */
  public T getSelectedValue() {
    if (list.size() == 0) {
      return null;
    }
    // getSelected first re-reads the selection from the current text.
    return list.get(getSelected()).getO2();
  }

  /**
   * updates the selected index from the text and returns it
   */
  public int getSelected() {
    // This has a side effect: the selection follows whatever text is currently typed.
    processInput();
    return selected;
  }

  /**
   * returns the value of the selected list item, optionally resetting the
   * text to the selected item asynchronously<br>
   * See {@link #getSelectedValue()}
   */
  public T getSelectedValue(boolean updateText) {
    T sel = getSelectedValue();
    if (updateText) {
      updateTextFromSelectedAsync();
    }
    return sel;
  }

  public boolean setSelectedImpl(int selected) {
    // An index outside 0..size-1 is ignored and the text is left as it is.
    if ((selected < list.size()) && (selected >= 0)) {
      this.selected = selected;
      return true;
    }
    return false;
  }

  /**
   * set selected text from position
   */
  public void setSelected(int selected) {
    if (setSelectedImpl(selected)) {
      updateTextFromSelected();
    }
  }

  /**
   * set selected text from static Value
   */
  public void setSelectedValue(T value) {
    // An unknown value leaves the selection unchanged.
    int idx = getValueIndex(value);
    if (idx >= 0) {
      setSelected(idx);
    }
  }

  /**
   * get index of static value
   */
  public int getValueIndex(T value) {
    int idx = 0;
    for (NamedItem<LocalizedString, T> item : list) {
      T v = item.getValue();
      // Null-safe comparison, so a null value matches an item holding null. The first match wins.
      if (v == null ? value == null : v.equals(value)) {
        return idx;
      }
      idx++;
    }
    return -1;
  }

  /**
   * Like {@code setSelected} but asynchron
   */
  public void setSelectedAsync(int selected) {
    if (setSelectedImpl(selected)) {
      updateTextFromSelectedAsync();
    }
  }

  /**
   * If true, call selectAll if focus gained for text-selection
   */
  public void setSelectAllOnFocus(boolean selectAllOnFocus) {
    this.selectAllOnFocus = selectAllOnFocus;
  }

  public boolean isSelectAllOnFocus() {
    return selectAllOnFocus;
  }

  public void setIgnoreCase(boolean ignoreCase) {
    this.ignoreCase = ignoreCase;
  }

  public boolean isIgnoreCase() {
    return ignoreCase;
  }

}
