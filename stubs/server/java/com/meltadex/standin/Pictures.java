/*
 * Part of the image server stand-in written for this project (see ImageServer): makes the pictures
 * it serves (plain solid pictures in a record's colour, or scaled copies of uploaded bytes) and
 * computes the concepts of its image-tagging endpoint from the picture it is sent.
 */
package com.meltadex.standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.json.JSONArray;
import org.json.JSONException;

final class Pictures {
    /** What an uploaded file holds: its size, its format as a file extension and its mean colour. */
    record Info(int width, int height, String format, String color) {
    }

    private Pictures() {
    }

    /**
     * The size of a variant of a width x height picture, never enlarged: 0 is the full size, 240 is
     * 240 high, 1024 fits into 1024x1280, 1440 into 1440x2560, and 150, 640, 1280 and 1920 are the
     * longer side. The side that meets the box takes its length; the other is rounded up, as the
     * app's size labels are.
     */
    static int[] variantSize(int width, int height, int variant) {
        int boxWidth = variant, boxHeight = variant;
        if (variant == 0) {
            boxWidth = width;
            boxHeight = height;
        } else if (variant == 240) {
            boxWidth = Integer.MAX_VALUE;
        } else if (variant == 1024 || variant == 1440) {
            boxHeight = variant == 1024 ? 1280 : 2560;
        }
        if (width <= boxWidth && height <= boxHeight) {
            return new int[]{width, height};
        } else if ((long) boxWidth * height <= (long) boxHeight * width) {
            return new int[]{boxWidth, (int) (((long) height * boxWidth + width - 1) / width)};
        }
        return new int[]{(int) (((long) width * boxHeight + height - 1) / height), boxHeight};
    }

    /** A PNG of one colour, such as "#1e88e5". */
    static byte[] solid(int width, int height, String color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Color.decode(color).getRGB());
        return encode(image, "png");
    }

    /** The uploaded bytes as they are at full size, else scaled and written in their own format. */
    static byte[] scaled(byte[] original, String format, int width, int height, int newWidth, int newHeight) {
        if (newWidth == width && newHeight == height) {
            return original;
        }
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(original));
            boolean alpha = format.equals("png") || format.equals("gif");
            BufferedImage target = new BufferedImage(newWidth, newHeight, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = target.createGraphics();
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            graphics.drawImage(source, 0, 0, newWidth, newHeight, null);
            graphics.dispose();
            return encode(target, format);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] encode(BufferedImage image, String format) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, format, out)) {
                throw new IOException("No writer for " + format);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Size, format and mean colour of a picture file, or null when it is no picture ImageIO reads. */
    static Info inspect(byte[] bytes) throws IOException {
        String format;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (!readers.hasNext()) {
                return null;
            }
            format = readers.next().getFormatName().toLowerCase(Locale.ROOT);
        }
        format = format.equals("jpeg") ? "jpg" : format.equals("tiff") ? "tif" : format;
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null || !format.matches("[a-z]{3}")) {
            return null;
        }
        long red = 0, green = 0, blue = 0, samples = 0;
        for (int[] point : samplePoints(image)) {
            int rgb = image.getRGB(point[0], point[1]);
            red += rgb >> 16 & 0xff;
            green += rgb >> 8 & 0xff;
            blue += rgb & 0xff;
            samples++;
        }
        String color = String.format("#%02x%02x%02x", red / samples, green / samples, blue / samples);
        return new Info(image.getWidth(), image.getHeight(), format, color);
    }

    static String contentType(String format) {
        return switch (format) {
            case "jpg" -> "image/jpeg";
            case "tif" -> "image/tiff";
            default -> "image/" + format;
        };
    }

    /** The .svg of a vector record: one rectangle in its colour. */
    static byte[] svg(int width, int height, String color) {
        return String.format("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\" viewBox=\"0 0 %d %d\">"
                + "<rect width=\"%d\" height=\"%d\" fill=\"%s\"/></svg>\n", width, height, width, height, width, height, color)
                .getBytes(StandardCharsets.UTF_8);
    }

    /** The .ai of a vector record: a PostScript page (as old .ai files are) filled with its colour. */
    static byte[] postScript(int width, int height, String color) {
        Color c = Color.decode(color);
        return String.format(Locale.ROOT, "%%!PS-Adobe-3.0 EPSF-3.0\n%%%%BoundingBox: 0 0 %d %d\n%.3f %.3f %.3f setrgbcolor\n0 0 %d %d rectfill\nshowpage\n%%%%EOF\n",
                width, height, c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f, width, height).getBytes(StandardCharsets.US_ASCII);
    }

    /** Up to about 100 x 100 points spread over the picture. */
    private static List<int[]> samplePoints(BufferedImage image) {
        List<int[]> points = new ArrayList<>();
        int stepX = Math.max(1, image.getWidth() / 100), stepY = Math.max(1, image.getHeight() / 100);
        for (int y = stepY / 2; y < image.getHeight(); y += stepY) {
            for (int x = stepX / 2; x < image.getWidth(); x += stepX) {
                points.add(new int[]{x, y});
            }
        }
        return points;
    }

    /** The plain name of a colour, by hue, saturation and brightness. */
    static String colorName(int rgb) {
        float[] hsb = Color.RGBtoHSB(rgb >> 16 & 0xff, rgb >> 8 & 0xff, rgb & 0xff, null);
        float hue = hsb[0] * 360, saturation = hsb[1], brightness = hsb[2];
        if (brightness < 0.18f) {
            return "black";
        } else if (saturation < 0.18f) {
            return brightness > 0.85f ? "white" : "gray";
        } else if (hue >= 10 && hue < 45 && brightness < 0.6f) {
            return "brown";
        } else if (hue < 10 || hue >= 345) {
            return "red";
        } else if (hue < 45) {
            return "orange";
        } else if (hue < 70) {
            return "yellow";
        } else if (hue < 160) {
            return "green";
        } else if (hue < 195) {
            return "teal";
        } else if (hue < 255) {
            return "blue";
        } else if (hue < 300) {
            return "purple";
        }
        return "pink";
    }

    /**
     * The concepts of a picture, highest value first: its dominant colour (0.9 and up, by its
     * share), a second colour covering at least a tenth (its share), "bright" or "dark" (by mean
     * luminance) and "landscape", "portrait" or "square" (by the aspect ratio). Null when the bytes
     * are no picture.
     */
    static JSONArray concepts(byte[] bytes) throws IOException, JSONException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            return null;
        }
        Map<String, Integer> counts = new HashMap<>();
        double luminance = 0;
        List<int[]> points = samplePoints(image);
        for (int[] point : points) {
            int rgb = image.getRGB(point[0], point[1]);
            counts.merge(colorName(rgb), 1, Integer::sum);
            luminance += (0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff)) / 255.0;
        }
        luminance /= points.size();
        List<Map.Entry<String, Integer>> colors = new ArrayList<>(counts.entrySet());
        colors.sort(Map.Entry.<String, Integer>comparingByValue().reversed());

        Map<String, Double> values = new HashMap<>();
        values.put(colors.get(0).getKey(), 0.9 + 0.099 * colors.get(0).getValue() / points.size());
        if (colors.size() > 1 && colors.get(1).getValue() >= points.size() / 10.0) {
            values.put(colors.get(1).getKey(), (double) colors.get(1).getValue() / points.size());
        }
        values.put(luminance >= 0.5 ? "bright" : "dark", Math.min(0.99, 0.5 + Math.abs(luminance - 0.5) * 1.6));
        double ratio = (double) image.getWidth() / image.getHeight(), spread = Math.abs(Math.log(ratio));
        if (spread < 0.05) {
            values.put("square", 0.99 - spread * 2);
        } else {
            values.put(ratio > 1 ? "landscape" : "portrait", Math.min(0.99, 0.8 + spread * 0.5));
        }

        List<Map.Entry<String, Double>> sorted = new ArrayList<>(values.entrySet());
        sorted.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        JSONArray concepts = new JSONArray();
        for (Map.Entry<String, Double> concept : sorted) {
            concepts.put(ImageServer.obj("id", "ai_" + concept.getKey(), "name", concept.getKey(),
                    "value", Math.round(concept.getValue() * 1000) / 1000.0, "app_id", "main"));
        }
        return concepts;
    }
}
