package com.norsalor.bridgegate.gui.screen.adapter.credentials;

import com.norsalor.bridgegate.adapter.webservices.Credentials;
import com.norsalor.bridgegate.gui.widgets.BridgeGateComposite;

import java.util.Map;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * The credential fields of one authentication service. Each field is tied to an attribute key;
 * every edit is written into the adapter attributes shared with AuthenticationComposite.
 *
 * @param <T> the credentials the fields make up
 */
public abstract class CredentialsComposite<T extends Credentials> extends BridgeGateComposite
{
   /**
    * Not final: setAttributes can swap the map. The Modify listeners read this field at each
    * event, so later edits go into the new map.
    */
   private Map<String, String> attributes;
   private final boolean showEllipsis;
   private final boolean predefined;

   /**
    * Subclasses must offer a public constructor with this parameter list, because the factory
    * builds them reflectively with it.
    */
   public CredentialsComposite(Composite parent, int style, Map<String, String> attributes, boolean showEllipsis,
           boolean predefined)
   {
      super(parent, style);
      this.attributes = attributes;
      this.showEllipsis = showEllipsis;
      this.predefined = predefined;
   }

   public abstract T getCredentials();

   public Map<String, String> getAttributes()
   {
      return attributes;
   }

   public void setAttributes(Map<String, String> attributes)
   {
      this.attributes = attributes;
   }

   public boolean isShowEllipsis()
   {
      return showEllipsis;
   }

   public boolean isPredefined()
   {
      return predefined;
   }

   /** Writes the text into the attribute key on every change. */
   protected void setCallback(final Text text, final String key)
   {
      // Modify also fires on setText, so filling a field from code writes the attribute as well.
      text.addListener(org.eclipse.swt.SWT.Modify, e -> attributes.put(key, text.getText()));
   }

   /** Writes the combo text into the attribute key on every change. */
   protected void setCallback(final Combo combo, final String key)
   {
      combo.addListener(org.eclipse.swt.SWT.Modify, e -> attributes.put(key, combo.getText()));
   }
}
