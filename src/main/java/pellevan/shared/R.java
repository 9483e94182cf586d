package pellevan.shared;

public final class R {

  private R() {
  }

  public static final class drawable {

    private drawable() {}

  public static final int sg_close = 2131231205;

  public static final int sg_logo = 2131231206;

  public static final int sg_reload = 2131231207;
  }

  public static final class id {

    private id() {}

    public static final int sg_close_button = 2131362319;

    public static final int sg_error_container = 2131362320;

    public static final int sg_logo_image = 2131362321;

    public static final int sg_progress = 2131362322;

    public static final int sg_reload_button = 2131362323;

    public static final int sg_web_view_container = 2131362324;
  }

  public static final class layout {

    private layout() {}

    public static final int sg_catalogue = 2131558549;
  }

  public static final class style {

    private style() {}

    public static final int sg_catalogue = 2131952098;
  }
}
