package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import ui.base.core.display.model.Model;

/**
 * Generic screen built only from a layout file and an optional model. It passes every command on
 * unchanged.
 */
public final class XmlScreen extends BaseScreen {
   private String layoutName;
   private Model params;

   public XmlScreen(String layoutName, Model params) {
      this.layoutName = layoutName;
      this.params = params;
   }

   public XmlScreen(String layoutName) {
      this(layoutName, (Model)null);
   }

   public final void show() {
      // openConnection can return null. In that case nothing is shown.
      this.screen = AppContext.openConnection(this.layoutName, this.params);
      if(this.screen != null) {
         this.screen.show();
      }

   }

   public final boolean handleCommand(Object command, Object[] params) {
      return true;
   }
}
