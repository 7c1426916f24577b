/*
 * Stand-in for the android-gif-drawable library's GifInfoHandle: the published one's constructor is
 * package-private and its decoder is native code built for Android only. This one reads the whole
 * GIF with javax.imageio's GIF reader when it is made.
 */
package pl.droidsonroids.gif;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.w3c.dom.Node;

/**
 * One GIF file read into memory: its logical screen size, its frames with their offsets, delays
 * and disposal methods, and its loop count. The fields are read by GifDrawable.
 */
public class GifInfoHandle {
    /** Width of the GIF's logical screen. */
    public final int width;
    /** Height of the GIF's logical screen. */
    public final int height;
    /** The frames as stored, each only as large as the part of the screen it covers. */
    public final BufferedImage[] frames;
    /** Left offset of each frame on the logical screen. */
    public final int[] frameLefts;
    /** Top offset of each frame on the logical screen. */
    public final int[] frameTops;
    /** Delay of each frame in milliseconds. */
    public final int[] frameDelays;
    /** Disposal method of each frame, as javax.imageio names it ("none", "doNotDispose", ...). */
    public final String[] disposalMethods;
    private final int loopCount;

    /**
     * Reads the GIF at path; throws an IOException when the file cannot be read or is not a GIF.
     */
    public GifInfoHandle(String path) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        ImageInputStream stream = new FileImageInputStream(new File(path));
        try {
            if (!reader.getOriginatingProvider().canDecodeInput(stream)) {
                // This stub throws a plain IOException here, unlike the library, which throws
                // GifIOException, its subclass that carries the decoder's error code.
                throw new IOException("Not a GIF: " + path);
            }
            reader.setInput(stream);
            int count = reader.getNumImages(true);
            if (count == 0) {
                throw new IOException("No frames in GIF: " + path);
            }
            Node streamTree = reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
            Node screen = child(streamTree, "LogicalScreenDescriptor");
            width = Integer.parseInt(attribute(screen, "logicalScreenWidth"));
            height = Integer.parseInt(attribute(screen, "logicalScreenHeight"));
            frames = new BufferedImage[count];
            frameLefts = new int[count];
            frameTops = new int[count];
            frameDelays = new int[count];
            disposalMethods = new String[count];
            // A GIF without a NETSCAPE2.0 block plays once: that is told as 1, and 0 means forever.
            int loops = 1;
            for (int i = 0; i < count; i++) {
                frames[i] = reader.read(i);
                Node tree = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                Node descriptor = child(tree, "ImageDescriptor");
                frameLefts[i] = Integer.parseInt(attribute(descriptor, "imageLeftPosition"));
                frameTops[i] = Integer.parseInt(attribute(descriptor, "imageTopPosition"));
                Node control = child(tree, "GraphicControlExtension");
                if (control != null) {
                    // The GIF stores the delay in hundredths of a second.
                    frameDelays[i] = Integer.parseInt(attribute(control, "delayTime")) * 10;
                    disposalMethods[i] = attribute(control, "disposalMethod");
                } else {
                    disposalMethods[i] = "none";
                }
                Node extensions = child(tree, "ApplicationExtensions");
                for (Node extension = extensions == null ? null : extensions.getFirstChild();
                        extension != null; extension = extension.getNextSibling()) {
                    if ("NETSCAPE".equals(attribute(extension, "applicationID"))
                            && "2.0".equals(attribute(extension, "authenticationCode"))) {
                        // The block's data is 1 followed by the loop count, low byte first.
                        byte[] data = (byte[]) ((IIOMetadataNode) extension).getUserObject();
                        loops = (data[1] & 0xff) | (data[2] & 0xff) << 8;
                    }
                }
            }
            loopCount = loops;
        } finally {
            reader.dispose();
            stream.close();
        }
    }

    /**
     * Returns the loop count: 0 plays forever, and 1 for a GIF without a NETSCAPE2.0 block, which
     * plays once.
     */
    public int getLoopCount() {
        return loopCount;
    }

    private static Node child(Node parent, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (name.equals(node.getNodeName())) {
                return node;
            }
        }
        return null;
    }

    private static String attribute(Node node, String name) {
        Node attribute = node.getAttributes().getNamedItem(name);
        return attribute == null ? null : attribute.getNodeValue();
    }
}
