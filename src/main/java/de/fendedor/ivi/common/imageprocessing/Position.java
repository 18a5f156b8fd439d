/*
 * Immutable pixel coordinate pair that can serve as a hash key.
 */
package de.fendedor.ivi.common.imageprocessing;

/**
 * Pixel position; equal when both coordinates are equal.
 */
public class Position
{
    private final int x;

    private final int y;

    public Position(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    @Override
    public int hashCode()
    {
        // For example, (1, 2) gives 33, and so does (0, 33); equals tells such collisions apart.
        return 31 * x + y;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof Position)) return false;
        Position other = (Position) obj;
        return x == other.x && y == other.y;
    }
}
