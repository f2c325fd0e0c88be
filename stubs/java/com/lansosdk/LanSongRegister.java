package com.lansosdk;

/**
 * Stand-in for the LanSong video SDK's registration: it keeps the service that gives the SDK its home path.
 */
public enum LanSongRegister {
    Ins;

    private LanSongService service;

    public void init(LanSongService service) {
        this.service = service;
    }

    public interface LanSongService {
        String getLanSongHomePath();
    }
}
