// Build step (003_gui/pom.xml, process-classes): writes a blank, transparent PNG for every image
// path that ImageUtil names, into the folder given as the argument; 32 pixels square under /32/,
// 16 elsewhere. ImageManager loads them from the classpath under images/en/4.0.
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import javax.imageio.ImageIO;

public class PlaceholderImages {
    public static void main(String[] args) throws Exception {
        // -1 is 0xFF, giving white in each of the red, green and blue arrays.
        byte[] white = { -1, -1 };
        // A 1-bit palette of two white entries. Index 0 is transparent, and a new image is all
        // index 0.
        IndexColorModel palette = new IndexColorModel(1, 2, white, white, white, 0);
        for (Field field : Class.forName("com.norsalor.bridgegate.util.ImageUtil").getFields()) {
            // Only static String fields are read, since field.get(null) needs no instance.
            if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers()))
                continue;
            String name = (String) field.get(null);
            // Only names starting with "/" are image paths. They are appended to args[0] as they
            // stand.
            if (name == null || !name.startsWith("/"))
                continue;
            int size = name.startsWith("/32/") ? 32 : 16;
            File file = new File(args[0] + name);
            // This creates nested folders such as /32/.
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY, palette), "png", file);
        }
    }
}
