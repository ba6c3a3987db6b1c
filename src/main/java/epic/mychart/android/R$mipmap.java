package epic.mychart.android;

/**
 * Resource IDs for the app's launcher icon mipmaps.
 */
public final class R$mipmap {
    /**
     * Non-final, so other code reads these IDs at run time instead of inlining them.
     */
    public static int branding_launcher_icon = 0x7f100000;
    public static int branding_launcher_icon_background = 0x7f100001;
    public static int branding_launcher_icon_foreground = 0x7f100002;

    /**
     * Only static IDs here, so no instances are made.
     */
    private R$mipmap() {}
}
