package model;

import android.graphics.drawable.Drawable;

/**
 * One card of the sura, juz, reciter and background lists.
 */
public class ListItem {
    public String title;
    public String subtitle;
    public Drawable image;
    public int position;
}
