package de.fendedor.ivi.common.swing.strokes;

import java.awt.Shape;
import java.awt.Stroke;

/**
 * Ein Stroke, der die Form unveraendert zurueckgibt.
 */
public class NullStroke implements Stroke
{

  /**
   * Gibt die Form unveraendert zurueck.
   *
   * @param shape String
   * @return Shape, derselbe String
   */
  @Override
  public Shape createStrokedShape (Shape shape)
  {
    // Returns the argument itself, so drawing with this stroke fills the shape's interior.
    return shape;
  }
}
