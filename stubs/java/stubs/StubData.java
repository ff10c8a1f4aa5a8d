// The stub data folder: the input of every outside service the stand-ins replace (the config, the
// weather reading, ads and their icons, actions). It is the system property stub.data, so a run or
// a test can give its own; the default is stubs/data under the working directory.
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class StubData {

    private StubData() {
    }

    public static File file(String name) {
        return new File(System.getProperty("stub.data", "stubs/data"), name);
    }

    /** The file's bytes, or null when the folder holds no such file. */
    public static byte[] bytes(String name) {
        File file = file(name);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static String read(String name) {
        byte[] bytes = bytes(name);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }
}
