/*
 * Lets an item report whether it is currently selected and change that state.
 */
package com.galrifen.player.bean.ui;

public interface Selectable {
   boolean isSelected();

   void setSelected(boolean selected);
}
