package unnamed;

import java.io.File;

/** The folder a {@link Sink}'s files are found in. */
public final class FileRoot {
    private final File directory;

    public FileRoot(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
