/*
 * Toolbar mouse handler that turns the view on press toward the FaceDirection named like the
 * command, with a hand cursor while hovered.
 */
package unnamed;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class CommandPressListener extends MouseAdapter {

  final ViewToolbar owner;
  private final CommandAction command;

  CommandPressListener(ViewToolbar owner, CommandAction command) {
    this.owner = owner;
    this.command = command;
  }


  @Override
  public void mousePressed(MouseEvent e) {
    // The mapping is by name, so the command's name must match a FaceDirection constant exactly.
    owner.view.turn(FaceDirection.valueOf(command.name()));
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    owner.view.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  @Override
  public void mouseExited(MouseEvent e) {
    owner.view.setCursorName(CursorRegistry.defaultCursorName);
  }

}
