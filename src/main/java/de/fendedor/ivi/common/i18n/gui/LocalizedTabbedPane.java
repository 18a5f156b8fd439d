/*
 * Localizes a tabbed pane's own tooltip and each tab's title and tooltip. Per-tab LocalizedStrings
 * are kept in two maps keyed by the tab's content component rather than by index, so localeChanged
 * finds each tab again with indexOfComponent after tabs are inserted, removed or reordered. The
 * LocalizedString overloads register the pane as listener and record the string. The overridden
 * String setters and removeTabAt delete the record, so a plain text is not overwritten later.
 */
package de.fendedor.ivi.common.i18n.gui;

import de.fendedor.ivi.common.general.i18n.LocaleChangedListener;
import de.fendedor.ivi.common.general.i18n.LocalizedString;

import java.awt.Component;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTabbedPane;

public class LocalizedTabbedPane extends JTabbedPane implements LocaleChangedListener {
    
    private static final long serialVersionUID = 1L;

    private LocalizedString localizedToolTip;

    private void initToolTip(LocalizedString tip) {
        localizedToolTip = tip;
        if(localizedToolTip != null) {
            localizedToolTip.registerListener(this);
        }
    }
    
    /**
     * map to handle set titles of components even if the order of the components has changed
     */
    Map<Component, LocalizedString> titlesOfComponents = new HashMap<Component, LocalizedString>();
    
    /**
     * map to handle set tooltips of components even if the order of the components has changed
     */
    Map<Component, LocalizedString> toolTipsOfComponents = new HashMap<Component, LocalizedString>();
    
    @Override
    public void localeChanged(Locale locale) {
        
        if(localizedToolTip != null) {
            super.setToolTipText(localizedToolTip.toString());
        }
        
        for(Map.Entry<Component, LocalizedString> entry : titlesOfComponents.entrySet()) {
            // An index below zero means the component is no longer in the pane; its entry is
            // skipped, not removed.
            int index = indexOfComponent(entry.getKey());
            if(index >= 0 && entry.getValue() != null) {
                // super.setTitleAt keeps the mapping; this class's String version would remove it.
                super.setTitleAt(index, entry.getValue().toString());
            }
        }
        
        for(Map.Entry<Component, LocalizedString> entry : toolTipsOfComponents.entrySet()) {
            int index = indexOfComponent(entry.getKey());
            // Null values come from setToolTipTextAt called with a null LocalizedString, which
            // stores null under the component.
            if(index >= 0 && entry.getValue() != null) {
                super.setToolTipTextAt(index, entry.getValue().toString());
            }
        }
        
    }

    @Override
    public void setToolTipText(String text) {
        // Dropping the pane-level LocalizedString keeps localeChanged from overwriting this plain
        // tooltip.
        localizedToolTip = null;
        super.setToolTipText(text);  
    }

    public void setToolTipText(LocalizedString tip) {
        initToolTip(tip);
        super.setToolTipText(tip == null ? null : tip.toString());
        
    }

    public LocalizedTabbedPane() {
        super();
    }

    public LocalizedTabbedPane(int tabPlacement, int tabLayoutPolicy) {
        super(tabPlacement, tabLayoutPolicy);
    }

    public LocalizedTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }
    
    /**
     * The title must not be null, because it is dereferenced both for the displayed text and for
     * registration.
     */
    public void addTab(LocalizedString title, Component component) {
        super.addTab(title.toString(), component);
        title.registerListener(this);
        titlesOfComponents.put(component, title);
    }
    
    public void addTab(LocalizedString title, Icon icon, Component component) {
        super.addTab(title.toString(), icon, component);
        title.registerListener(this);
        titlesOfComponents.put(component, title);
    }
    
    public void addTab(LocalizedString title, Icon icon, Component component, String tip) {
    	super.addTab(title.toString(), icon, component, tip);
    	title.registerListener(this);
    	titlesOfComponents.put(component, title);
    }
    
    public void insertTab(LocalizedString title, Icon icon, Component component, String tip, int index) {
       super.insertTab(title.toString(), icon, component, tip, index);
       title.registerListener(this);
       titlesOfComponents.put(component, title);
    }
    
    @Override
    public void removeTabAt(int index) {
    	// The entries are removed before super.removeTabAt, because afterwards index points at a
    	// different tab, or at none.
    	titlesOfComponents.remove(super.getComponentAt(index));
    	toolTipsOfComponents.remove(super.getComponentAt(index));
    	super.removeTabAt(index);
    }
    
    public void setTitleAt(int index, LocalizedString title) {
        super.setTitleAt(index, title.toString());
        title.registerListener(this);
        titlesOfComponents.put(super.getComponentAt(index), title);
    }
    

    @Override
    public void setTitleAt(int index, String title){
      super.setTitleAt(index, title);
      // Removed after the plain title is shown, so later locale changes leave this tab's title
      // alone.
      titlesOfComponents.remove(super.getComponentAt(index));
  }
    
    
    @Override
    public void setTabComponentAt(int index, Component component) {
    	
    	// The entries for the content component are taken out before super.setTabComponentAt and
    	// put back under getComponentAt(index) afterwards, so the tab keeps its localized title
    	// and tooltip across the call.
    	LocalizedString tile = titlesOfComponents.get(super.getComponentAt(index));
    	LocalizedString toolTip = toolTipsOfComponents.get(super.getComponentAt(index));
    	
    	titlesOfComponents.remove(super.getComponentAt(index));
    	toolTipsOfComponents.remove(super.getComponentAt(index));
    	
    	super.setTabComponentAt(index, component);
    	
    	if(tile != null) {
    		titlesOfComponents.put(super.getComponentAt(index),tile);
    	}
    	
    	if(toolTip != null) {
    		toolTipsOfComponents.put(super.getComponentAt(index), toolTip);
    	}
    }

    public void setToolTipTextAt(int index, LocalizedString toolTipText) {
       super.setToolTipTextAt(index, toolTipText == null ? null : toolTipText.toString());
       if(toolTipText != null) {
           toolTipText.registerListener(this);
       }
       // A null toolTipText is stored as a null value instead of removing the entry; localeChanged
       // skips it.
       toolTipsOfComponents.put(super.getComponentAt(index), toolTipText);
    }
      
    @Override
    public void setToolTipTextAt(int index, String toolTipText) {
       super.setToolTipTextAt(index, toolTipText);
       // Removing the entry stops localeChanged from replacing this plain tooltip.
       toolTipsOfComponents.remove(super.getComponentAt(index));
    }
    
}
