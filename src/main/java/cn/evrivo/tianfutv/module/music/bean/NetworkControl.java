/*
 * Carries one boolean flag, canStop, read and written through plain accessors.
 */
package cn.evrivo.tianfutv.module.music.bean;

public  class NetworkControl {
    private boolean canStop;

    public boolean isCanStop() {
        return canStop;
    }

    public void setCanStop(boolean canStop) {
        this.canStop = canStop;
    }
}
