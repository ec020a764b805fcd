/*
 * Mutable countdown state for a timed exit: seconds left, the chosen timer length in minutes, and
 * a stop flag.
 */
package cn.evrivo.tianfutv.module.music.bean;

/**
 * QuitMusicService 经 EventBus 发出的定时退出倒计时。
 */
public class TimeOut {

    /**
     * E.g. a type of 30 minutes starts at 1800 seconds; nothing here links the two, so the sender
     * sets both.
     */
    private int countDown;    //剩余秒数
    private int type;    //定时分钟数
    private boolean isStop;    //定时结束或取消

    public int getCountDown() {
        return countDown;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isStop() {
        return isStop;
    }

    public void setIsStop(boolean isStop) {
        this.isStop = isStop;
    }
}
