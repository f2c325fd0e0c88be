package pl.droidsonroids.gif;

/**
 * Convenience class that declares R.* resources used by the library.
 */
public final class R {
  private R() {}

  public static final class attr {
    public static final int freezesAnimation = 2130968855;
    public static final int gifSource = 2130968858;
    public static final int isOpaque = 2130968888;
    public static final int loopCount = 2130968986;
    
    private attr() {}
  }

  public static final class styleable {
    public static final int[] GifTextureView = new int[] { 
      R.attr.gifSource, R.attr.isOpaque
    };
    public static final int GifTextureView_gifSource = 0;
    public static final int GifTextureView_isOpaque = 1;

    public static final int[] GifView = new int[] { 
      R.attr.freezesAnimation, R.attr.loopCount
    };
    public static final int GifView_freezesAnimation = 0;
    public static final int GifView_loopCount = 1;
    
    private styleable() {}
  }
}
