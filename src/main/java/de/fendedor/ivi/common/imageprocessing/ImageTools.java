package de.fendedor.ivi.common.imageprocessing;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class ImageTools
{
    /**
     * Scales the image to fit w x h, keeping its aspect ratio, and centres it on a transparent
     * w x h image. Smaller images are scaled up.
     */
    public static BufferedImage createCenteredBufferedImage(BufferedImage image, int w, int h)
    {
        double scale = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
        int sw = (int) Math.round(image.getWidth() * scale);
        int sh = (int) Math.round(image.getHeight() * scale);
        BufferedImage result = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        try
        {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, (w - sw) / 2, (h - sh) / 2, sw, sh, null);
        }
        finally
        {
            g.dispose();
        }
        return result;
    }
}
