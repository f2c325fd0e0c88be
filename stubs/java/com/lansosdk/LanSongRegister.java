package com.lansosdk;

/**
 * Stand-in for the LanSong video SDK's registration; the stand-in renderer needs no home path, so init keeps nothing.
 */
public enum LanSongRegister {
    Ins;

    public void init(LanSongService service) {
    }

    public interface LanSongService {
        String getLanSongHomePath();
    }
}
