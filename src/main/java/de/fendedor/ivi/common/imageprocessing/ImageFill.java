/*
 * Flood-fills the connected region of one exact ARGB value with another colour, working on an
 * int[x][y] buffer inside an inclusive bounds rectangle. The constructor performs the whole fill;
 * getFilledPixels and isHitBorder then report how many pixels changed and whether the region
 * touched the edge of the rectangle. The fill keeps a queue of seed positions and widens each seed
 * into a horizontal run, queueing one seed per matching run above and below it. doImageFill
 * applies this to a BufferedImage by copying all pixels into a buffer, filling within the full
 * image and copying every pixel back.
 */
package de.fendedor.ivi.common.imageprocessing;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Queue;

public class ImageFill
{
    private final int[][] buffer;

    private final int fillColor;

    private final int searchColor;

    /**
     * False adds the diagonal neighbours at the ends of each run, which gives 8-connectivity; true
     * keeps 4-connectivity.
     */
    private final boolean neighbor4Or8;

    /**
     * Pending seeds; the queue may hold duplicates and already-filled pixels, which doIt skips.
     */
    private final Queue<Position> checkPositions;

    private int xMin, xMax, yMin, yMax;

    /**
     * Set when a filled pixel lies on the edge of the bounds rectangle or when a seed lies outside
     * it.
     */
    private boolean hitBorder;

    private int filledPixels;

    public ImageFill(int[][] buffer,
                     int fillColor,
                     int ax,
                     int ay,
                     int xMin,
                     int xMax,
                     int yMin,
                     int yMax,
                     boolean neighbor4Or8)
    {
        this.buffer = buffer;
        this.fillColor = fillColor;
        // The start pixel is read before any bounds check, so (ax, ay) must index the buffer.
        this.searchColor = buffer[ax][ay];
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        this.neighbor4Or8 = neighbor4Or8;
        checkPositions = new LinkedList<Position>();
        checkPositions.add(new Position(ax, ay));
        hitBorder = false;
        filledPixels = 0;
        // Filling with the colour being searched for would leave every filled pixel still matching
        // and queue it again endlessly, so the fill is skipped and the count stays 0.
        if (fillColor == searchColor)
        {
            return;
        }
        doIt();
    }

    public static int doImageFill(BufferedImage image,
                                  Color fillColor,
                                  int sx,
                                  int sy,
                                  boolean neighbor4Or8)

    {
        int w = image.getWidth();
        int h = image.getHeight();
        int[][] srcBuffer = new int[w][h];
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                srcBuffer[x][y] = image.getRGB(x, y);
            }
        }
        // The bounds are inclusive, hence w - 1 and h - 1.
        ImageFill imageFill = new ImageFill(srcBuffer, fillColor.getRGB(), sx, sy, 0, w - 1, 0,
                                            h - 1, neighbor4Or8);
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                image.setRGB(x, y, srcBuffer[x][y]);
            }
        }

        return imageFill.getFilledPixels();
    }

    public boolean isHitBorder()
    {
        return hitBorder;
    }

    public int getFilledPixels()
    {
        return filledPixels;
    }

    protected void doIt()
    {
        while (0 < checkPositions.size())
        {
            Position start = checkPositions.poll();
            int sx = start.getX();
            int sy = start.getY();
            // Only the start position can lie outside the rectangle, because neighbours are queued
            // only after bounds checks.
            if (sx < xMin || sx > xMax || sy < yMin || sy > yMax)
            {
                hitBorder = true;
                continue;
            }
            // Skips seeds filled after they were queued, for example a pixel queued both from
            // above and from the end of a run.
            if (searchColor != buffer[sx][sy])
            {
                continue;
            }
            buffer[sx][sy] = fillColor;
            filledPixels++;
            if (sx == xMin || sx == xMax || sy == yMin || sy == yMax)
            {
                hitBorder = true;
            }
            // The seed's own neighbours above and below are queued here; c1 and c2 below start
            // from these same pixels, so their runs are not queued a second time.
            if (sy > yMin && searchColor == buffer[sx][sy - 1])
            {
                checkPositions.add(new Position(sx, sy - 1));
            }
            if (sy < yMax && searchColor == buffer[sx][sy + 1])
            {
                checkPositions.add(new Position(sx, sy + 1));
            }
            // c1 and c2 hold the colours above and below the previous pixel of the run; a
            // neighbour is queued only where the row above or below switches into the search
            // colour, which gives one seed per run.
            int c1 = 0, c2 = 0;
            for (int d = -1; d <= 1; d += 2)
            {
                int x = sx;
                int y = sy;
                if (y > yMin)
                {
                    c1 = buffer[x][y - 1];
                }
                if (y < yMax)
                {
                    c2 = buffer[x][y + 1];
                }
                // Scans left for d = -1 and then right for d = 1, filling until it meets a
                // non-matching pixel or the bounds.
                for (x += d; x >= xMin && x <= xMax; x += d)
                {
                    if (searchColor == buffer[x][y])
                    {
                        buffer[x][y] = fillColor;
                        filledPixels++;
                        if (x <= xMin || x >= xMax)
                        {
                            hitBorder = true;
                        }
                        if (y > yMin)
                        {
                            int c = buffer[x][y - 1];
                            if (c == searchColor)
                            {
                                if (c1 != searchColor)
                                { // nur Nachbar oberhalb einmal pruefen
                                    checkPositions.add(new Position(x, y - 1));
                                }
                            }
                            c1 = c;
                        }
                        if (y < yMax)
                        {
                            int c = buffer[x][y + 1];
                            if (c == searchColor)
                            {
                                if (c2 != searchColor)
                                { // nur Nachbar unterhalb einmal pruefen
                                    checkPositions.add(new Position(x, y + 1));
                                }
                            }
                            c2 = c;
                        }
                    }
                    else
                    {
                        // The pixel above or below the first non-matching pixel is diagonal to the
                        // last filled one; queueing it links regions that touch only at their
                        // corners.
                        if (!neighbor4Or8)
                        {
                            if (y + 1 <= yMax && searchColor == buffer[x][y + 1])
                            {
                                checkPositions.add(new Position(x, y + 1));
                            }
                            if (y - 1 >= yMin && searchColor == buffer[x][y - 1])
                            {
                                checkPositions.add(new Position(x, y - 1));
                            }
                        }
                        break;
                    }
                }

            }
        }
    }
}
