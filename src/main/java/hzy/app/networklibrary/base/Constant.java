/*
 * Folder prefixes that each end in a slash, so a file name can be appended directly.
 */
package hzy.app.networklibrary.base;

/** Folders of the file storage. */
public final class Constant {
    public static final String DIR_IMG = "img/";
    public static final String DIR_AUDIO = "audio/";

    private Constant() {
    }
}
