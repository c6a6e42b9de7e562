package model;

import java.io.Serializable;

/** One catalogue wallpaper; it travels between screens as the "wallpapersClass" extra. */
public class WallpaperItem implements Serializable {
    public String imageId;
    public String type;
    public String imageTitle;
    /** 0 still, 1 video, or AppConstants.typeToppics / typeParallax for the pinned tiles. */
    public int wallpaperType;
    public String imageSmall;
    public String imageUrl;
    public String videoUrl;
    public String categoryName;
    /** Double wallpapers: preview, lock screen and home screen images. */
    public String imageDisp;
    public String imageLock;
    public String imageHome;
    public String downloadStatus;
}
