// Stands in for the native part of the GIF library (pl.droidsonroids.gif.GifInfoHandle, libpl_droidsonroids_gif),
// which does not load on this host: the GIF is decoded with the JDK's GIF reader, and its frames are drawn into the
// drawable's bitmap in turn, each for its own delay, looping as the library does.
package standin.gif;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class StandInGifInfoHandle {

    private static final class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int next;
        int loopCount;
    }

    private static final AtomicLong pointers = new AtomicLong();
    private static final Map<Long, Gif> gifs = new ConcurrentHashMap<>();

    @RealObject
    private Object handle;

    /** The library's static part only loads its native library: nothing to do here. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void __constructor__(AssetFileDescriptor afd) throws IOException {
        // The stream is not closed here: closing a file descriptor on this JVM needs java.io opened to Robolectric.
        InputStream in = afd.createInputStream();
        long pointer = pointers.incrementAndGet();
        gifs.put(pointer, decode(in));
        ReflectionHelpers.setField(handle, "gifInfoPtr", pointer);
    }

    private static Gif decode(InputStream in) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream stream = ImageIO.createImageInputStream(in)) {
            reader.setInput(stream);
            Gif gif = new Gif();
            BufferedImage canvas = null;
            for (int i = 0; i < reader.getNumImages(true); i++) {
                BufferedImage frame = reader.read(i);
                Node gce = find(reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"), "GraphicControlExtension");
                Node descriptor = find(reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"), "ImageDescriptor");
                int x = Integer.parseInt(attribute(descriptor, "imageLeftPosition", "0"));
                int y = Integer.parseInt(attribute(descriptor, "imageTopPosition", "0"));
                if (canvas == null) {
                    canvas = new BufferedImage(x + frame.getWidth(), y + frame.getHeight(), BufferedImage.TYPE_INT_ARGB);
                    gif.width = canvas.getWidth();
                    gif.height = canvas.getHeight();
                }
                canvas.getGraphics().drawImage(frame, x, y, null);
                gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
                gif.delays.add(Math.max(20, 10 * Integer.parseInt(attribute(gce, "delayTime", "10"))));
            }
            return gif;
        } finally {
            reader.dispose();
        }
    }

    private static Node find(Node node, String name) {
        if (node == null || name.equals(node.getNodeName())) {
            return node;
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            Node found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String attribute(Node node, String name, String fallback) {
        Node value = node == null ? null : node.getAttributes().getNamedItem(name);
        return value == null ? fallback : value.getNodeValue();
    }

    @Implementation
    protected static int getWidth(long pointer) {
        return gifs.get(pointer).width;
    }

    @Implementation
    protected static int getHeight(long pointer) {
        return gifs.get(pointer).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long pointer) {
        return gifs.get(pointer).frames.size();
    }

    @Implementation
    protected static boolean isOpaque(long pointer) {
        return false;
    }

    @Implementation
    protected static int getLoopCount(long pointer) {
        return gifs.get(pointer).loopCount;
    }

    @Implementation
    protected static void setLoopCount(long pointer, char loopCount) {
        gifs.get(pointer).loopCount = loopCount;
    }

    @Implementation
    protected static int getDuration(long pointer) {
        int sum = 0;
        for (int delay : gifs.get(pointer).delays) {
            sum += delay;
        }
        return sum;
    }

    /** Draws the next frame into the bitmap and answers how long it stays. */
    @Implementation
    protected static long renderFrame(long pointer, Bitmap bitmap) {
        Gif gif = gifs.get(pointer);
        int index = gif.next;
        gif.next = (index + 1) % gif.frames.size();
        bitmap.setPixels(gif.frames.get(index), 0, gif.width, 0, 0, gif.width, gif.height);
        return gif.delays.get(index);
    }

    @Implementation
    protected static boolean reset(long pointer) {
        gifs.get(pointer).next = 0;
        return true;
    }

    @Implementation
    protected static void free(long pointer) {
        gifs.remove(pointer);
    }
}
