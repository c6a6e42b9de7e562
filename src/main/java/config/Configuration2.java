package config;

/** Type of WallpaperEngine.camera, a field nothing reads or writes. */
public class Configuration2
{
}
