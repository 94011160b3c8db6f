import com.bm.xchange.toolkit.io.PersistedProperties;
import com.bm.xchange.toolkit.io.file.FileClasses;
import com.bm.xchange.toolkit.io.file.anchored.AnchoredPath;

import java.nio.file.Path;

/**
 * Uses the library through FileClasses: persisted properties, an owner-writable file and an
 * anchored path, all under the directory given as the first argument.
 */
public class Example {
    public static void main(String[] args) throws Exception {
        // The first argument is required; with none, args[0] throws ArrayIndexOutOfBoundsException
        // before anything is created.
        Path dir = Path.of(args[0]);

        PersistedProperties properties = FileClasses.fileBackedPropertiesLoader.loadFromFile(dir.resolve("example.properties"));
        properties.put("greeting", "hello");
        System.out.println("properties: " + properties.getAll());

        Path secret = FileClasses.fileSystem.createOwnerWritableFile(dir.resolve("secret.txt"));
        System.out.println("owner only: " + FileClasses.fileSystem.isFileUserReadWriteOnly(secret));

        // The anchored path is built from its actual location under dir, so the printed relative
        // part is the path below dir.
        AnchoredPath anchored = FileClasses.anchoredPathProvider.fromActualPath(dir, dir.resolve("reports/2026/summary.txt"));
        System.out.println("relative to anchor: " + anchored.getPathRelativeToAnchor());
    }
}
