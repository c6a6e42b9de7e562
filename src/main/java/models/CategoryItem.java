package models;

import java.io.Serializable;

/** One catalogue category; the splash screen hands the list to the dashboard in an Intent. */
public class CategoryItem implements Serializable {
    public String name;
    public int showAwcBanner;
    /** JSON array text of the category's wallpapers. */
    public String wallpapers;
}
