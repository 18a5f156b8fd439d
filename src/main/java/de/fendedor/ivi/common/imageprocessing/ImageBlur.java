/*
 * Fills the background, stop and dont-copy pixels of an ARGB image with colours spread from the
 * remaining pixels, using either the nearest source pixel or the colour with the largest
 * inverse-squared-distance weight within a maximum radius. The constructor turns every pixel
 * colour into a small integer index and clears stop and dont-copy pixels in the image to the
 * background colour. It then submits one job per 100x100 tile to a JobPool at once. The jobs share
 * srcBuffer for reading, each writes only its own tile of dstBuffer, and they count their
 * completion under jobsDoneMonitor. warteAufErgbenis must be called afterwards to wait for all
 * jobs and copy the computed colours back into the image.
 */
package de.fendedor.ivi.common.imageprocessing;

import de.fendedor.ivi.common.general.i18n.LocalizedString;
import de.fendedor.ivi.common.tools.threads.Job;
import de.fendedor.ivi.common.tools.threads.JobPool;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageBlur
{
    private static Logger logger =  LoggerFactory.getLogger( ImageBlur.class);

    /**
     * Target image; the constructor clears stop and dont-copy pixels in it, and warteAufErgbenis
     * writes the result back into it.
     */
    final BufferedImage image;

    final int argbBackgroundColor;

    final int argbStopColor;

    final int argbDontCopyColor;

    /**
     * True when at least one pixel got index 1; when false, the jobs skip lineCheck entirely.
     */
    boolean hasStopColor;

    final int w;

    final int h;

    /**
     * Colour index per pixel, indexed [x][y]: 0 background, 1 stop, 2 dont-copy, 3 and above one
     * per other distinct ARGB value. It is written only in the constructor before any job is
     * submitted, then read by all jobs and by lineCheck.
     */
    final int[][] srcBuffer;

    /**
     * Result index per pixel, indexed [x][y]; it starts at 0 everywhere, and each job writes only
     * inside its own tile, so no two jobs write the same cell.
     */
    final int[][] dstBuffer;

    /**
     * Maps ARGB value to index; the stop and dont-copy colours are left out when they equal the
     * background colour, so such pixels index as 0 and count as plain background.
     */
    final Map<Integer, Integer> colorIndex;

    /**
     * Maps index back to ARGB value; warteAufErgbenis uses it to turn dstBuffer into colours.
     */
    final Map<Integer, Integer> indexColor;

    /**
     * Search radius in pixels, capped at the larger image side; for example, a 300x200 image with
     * maxR 500 gives 300.
     */
    final int maxRadius;

    /**
     * Square of maxRadius, compared against squared distances so that no square root is needed;
     * 300 gives 90000.
     */
    final int maxRadius2;

    final JobPool<Object> jobPool;

    /**
     * Selects the job type created for each tile: the nearest source pixel, or the colour with the
     * highest summed inverse squared distance.
     */
    public enum BlurAlgorithmus
    {
        NEAREST_PIXEL, IDW
    }

    // Gesetzt, wenn das Ergebnis in das Bild eingetragen wurde
    boolean ready;

    /**
     * Number of tiles submitted; it is used only for the progress log.
     */
    final int jobsCount;

    /**
     * Count of finished jobs, changed only under jobsDoneMonitor.
     */
    int jobsDone;

    Object jobsDoneMonitor = new Object();


    /**
     * Die Pixelfarben des Bildes werden indiziert, so dass nur Integer Arrays genutzt werden
     * koennen fuer die Berechnung, das geht deutlich schneller als mit Farben zu rechnen.
     * 
     * 
     * 
     * @param image im Format BufferedImage.TYPE_4BYTE_ABGR
     * @param argbBackgroundColor Hintergrundfarbe
     * @param argbStopColor Pixel dieser Farbe blockieren die Ausbreitung des Blur und werden
     * mit der Hintergrundfarbe ueberschrieben
     * @param argbDontCopyColor Diese Farben werden beim Blur nicht als Startpunkte genutzt,
     * aber werden vom naeheren Pixel ueberschrieben
     * @param maxR maximaler Radius des Blur
     * @param algo der zu verwendende Blur-Algorithmus
     */
    public ImageBlur(BufferedImage image,
                     int argbBackgroundColor,
                     int argbStopColor,
                     int argbDontCopyColor,
                     int maxR,
                     BlurAlgorithmus algo)
    {
        if (image.getType() != BufferedImage.TYPE_4BYTE_ABGR)
        {
            throw new IllegalArgumentException("Image muss vom Typ  "
                                               + " BufferedImage.TYPE_4BYTE_ABGR sein ");
        }
        this.image = image;
        // Diese Farbe hat index = 0
        this.argbBackgroundColor = argbBackgroundColor;
        // Diese Farbe hat index = 1
        this.argbStopColor = argbStopColor;
        // Diese Farbe hat index = 2
        this.argbDontCopyColor = argbDontCopyColor;

        this.w = image.getWidth(null);
        this.h = image.getHeight(null);
        srcBuffer = new int[w][h];
        dstBuffer = new int[w][h];

        colorIndex = new HashMap<Integer, Integer>();
        indexColor = new HashMap<Integer, Integer>();

        // Index 0 is claimed first, so background pixels never get an index of their own.
        colorIndex.put(argbBackgroundColor, 0);
        indexColor.put(0, argbBackgroundColor);
        // indexColor always holds 1 and 2, even when colorIndex leaves them out
        indexColor.put(1, argbStopColor);
        indexColor.put(2, argbDontCopyColor);
        if (argbStopColor != argbBackgroundColor)
        {
            colorIndex.put(argbStopColor, 1);
        }
        if (argbDontCopyColor != argbBackgroundColor)
        {
            colorIndex.put(argbDontCopyColor, 2);
        }

        maxRadius = Math.min(Math.max(w, h), maxR);
        maxRadius2 = maxRadius * maxRadius;

        hasStopColor = false;

        // Assigns indices in scan order: the first unseen colour gets indexColor.size(), which is
        // 3 after the three fixed entries, then 4 and so on, so indices stay dense and can serve
        // as array positions in BlurJobIDW.
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                Integer color = image.getRGB(x, y);
                Integer index = colorIndex.get(color);
                if (index == null)
                {
                    index = indexColor.size();
                    colorIndex.put(color, index);
                    indexColor.put(index, color);
                }
                srcBuffer[x][y] = index;
                dstBuffer[x][y] = 0;
                // Stop and dont-copy pixels are cleared to background in the image now, but their
                // index stays in srcBuffer so the jobs still see them.
                if (1 <= index && index <= 2)
                {
                    hasStopColor |= index == 1;
                    image.setRGB(x, y, argbBackgroundColor);
                }
            }
        }

        // The jobs start running while the constructor holds this lock; warteAufErgbenis takes the
        // same lock.
        synchronized (this)
        {

            this.jobPool = new JobPool<Object>();
            jobsDone = 0;
            // Ceiling division per axis: w 250 and h 100 give (249/100+1)*(99/100+1) = 3*1 = 3
            // tiles.
            jobsCount = ((w - 1) / 100 + 1) * ((h - 1) / 100 + 1);
            // Tiles are 100x100, and Math.min clips the last column and row to the image size, for
            // example x from 200 to 250.
            for (int x = 0; x < w; x += 100)
            {
                for (int y = 0; y < h; y += 100)
                {
                    Job<Object> j;
                    switch (algo)
                    {
                        case NEAREST_PIXEL:
                            j = new BlurJobNearestPixel(x, Math.min(w, x + 100), y,
                                                        Math.min(h, y + 100));
                            break;
                        case IDW:
                            j = new BlurJobIDW(x, Math.min(w, x + 100), y, Math.min(h, y + 100));
                            break;
                        default:
                            throw new IllegalArgumentException("Unbekannter Algo: " + algo);
                    }
                    jobPool.execute(j);
                }
            }
        }
    }

    /**
     * Finds, for each pixel of its tile, the closest source pixel (index above 2) within maxRadius
     * whose straight path is not blocked by a stop pixel. minDist2 and minColor are per-job
     * scratch state, reset for each pixel and updated by prüfePixel.
     */
    private class BlurJobNearestPixel extends Job<Object>
    {
        final int xMin;

        final int xMax;

        final int yMin;

        final int yMax;

        int minDist2;

        int minColor;

        public BlurJobNearestPixel(int xMin, int xMax, int yMin, int yMax)
        {
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        @Override
        protected Object doIt()
        {
            for (int x = xMin; x < xMax; x++)
            {
                for (int y = yMin; y < yMax; y++)
                {
                    minColor = 0; // Hintergrundfarbe
                    minDist2 = Integer.MAX_VALUE;
                    // Walks square rings of growing radius r, clipped to the image. Every pixel on
                    // ring r is at least r away, so once r*r reaches the best squared distance no
                    // farther ring can win and the search stops. Ring r = 0 tests the pixel
                    // itself, so a source pixel keeps its own colour at distance 0.
                    for (int r = 0; r <= maxRadius && r * r < minDist2; r++)
                    {
                        int sx = Math.max(0, x - r);
                        int sy = Math.max(0, y - r);
                        int gx = Math.min(w - 1, x + r);
                        int gy = Math.min(h - 1, y + r);
                        // Tests the top and bottom rows of the ring, then its left and right
                        // columns; corners are visited twice, which does no harm because only a
                        // strictly smaller distance replaces the best.
                        for (int xi = sx; xi <= gx; xi++)
                        {
                            prüfePixel(x, y, xi, gy);
                            prüfePixel(x, y, xi, sy);
                        }
                        for (int yi = sy; yi <= gy; yi++)
                        {
                            prüfePixel(x, y, gx, yi);
                            prüfePixel(x, y, sx, yi);
                        }
                    }
                    // minColor is only ever set to indices above 2, so this writes only when a
                    // source was found; otherwise dstBuffer keeps 0.
                    if (minColor >= 2)
                    {
                        dstBuffer[x][y] = minColor;
                    }
                }
            }
            // Several jobs can finish at the same moment, so the counter is updated under its own
            // monitor.
            synchronized (jobsDoneMonitor)
            {
                jobsDone++;
                logger.info("Erledigt: " + jobsDone + " / " + jobsCount + " ("
                                   + (100f * jobsDone / jobsCount) + "%)");
            }
            return null;
        }

        /**
         * Offers pixel (xi, yi) as a candidate for target (x, y). The cheap distance test runs
         * first, so lineCheck runs only for a candidate that would improve the result. A candidate
         * at an equal distance does not replace the earlier one.
         */
        private void prüfePixel(int x, int y, int xi, int yi)
        {
            int color = srcBuffer[xi][yi];
            // Background (0), stop (1) and dont-copy (2) pixels are never sources.
            if (color <= 2)
            {
                return;
            }
            int dx = xi - x;
            int dy = yi - y;
            int d2 = dx * dx + dy * dy;
            if (d2 <= maxRadius2 && d2 < minDist2)
            {
                // The line is traced from the source towards the target.
                if (hasStopColor && lineCheck(xi, yi, x, y))
                {
                    return;
                }
                minDist2 = d2;
                minColor = color;
            }
        }

        @Override
        public LocalizedString getDescription()
        {
            return null;
        }
    }

    /**
     * For each pixel of its tile, sums a weight of 1/d2 per source colour over all unblocked
     * sources within maxRadius, then picks the colour with the largest sum.
     */
    private class BlurJobIDW extends Job<Object>
    {
        double[] weigths;

        final int xMin;

        final int xMax;

        final int yMin;

        final int yMax;

        public BlurJobIDW(int xMin, int xMax, int yMin, int yMax)
        {
            // The array is sized after the constructor has indexed every colour, so every
            // srcBuffer index fits; each job has its own array.
            weigths = new double[indexColor.size()];
            this.xMin = xMin;
            this.xMax = xMax;
            this.yMin = yMin;
            this.yMax = yMax;
        }

        @Override
        protected Object doIt()
        {
            for (int x = xMin; x < xMax; x++)
            {
                for (int y = yMin; y < yMax; y++)
                {
                    // Scans the full square window, up to 2*maxRadius+1 pixels on a side, around
                    // the pixel; the d2 test below drops the corners outside the circle.
                    int sx = Math.max(0, x - maxRadius);
                    int sy = Math.max(0, y - maxRadius);
                    int gx = Math.min(w - 1, x + maxRadius);
                    int gy = Math.min(h - 1, y + maxRadius);

                    // The weights array is reused from pixel to pixel, so it must be cleared
                    // first.
                    for (int i = weigths.length - 1; i >= 0; i--)
                    {
                        weigths[i] = 0.;
                    }
                    for (int xi = sx; xi <= gx; xi++)
                    {
                        for (int yi = sy; yi <= gy; yi++)
                        {
                            int color = srcBuffer[xi][yi];
                            if (color <= 2)
                            {
                                continue;
                            }

                            int dx = xi - x;
                            int dy = yi - y;
                            int d2 = dx * dx + dy * dy;
                            if (d2 <= maxRadius2
                                && (!hasStopColor || !lineCheck(xi, yi, x, y)))

                            {
                                // For the target pixel itself d2 is 0, so 1./0 gives positive
                                // infinity and a source pixel keeps its own colour. Example: one
                                // colour-3 pixel at d2 1 gives 1.0, and three colour-4 pixels at
                                // d2 4 give 0.75, so colour 3 wins.
                                weigths[color] += 1. / d2;
                            }
                        }
                    }
                    // The search starts at index 0, whose weight is always 0, so the first
                    // positive weight wins. Scanning downward with a strict comparison keeps the
                    // higher index on ties, and index 2 never wins because its weight stays 0.
                    int color = 0;
                    for (int i = weigths.length - 1; i >= 2; i--)
                    {
                        if (weigths[color] < weigths[i])
                        {
                            color = i;
                        }
                    }
                    // color stays 0 when no source was in range, which leaves dstBuffer at 0.
                    if (color >= 2)
                    {
                        dstBuffer[x][y] = color;
                    }
                }
            }

            synchronized (jobsDoneMonitor)
            {
                jobsDone++;
                logger.info("Erledigt: " + jobsDone + " / " + jobsCount + " ("
                                   + (100f * jobsDone / jobsCount) + "%)");
            }
            return null;
        }

        @Override
        public LocalizedString getDescription()
        {
            return null;
        }
    }

    /**
     * Blocks until every tile job has finished, then copies the result into the image only once;
     * later calls return at once because ready is set. Holding the instance lock keeps two callers
     * from writing back at the same time.
     */
    public synchronized void warteAufErgbenis()
    {
        if (ready)
        {
            return;
        }
        jobPool.join();
        // In das Ergebnis des Image einsetzen
        for (int x = 0; x < w; x++)
        {
            for (int y = 0; y < h; y++)
            {
                int color = dstBuffer[x][y];
                // Only indices above 2 are written back. Pixels without a source keep the
                // background colour set in the constructor.
                if (color > 2)
                {
                    image.setRGB(x, y, indexColor.get(color));
                }
            }
        }
        ready = true;
    }

    private static int signum(int x)
    {
        return x > 0 ? 1 : (x < 0 ? -1 : 0);
    }

    /**
     * Prueft ob die Linie zwischen zwei Punkten ein Pixel der Stopfarbe kreuzt
     */
    private boolean lineCheck(int x, int y, int xend, int yend)
    {
        // Performs a Bresenham walk from (x, y) towards (xend, yend) along the longer axis el,
        // taking a side step whenever the error term s drops below 0. Only pixels strictly between
        // the two endpoints are tested, and every index read lies inside the rectangle they span.
        int s = xend - x;
        int t = yend - y;

        int ddx = signum(s);
        int ddy = signum(t);
        int pdx, pdy, es, el;

        if (s < 0)
        {
            s = -s;
        }
        if (t < 0)
        {
            t = -t;
        }
        if (s > t)
        {
            pdx = ddx;
            pdy = 0;
            es = t;
            el = s;
        }
        else
        {
            pdx = 0;
            pdy = ddy;
            es = s;
            el = t;
        }
        // Trace from (0,0) to (5,2): el is 5, es is 2 and s starts at 2. The walk visits (1,0),
        // then (2,1) after also testing (1,1), then (3,1), then (4,2) after testing (3,2). (5,2)
        // itself is not tested.
        s = el / 2;
        for (t = 1; t < el; t++)
        {
            s -= es;
            if (s < 0)
            {
                s += el;
                x += ddx;
                y += ddy;
                // On a diagonal step the pixel beside the new position is tested too, so a line of
                // stop pixels that touch only at their corners still blocks.
                if (srcBuffer[x - ddx][y] == 1)
                {
                    return true;
                }
            }
            else
            {
                x += pdx;
                y += pdy;
            }
            if (srcBuffer[x][y] == 1)
            {
                return true;
            }
        }
        return false;
    }

}
