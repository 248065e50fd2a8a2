/*
 * Groups four int id constants, whose static final values are copied into callers at compile time.
 */
package ja.burhanrashid52.photoeditor;

public final class R$id {
    public static final int frmBorder = 2131296598;
    public static final int imgPhotoEditorClose = 2131296672;
    public static final int imgPhotoEditorImage = 2131296673;
    public static final int tvPhotoEditorText = 2131297130;
}
