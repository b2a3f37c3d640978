/*
 * Shows any named layout bound to optional params and has no commands of its own. handleCommand
 * returns true for each command, the value other screens give for commands they do not act on.
 */
package com.pelvazo.actions;

import com.pelvazo.app.AppContext;
import ui.markup.engine.data.model.DataNode;

public final class XmlScreen extends BaseScreen {
   private String layoutName;
   private DataNode params;

   public XmlScreen(String layoutName, DataNode params) {
      this.layoutName = layoutName;
      this.params = params;
   }

   public XmlScreen(String layoutName) {
      this(layoutName, (DataNode)null);
   }

   public final void show() {
      // openScreen can return null. In that case nothing is shown.
      this.screen = AppContext.openScreen(this.layoutName, this.params);
      if(this.screen != null) {
         this.screen.show();
      }

   }

   public final boolean handleCommand(Object command, Object[] params) {
      return true;
   }
}
