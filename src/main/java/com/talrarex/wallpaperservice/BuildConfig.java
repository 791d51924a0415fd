package com.talrarex.wallpaperservice;

public final class BuildConfig {
  public static final String apkName = "XbhWallpaperService";
  public static final String buildTime = "191008";
  public static final String buildType = "R";
  public static final String codeVersion = "f01ce1d";
  public static final String gitBranch = "* develop-h811-commonedu f01ce1d [origin/develop-h811-commonedu] \u3010\u8bcd\u6761\u4fee\u6539\ufffd?\ufffd\u4fee\u590d\u9519\u8bef\u7684\u8bcd\u6761|  develop-m648-common    382f087 [origin/develop-m648-common] \u3010bug\u4fee\u590d\u3011\u4fee\u590d\u4e3b\u9898\u5207\u6362\u5e7f\u64ad\u672a\u6ce8\u518c\u7684\u95ee\ufffd?|  master                 6af6aa8 [origin/master] \u3010bug\u4fee\u590d\u3011\ufffd?\ufffdID1025854\u3011\ufffd?\ufffd\u7cfb\u7edf\u8bbe\ufffd?-\u58c1\u7eb8\u3011\u81ea\u52a8\u8f6e\u64ad\u5df2\ufffd?\u542f\uff0c\u5173\u95ed\u81ea\u52a8\u8f6e\u64ad\uff0c\u5207\u6362\u58c1\u7eb8\uff0c\u5b89\u5353\u58c1\u7eb8\u663e\u793a\u7b2c\u4e00\u5f20\uff0c\u518d\u6b21\u70b9\u51fb\u540e\u624d\u663e\u793a\u5bf9\u5e94\u7684\u58c1\ufffd?|  master-m648-common     765a4d7 [origin/master-m648-common] \u3010bug\u4fee\u590d\u3011\u4fee\u590d\u4e3b\u9898\u5207\u6362\u5e7f\u64ad\u672a\u6ce8\u518c\u7684\u95ee\ufffd?";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talrarex.wallpaperservice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "2.0.9.7";
  public static final String minSdkVersion = "23";
  public static final String targetSdkVersion = "27";
  public static final String applicationId = "com.talrarex.wallpaperservice";
  public static final String versionName = "2.0.9.7";
}
