/*
 * Holds two public matrices, both null until a caller assigns them.
 */
package unnamed;

import geometry.Matrix4dExt;

public class MatrixPair {
  public Matrix4dExt firstMatrix = null;

  public Matrix4dExt secondMatrix = null;
}
