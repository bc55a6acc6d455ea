/*
 * Stand-in for Google's JNI binding of libwebp (com.google.webp.libwebp), which no registry
 * serves. It keeps the one member NetBitmapHelper calls and decodes WebP for real through the
 * pure-Java reader of com.twelvemonkeys.imageio:imageio-webp.
 */
package com.google.webp;

import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

public class libwebp {

    /**
     * Decodes the first size bytes of data; width[0] and height[0] receive the image's size, and
     * the result holds 4 bytes per pixel in A, R, G, B order. Undecodable data gives null.
     */
    public static byte[] WebPDecodeARGB(byte[] data, long size, int[] width, int[] height) {
        try (ImageInputStream in = new MemoryCacheImageInputStream(new ByteArrayInputStream(data, 0, (int) size))) {
            ImageReader reader = new WebPImageReaderSpi().createReaderInstance(null);
            reader.setInput(in);
            BufferedImage image = reader.read(0);
            reader.dispose();
            int w = image.getWidth();
            int h = image.getHeight();
            byte[] argb = new byte[w * h * 4];
            int i = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int pixel = image.getRGB(x, y);
                    argb[i++] = (byte) (pixel >>> 24);
                    argb[i++] = (byte) (pixel >>> 16);
                    argb[i++] = (byte) (pixel >>> 8);
                    argb[i++] = (byte) pixel;
                }
            }
            width[0] = w;
            height[0] = h;
            return argb;
        } catch (Exception e) {
            return null;
        }
    }
}
