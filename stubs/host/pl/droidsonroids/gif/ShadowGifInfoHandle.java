package pl.droidsonroids.gif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.MemoryCacheImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Stands in for android-gif-drawable's native GIF decoder (its JNI library, built for Android only,
 * which no JVM loads): a Robolectric shadow of GifInfoHandle whose native methods decode with
 * javax.imageio. A handle is a key into the decoded GIFs kept here. It lies in the library's
 * package, which robolectric.properties has instrumented, so it is kept out of that.
 */
@DoNotInstrument
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);

    /** Frames composed to full size, with their delays in ms, and the frame shown now. */
    private static class Gif {
        int width;
        int height;
        final List<int[]> frames = new ArrayList<>();
        final List<Integer> delays = new ArrayList<>();
        int index;
    }

    /** The static initializer only loads the native library. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The GIF resource's file descriptor: the library duplicates it natively, so it is read here. */
    @Implementation
    protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean closeOriginal) throws IOException {
        FileInputStream in = new FileInputStream(fd);
        in.getChannel().position(offset);
        return open(in);
    }

    private static long open(InputStream in) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(new MemoryCacheImageInputStream(in));
        Gif gif = new Gif();
        gif.width = reader.getWidth(0);
        gif.height = reader.getHeight(0);
        BufferedImage canvas = new BufferedImage(gif.width, gif.height, BufferedImage.TYPE_INT_ARGB);
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
            IIOMetadataNode descriptor = (IIOMetadataNode) tree.getElementsByTagName("ImageDescriptor").item(0);
            IIOMetadataNode control = (IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0);
            canvas.getGraphics().drawImage(reader.read(i), Integer.parseInt(descriptor.getAttribute("imageLeftPosition")),
                    Integer.parseInt(descriptor.getAttribute("imageTopPosition")), null);
            gif.frames.add(canvas.getRGB(0, 0, gif.width, gif.height, null, 0, gif.width));
            gif.delays.add(control == null ? 100 : Math.max(10, 10 * Integer.parseInt(control.getAttribute("delayTime"))));
        }
        reader.dispose();
        long handle = NEXT_HANDLE.getAndIncrement();
        GIFS.put(handle, gif);
        return handle;
    }

    /** Draws the current frame, moves on to the next and answers how long the drawn frame shows. */
    @Implementation
    protected static long renderFrame(long handle, Bitmap bitmap) {
        Gif gif = GIFS.get(handle);
        int shown = gif.index;
        draw(gif, bitmap);
        gif.index = (gif.index + 1) % gif.frames.size();
        return gif.delays.get(shown);
    }

    private static void draw(Gif gif, Bitmap bitmap) {
        bitmap.setPixels(gif.frames.get(gif.index), 0, gif.width, 0, 0, gif.width, gif.height);
    }

    @Implementation
    protected static void seekToFrame(long handle, int frame, Bitmap bitmap) {
        Gif gif = GIFS.get(handle);
        gif.index = frame;
        draw(gif, bitmap);
    }

    @Implementation
    protected static void seekToTime(long handle, int position, Bitmap bitmap) {
        Gif gif = GIFS.get(handle);
        int frame = 0;
        for (int time = gif.delays.get(0); time <= position && frame < gif.frames.size() - 1; time += gif.delays.get(frame)) {
            frame++;
        }
        seekToFrame(handle, frame, bitmap);
    }

    @Implementation
    protected static boolean reset(long handle) {
        GIFS.get(handle).index = 0;
        return true;
    }

    @Implementation
    protected static void free(long handle) {
        GIFS.remove(handle);
    }

    @Implementation
    protected static int getWidth(long handle) {
        return GIFS.get(handle).width;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return GIFS.get(handle).height;
    }

    @Implementation
    protected static int getNumberOfFrames(long handle) {
        return GIFS.get(handle).frames.size();
    }

    @Implementation
    protected static int getCurrentFrameIndex(long handle) {
        return GIFS.get(handle).index;
    }

    @Implementation
    protected static int getFrameDuration(long handle, int frame) {
        return GIFS.get(handle).delays.get(frame);
    }

    @Implementation
    protected static int getDuration(long handle) {
        int duration = 0;
        for (int delay : GIFS.get(handle).delays) {
            duration += delay;
        }
        return duration;
    }

    @Implementation
    protected static int getCurrentPosition(long handle) {
        Gif gif = GIFS.get(handle);
        int position = 0;
        for (int i = 0; i < gif.index; i++) {
            position += gif.delays.get(i);
        }
        return position;
    }
}
