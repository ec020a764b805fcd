/*
 * Mutable live audio state: a playing flag and the live id.
 */
package cn.evrivo.tianfutv.module.musiclive.bean;

/**
 * LiveAudioService 经 EventBus 发出的直播状态。
 */
public class LiveAudioControl {

    /**
     * Defaults to false, so a fresh object reads as stopped.
     */
    private boolean play;    //是否正在播放
    private int id;    //直播id

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
