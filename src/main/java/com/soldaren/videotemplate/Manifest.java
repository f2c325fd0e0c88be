package com.soldaren.videotemplate;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Every name is prefixed with the application id com.melnodex.videotemplate, which matches
   * BuildConfig.APPLICATION_ID rather than this class's package.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="com.melnodex.videotemplate.permission.C2D_MESSAGE";
    public static final String MESSAGE="com.melnodex.videotemplate.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE="com.melnodex.videotemplate.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG="com.melnodex.videotemplate.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER="com.melnodex.videotemplate.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER="com.melnodex.videotemplate.permission.PUSH_WRITE_PROVIDER";
    public static final String TT_PANGOLIN="com.melnodex.videotemplate.openadsdk.permission.TT_PANGOLIN";
  }
}
