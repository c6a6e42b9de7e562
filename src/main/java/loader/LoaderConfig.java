package loader;

/** Loader settings; DecodeDependencies creates one when it loads. */
public class LoaderConfig {
}
