package app.iga;

/**
 * One IGA placement: its fixed type, size and container type, and what the last request filled in.
 */
public class IgaAsset {

    public String offerId;
    public String path;
    public String iconPath;
    public int width;
    public int height;
    public String igaType;
    public int igaContainerType;
    public String fuClickUrl;
    public String primaryUrl;
    public String secondaryUrl;
    public String errorMessage;

    public static IgaAsset create(String igaType, int width, int height, int igaContainerType) {
        IgaAsset asset = new IgaAsset();
        asset.igaType = igaType;
        asset.width = width;
        asset.height = height;
        asset.igaContainerType = igaContainerType;
        return asset;
    }
}
