package com.obvenex.autowallpaperchanger.utils;

/*
 * The "normal" auto wallpaper changer that AWCDurationActivity4kWalls offers. Nothing in the app
 * prepares other images for it, so it does the category changer's job on the same images.
 */
public class MyWallpaperService4kWalls extends CategoryAwcWallpaperService4kWalls {
}
