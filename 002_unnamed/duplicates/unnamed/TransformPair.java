/*
 * Holds an optional start and end transform, both null until assigned.
 */
package unnamed;

import geometry.Matrix4dExt;

public class TransformPair
{
    public Matrix4dExt startTransform= null;
    public Matrix4dExt endTransform= null;
}
